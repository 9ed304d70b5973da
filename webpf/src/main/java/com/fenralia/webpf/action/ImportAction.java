/*
 * Receives uploaded files for user and project import and reports the outcome in the response.
 * index only checks whether the multipart handler recorded a size-limit error. If so, it adds a
 * Struts error message and sends 413 with the permitted size as an option. user and project run
 * the preProcess, register and postProcess steps from ImportActionBase, route any failure through
 * ErrorHandler.handle, then write "SUCCESS".
 */
package com.fenralia.webpf.action;

import com.fenralia.webpf.form.ImportForm;

import java.io.IOException;

import javax.annotation.Resource;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.log.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.upload.S2MultipartRequestHandler;
import org.seasar.struts.util.ActionMessagesUtil;
import org.seasar.struts.util.RequestUtil;
import org.seasar.struts.util.ResponseUtil;

public class ImportAction extends ImportActionBase {
  
  private final Logger logger = Logger.getLogger(ImportAction.class);
  
  @ActionForm
  @Resource
  protected ImportForm importForm;
  
  @Execute(validator = false)
  public String index() throws IOException {
    HttpServletRequest request = RequestUtil.getRequest();
    
    // The S2 multipart handler stores a too-large upload's exception as a request attribute
    // instead of throwing it, so it has to be read back here.
    FileUploadBase.SizeLimitExceededException sizeLimitExceededException =
        (FileUploadBase.SizeLimitExceededException) request
            .getAttribute(S2MultipartRequestHandler.SIZE_EXCEPTION_KEY);
    if (sizeLimitExceededException != null) {
      // The permitted size is turned into a string to fill the options saved in ErrorInfoDto.
      String[] options =
          new String[] { sizeLimitExceededException
              .getPermittedSize() + "" };
      ActionMessages errors = new ActionMessages();
      // The Struts message gets both the permitted and the actual size, while the HTTP error
      // carries only the "message::className" text.
      errors.add(ActionMessages.GLOBAL_MESSAGE,
          new ActionMessage("errors.upload.size",
              sizeLimitExceededException.getPermittedSize(),
              sizeLimitExceededException.getActualSize()));
      ActionMessagesUtil.addErrors(request, errors);
      ErrorHandler.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE,
          ErrorHandler.generateErrorMessage(sizeLimitExceededException
              .getClass(), sizeLimitExceededException.getMessage()), options);
    }
    return null;
  }
  
  /**
   * <p>
   * ユーザインポート処理。
   * </p>
   * 
   * @return 常に null
   */
  @Execute(validator = false)
  @TransactionAttribute(TransactionAttributeType.NEVER)
  public String user() throws IOException {
    this.processUser(importForm.formFile);
    
    ResponseUtil.write("SUCCESS");
    
    return null;
  }
  
  /**
   * <p>
   * プロジェクトインポート処理。
   * </p>
   * 
   * @return 常に null
   */
  @Execute(validator = false)
  @TransactionAttribute(TransactionAttributeType.NEVER)
  public String project() throws IOException {
    this.processProject(importForm.formFile);
    
    ResponseUtil.write("SUCCESS");
    
    return null;
  }
  
  /**
   * The steps run in order, and an exception in any step skips the rest, so postProcess runs only
   * after registration succeeds. The failure is logged and turned into an HTTP status by
   * ErrorHandler.handle instead of propagating.
   */
  protected void processUser(FormFile formFile) {
    try {
      this.preProcess(formFile);
      
      this.registerUser(formFile);
      
      this.postProcess();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      ErrorHandler.handle(e);
    }
  }
  
  protected void processProject(FormFile formFile) {
    try {
      this.preProcess(formFile);
      
      this.registerProject(formFile);
      
      this.postProcess();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      ErrorHandler.handle(e);
    }
  }
  
}
