package com.fenralia.webpf.form;

import com.fenralia.webpf.entity.Diagram;
import com.fenralia.webpf.entity.JudeFile;

import java.io.Serializable;
import java.util.List;

/**
 * Form of EmbedAction. url is the {url} placeholder (a model file or diagram id); the other
 * fields are set by the action for the views.
 */
public class EmbedForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public JudeFile judeFile;
    public List<Diagram> diagrams;
    public int commentCount;
    public Diagram diagram;
}
