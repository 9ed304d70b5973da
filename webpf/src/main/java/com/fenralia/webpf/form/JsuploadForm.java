package com.fenralia.webpf.form;

import java.io.Serializable;

import org.apache.struts.upload.FormFile;

/**
 * Model and licence upload form of JsuploadAction. result is shown by result.jsp.
 */
public class JsuploadForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String result;
    public String lang;
    public FormFile formFile;
    public Integer projectId;
}
