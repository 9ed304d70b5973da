package com.fenralia.webpf.form;

import java.io.Serializable;

import org.apache.struts.upload.FormFile;

/**
 * CSV import form of JsimportAction. result is shown by result.jsp.
 */
public class JsimportForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String result;
    public String lang;
    public FormFile formFile;
}
