package com.fenralia.webpf.bean.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Maps one JudeFile element inside ShareProject, with id and name attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class JudeFileBean {
    @XmlAttribute
    private Integer id;
    @XmlAttribute
    private String name;

    public void setId(Integer id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
}
