package com.fenralia.webpf.action;

import com.fenralia.webpf.form.UploadForm;
import com.fenralia.webpf.task.ScheduledTaskExecutor;
import com.fenralia.webpf.util.JudeFileUtil;

import java.io.IOException;

import javax.annotation.Resource;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.log.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.upload.S2MultipartRequestHandler;
import org.seasar.struts.util.ResponseUtil;

/**
 * Model and license file upload actions.
 * 
 */
public class UploadAction extends UploadActionBase {

    /**
     * A Logger.
     */
    private final Logger logger = Logger.getLogger(UploadAction.class);
    
    /**
     * Model upload Form.
     */
    @ActionForm
    @Resource
    protected UploadForm uploadForm;

    /**
     * Error handling.
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    public String index() throws IOException {
        // The multipart handler stores a size-limit error in the request instead of throwing it.
        FileUploadBase.SizeLimitExceededException sizeException = 
            (FileUploadBase.SizeLimitExceededException) request.getAttribute(
                    S2MultipartRequestHandler.SIZE_EXCEPTION_KEY);
        if (sizeException != null) {
            // The permitted size goes first and the actual size second, in that order, as message
            // replacements.
            String[] replacements = new String[] { 
                    String.valueOf(sizeException.getPermittedSize()),
                    String.valueOf(sizeException.getActualSize()) };
            
            ErrorHandler.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE,
                    ErrorHandler.generateErrorMessage(sizeException.getClass(),
                            sizeException.getMessage()), replacements);
        }
        // Returning null means no forward; any error reply has already been sent.
        return null;
    }

    /**
     * Upload a Jude model file.
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public String model() throws IOException {
        processJudeFile(uploadForm.formFile);
        ResponseUtil.write ("SUCCESS");
        // No forward; the written text is the whole response.
        return null;
    }

    /**
     * Upload a Jude license file.
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public String license() throws IOException {
        processLicenseFile(uploadForm.formFile);
        ResponseUtil.write("SUCCESS");
        // No forward; the written text is the whole response.
        return null;
    }

    /**
     * Uploads a Jude model file.
     * @param formFile uploaded Jude file
     */
    protected void processJudeFile(FormFile formFile) {
        // Same sequence as in JsuploadAction, but errors go to ErrorHandler.handle instead of
        // becoming a result message.
        try {
            preProcess(formFile);
            judeFileReceiveService.receive(uploadForm.projectId, formFile);
            
            projectService.updateStructureLastUpdateTime();
            
            ScheduledTaskExecutor executor = getJudeExportTaskExecutor();
            if (JudeFileUtil.isHrtmProject(formFile.getFileName())) {
                executor = getHrtmExportTaskExecutor();
            }
            executor.execute();
            
            postProcess();
        } catch (Exception e) {
            // All exceptions, runtime ones included, are logged before being handed on.
            logger.error(e.getMessage(), e);
            ErrorHandler.handle(e);
        }
    }

    /**
     * Upload a Jude license file.
     * @param formFile uploaded jlicense file
     */
    protected void processLicenseFile(FormFile formFile) {
        try {
            // A null or empty file fails here, before the license service is called.
            preProcess(formFile);
            licenseService.registerLicense(formFile.getFileData());
            postProcess();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            ErrorHandler.handle(e);
        }
    }
}
