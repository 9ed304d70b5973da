package com.fenralia.webpf.form;

import java.io.Serializable;

/**
 * Form of the model file API: id is the {id} placeholder.
 */
public class AstahfilesForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
}
