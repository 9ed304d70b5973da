/*
 * Exposes a download endpoint that takes a file path from the form and streams it through the base
 * class's action, with container transactions disabled for the class.
 */
package com.fenralia.webpf.action;

import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.form.DownloadForm;
import com.fenralia.webpf.util.ResponseUtil;

import javax.annotation.Resource;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

@TransactionAttribute(TransactionAttributeType.NEVER)
public class DownloadAction extends DirectAccessActionBase {
  @ActionForm
  @Resource
  protected DownloadForm downloadForm;
  
  /**
   * <p>
   * ダウンロード処理。
   * </p>
   * 
   * @return 常に null
   */
  @Execute(validator = false)
  public String index() {
    String file = downloadForm.file;
    
    try {
      if (file == null || file.equals("")) {
        throw new NotExistsException("File not found");
      }
      
      // Turns the parameter's characters back into ISO-8859-1 bytes and reads them as UTF-8, for a
      // value that was decoded as Latin-1. A null or empty path is rejected before this step.
      file = new String(file.getBytes("8859_1"), ENCODING);
    } catch (Exception e) {
      response.reset();
      logger.error(e.getMessage(), e);
      ResponseUtil.handleError(e);
      return null;
    }
    
    return action(file);
  }
}
