/*
 * Gives JAXB the shape of a Comments document: field access, and one Comment child element for
 * each entry of the list.
 */
package com.fenralia.webpf.bean.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Maps a Comments root holding repeated Comment elements.
 */
@XmlRootElement(name="Comments")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommentsBean {
    /**
     * Each entry is written as its own Comment element with no wrapper around them, and a null
     * list writes no children at all.
     */
    @XmlElement(name="Comment")
    private List<CommentBean> comments;

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }
}
