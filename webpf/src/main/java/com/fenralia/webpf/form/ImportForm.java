/*
 * Carries the uploaded CSV file of an import request as a Struts FormFile.
 */
package com.fenralia.webpf.form;

import java.io.Serializable;

import org.apache.struts.upload.FormFile;

/**
 * CSV import form of ImportAction.
 */
public class ImportForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public FormFile formFile;
}
