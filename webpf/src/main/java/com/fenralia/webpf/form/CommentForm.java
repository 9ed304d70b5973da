package com.fenralia.webpf.form;

import java.io.Serializable;

/**
 * Comment form of CommentAction. pid and jname name the model file, dmid the diagram's model id.
 */
public class CommentForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String text;
    public Integer x;
    public Integer y;
    public int color;
    public Integer pid;
    public String jname;
    public String dmid;
}
