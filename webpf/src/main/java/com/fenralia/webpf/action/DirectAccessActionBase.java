/*
 * Streams a file from the data store's projects directory to the HTTP response as a binary
 * download. Subclasses pass action a path relative to that directory. action resolves it, checks
 * that it exists and stays under the directory, sets the content type, length and, for project
 * files, a Content-disposition header, then copies the bytes. Failures reset the response and go
 * to ResponseUtil.handleError, and both streams are closed in finally.
 */
package com.fenralia.webpf.action;

import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.util.JudeFileUtil;
import com.fenralia.webpf.util.ResponseUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.seasar.extension.jdbc.JdbcManager;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.log.Logger;

public class DirectAccessActionBase {
  final Logger logger = Logger.getLogger(this.getClass());
  
  protected static final String DEFAULT_CONTENT_TYPE =
      "application/octet-stream";
  
  protected static final String ENCODING = "UTF-8";
  
  @Resource
  protected JdbcManager jdbcManager;
  
  @Resource
  protected S2Container container;
  
  @Resource
  protected HttpServletRequest request;
  
  @Resource
  protected HttpServletResponse response;
  
  protected String action(String file) {
    InputStream in = null;
    ServletOutputStream out = null;
    
    try {
      if (file == null) {
        throw new NotExistsException("File not found");
      }
      
      // The projects directory is already canonical. Comparing canonical paths with a trailing
      // separator rejects names that resolve outside it, e.g. "../x", and it also rejects the
      // directory itself.
      File projectsDir = getProjectsDir();
      File targetFile = new File(projectsDir, file);
      // the requested file must stay inside the projects directory
      if (!targetFile.exists()
          || !targetFile.getCanonicalPath().startsWith(
              projectsDir.getCanonicalPath() + File.separator)) {
        throw new NotExistsException("File not found: " + targetFile.getPath());
      }
      
      try {
        in = new BufferedInputStream(new FileInputStream(targetFile));
      } catch (FileNotFoundException e) {
        throw new NotExistsException(e);
      }
      
      response.setContentType(DEFAULT_CONTENT_TYPE);
      response.setContentLength(in.available());
      setContentDisposition(file);
      
      out = response.getOutputStream();
      // Copies one byte at a time; the BufferedInputStream wrapper keeps this from reading the
      // file once per byte.
      for (int i = in.read(); i != -1; i = in.read()) {
        out.write(i);
      }
    } catch (Exception e) {
      // reset clears the headers and any buffered output set above, so the error response does not
      // carry the download content type or length.
      response.reset();
      logger.error(e.getMessage(), e);
      ResponseUtil.handleError(e);
    } finally {
      if (out != null) {
        try {
          out.flush();
          out.close();
        } catch (IOException e) {
          // ignore close error
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignore) {
          // ignore close error
        }
      }
    }
    
    return null;
  }
  
  private void setContentDisposition(String file) throws UnsupportedEncodingException {
    // For user agents containing MSIE or Opera, the name is URL-encoded as UTF-8, e.g. a space
    // becomes "+"; other agents get the raw name.
    String userAgent = request.getHeader("USER-AGENT");
    if (userAgent != null && (userAgent.contains("MSIE") || userAgent.contains("Opera"))) {
      file = URLEncoder.encode(file, ENCODING);
    }
    
    // project and hrtmproject only
    if (JudeFileUtil.isJudeProject(file)
        || JudeFileUtil.isHrtmProject(file)) {
      response.setHeader("Content-disposition",
          "attachment; filename=\"" + file + "\"");
    }
  }
  
  /**
   * dataStore is a File component from the S2 container. The result is canonicalised so that the
   * containment check in action compares canonical paths on both sides.
   */
  private File getProjectsDir() throws IOException {
    File dataStore = (File) container.getComponent("dataStore");
    return new File(dataStore, "projects").getCanonicalFile();
  }
}
