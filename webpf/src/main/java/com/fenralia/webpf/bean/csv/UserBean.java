package com.fenralia.webpf.bean.csv;

import org.supercsv.cellprocessor.constraint.StrNotNullOrEmpty;
import org.supercsv.cellprocessor.ift.CellProcessor;

/**
 * One row of a users CSV file with the header username, mail, password (any order). Every column
 * must be non-empty, since login needs mail and password.
 */
public class UserBean {
    public static CellProcessor[] processors = new CellProcessor[] {
        new StrNotNullOrEmpty(), new StrNotNullOrEmpty(), new StrNotNullOrEmpty() };

    private String username;
    private String mail;
    private String password;

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getMail() {
        return mail;
    }
    public void setMail(String mail) {
        this.mail = mail;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
}
