/*
 * Holds the mail and password that a login request submits to AuthAction.
 */
package com.fenralia.webpf.form;

import java.io.Serializable;

/**
 * Login form of AuthAction.
 */
public class AuthForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mail;
    public String password;
}
