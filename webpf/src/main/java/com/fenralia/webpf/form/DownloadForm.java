package com.fenralia.webpf.form;

import java.io.Serializable;

/**
 * Download form of DownloadAction: file is the path below the projects folder.
 */
public class DownloadForm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String file;
}
