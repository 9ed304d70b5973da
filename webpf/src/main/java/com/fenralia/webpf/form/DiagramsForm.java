package com.fenralia.webpf.form;

import java.io.Serializable;

/**
 * Form of the diagram API: id is the {id} placeholder.
 */
public class DiagramsForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
}
