/*
 * Stand-in for the SAStruts S2MultipartRequestHandler: parses multipart/form-data requests with
 * commons-fileupload into text fields and Struts FormFiles. Written from its callers.
 */
package org.seasar.struts.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.upload.FormFile;

public final class S2MultipartRequestHandler {

    /** Request attribute holding the SizeLimitExceededException of a request over the limit. */
    public static final String SIZE_EXCEPTION_KEY = S2MultipartRequestHandler.class.getName() + ".EXCEPTION";

    private S2MultipartRequestHandler() {
    }

    /**
     * Parses the request (at most sizeMax bytes, -1 for no limit) and puts the first value of each
     * field into params: a String for a text field, a FormFile for a file. Returns the parsed items
     * so the caller can delete them after the request.
     */
    @SuppressWarnings("unchecked")
    public static List<FileItem> parse(HttpServletRequest request, long sizeMax, Map<String, Object> params)
            throws FileUploadException, UnsupportedEncodingException {
        ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
        upload.setSizeMax(sizeMax);
        String encoding = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
        upload.setHeaderEncoding(encoding);
        List<FileItem> items = upload.parseRequest(request);
        for (FileItem item : items) {
            if (!params.containsKey(item.getFieldName())) {
                params.put(item.getFieldName(), item.isFormField() ? item.getString(encoding) : new ItemFormFile(item));
            }
        }
        return items;
    }

    /** A read-only FormFile over an uploaded FileItem. */
    static class ItemFormFile implements FormFile {

        private final FileItem item;

        ItemFormFile(FileItem item) {
            this.item = item;
        }

        public String getContentType() {
            return item.getContentType();
        }

        public void setContentType(String contentType) {
            throw new UnsupportedOperationException();
        }

        public int getFileSize() {
            return (int) item.getSize();
        }

        public void setFileSize(int fileSize) {
            throw new UnsupportedOperationException();
        }

        public String getFileName() {
            return item.getName();
        }

        public void setFileName(String fileName) {
            throw new UnsupportedOperationException();
        }

        public byte[] getFileData() {
            return item.get();
        }

        public InputStream getInputStream() throws IOException {
            return item.getInputStream();
        }

        public void destroy() {
            item.delete();
        }
    }
}
