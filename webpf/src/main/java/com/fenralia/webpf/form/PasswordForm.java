package com.fenralia.webpf.form;

import java.io.Serializable;

/**
 * Form of PasswordAction. key is the {key} placeholder; result is shown by result.jsp.
 */
public class PasswordForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public String result;
}
