/*
 * Stand-in for the SAStruts UploadUtil: stores an uploaded file. Written from its callers.
 */
package org.seasar.struts.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.struts.upload.FormFile;

public final class UploadUtil {

    private UploadUtil() {
    }

    /** Writes the file's bytes to the path; does nothing for a null or empty file. */
    public static void write(String path, FormFile formFile) {
        if (formFile == null || formFile.getFileSize() == 0) {
            return;
        }
        try (InputStream in = formFile.getInputStream(); OutputStream out = new FileOutputStream(path)) {
            IOUtils.copy(in, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
