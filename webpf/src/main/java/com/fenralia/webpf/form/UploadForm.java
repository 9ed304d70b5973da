package com.fenralia.webpf.form;

import java.io.Serializable;

import org.apache.struts.upload.FormFile;

/**
 * Model and licence upload form of UploadAction.
 */
public class UploadForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public FormFile formFile;
    public Integer projectId;
}
