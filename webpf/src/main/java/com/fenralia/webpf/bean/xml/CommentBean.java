package com.fenralia.webpf.bean.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Maps a Comment element, the root when one comment is written and repeated inside Comments.
 * Values are attributes, as XMLUtil prepares them with prepareAttributeValue.
 */
@XmlRootElement(name="Comment")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommentBean {
    @XmlAttribute
    private Integer id;
    @XmlAttribute
    private String text;
    @XmlAttribute
    private int color;
    @XmlAttribute
    private String userName;
    @XmlAttribute
    private int x;
    @XmlAttribute
    private int y;

    public void setId(Integer id) {
        this.id = id;
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public void setX(int x) {
        this.x = x;
    }
    public void setY(int y) {
        this.y = y;
    }
}
