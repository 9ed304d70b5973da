/*
 * JAXB binding for a ShareProjects root element, where each repeated ShareProject child maps to
 * one list entry. With FIELD access, JAXB reads and writes the field directly rather than going
 * through the getter and setter.
 */
package com.fenralia.webpf.bean.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="ShareProjects")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShareProjectsBean {
    @XmlElement(name="ShareProject")
    private List<ShareProjectBean> shareProjects;

    public List<ShareProjectBean> getShareProjects() {
        return shareProjects;
    }
    public void setShareProjects(List<ShareProjectBean> shareProjects) {
        this.shareProjects = shareProjects;
    }
}
