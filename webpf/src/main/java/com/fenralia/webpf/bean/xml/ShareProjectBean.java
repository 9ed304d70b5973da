/*
 * Describes one shared project for JAXB, with id, name and summary as attributes and its files as
 * nested JudeFile elements. The fields are filled only through the setters, since the class has no
 * getters.
 */
package com.fenralia.webpf.bean.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Maps one ShareProject element (named by ShareProjectsBean): id, name and summary attributes and
 * repeated JudeFile elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ShareProjectBean {
    /**
     * A null id leaves the attribute out of the element.
     */
    @XmlAttribute
    private Integer id;
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String summary;
    /**
     * No wrapper element is used, so each file is a JudeFile child directly under ShareProject.
     */
    @XmlElement(name="JudeFile")
    private List<JudeFileBean> judeFiles;

    public void setId(Integer id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public void setJudeFiles(List<JudeFileBean> judeFiles) {
        this.judeFiles = judeFiles;
    }
}
