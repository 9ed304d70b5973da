package com.fenralia.webpf.action;

import com.fenralia.webpf.exception.LicenseException;
import com.fenralia.webpf.exception.LimitReachedException;
import com.fenralia.webpf.form.JsuploadForm;
import com.fenralia.webpf.task.ScheduledTaskExecutor;
import com.fenralia.webpf.util.JudeFileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import javax.annotation.Resource;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.struts.Globals;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.log.Logger;
import org.seasar.framework.util.LocaleUtil;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.upload.S2MultipartRequestHandler;
import org.seasar.struts.util.MessageResourcesUtil;

/**
 * Model and license file upload actions via JavaScript.
 * 
 */
public class JsuploadAction extends UploadActionBase {

    /**
     * A Logger.
     */
    private final Logger logger = Logger.getLogger(JsuploadAction.class);

    /**
     * Model and license file upload Form.
     */
    @ActionForm
    @Resource
    protected JsuploadForm jsuploadForm;

    /**
     * Set locale.
     * @param lang language
     */
    private void setLocale(String lang) {
        // Stored under the Struts locale key that uploadJude and uploadLicense read.
        Locale locale = LocaleUtil.getLocale(lang);
        session.setAttribute(Globals.LOCALE_KEY, locale);
    }

    /**
     * Error handling.
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    public String index() throws IOException {
        // A size-limit error is left in the request by the multipart handler; without one, the
        // result is left unchanged.
        FileUploadBase.SizeLimitExceededException sizeException = (FileUploadBase.SizeLimitExceededException) 
                request.getAttribute(S2MultipartRequestHandler.SIZE_EXCEPTION_KEY);
        if (sizeException != null) {
            Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
            jsuploadForm.result = ErrorHandler.getErrorMessage(sizeException, locale);
        }
        return "result.jsp";
    }

    /**
     * Shows the Jude model file upload page.
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    public String model() throws IOException {
        // An empty lang keeps the locale already in the session.
        if (StringUtil.isNotEmpty(jsuploadForm.lang)) {
            setLocale(jsuploadForm.lang);
        }
        return "model.jsp";
    }

    /**
     * Imports a Jude model file.
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public String uploadJude() throws IOException {
        // Under TransactionAttributeType.NEVER no container transaction is started for this
        // method. The locale is read before the try so both outcomes use it.
        Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
        try {
            FormFile formFile = jsuploadForm.formFile;
            processJudeFile(formFile);
            jsuploadForm.result = MessageResourcesUtil.getMessage(locale, "jsUpload.success");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            jsuploadForm.result = ErrorHandler.getErrorMessage(e, locale);
        }

        return "result.jsp";
    }

    /**
     * Imports a Jude model file.
     * @param formFile uploaded Jude file
     * @throws FileUploadException file upload error
     * @throws LimitReachedException limitations are reached
     */
    protected void processJudeFile(FormFile formFile) 
        throws FileUploadException, LimitReachedException, IOException {
        
        preProcess(formFile);
        // The project id is taken from the form as sent.
        judeFileReceiveService.receive(jsuploadForm.projectId, formFile);
        
        // The structure update time is set only after the file was received and before export is
        // started.
        projectService.updateStructureLastUpdateTime();

        // Jude export is the default; file names that JudeFileUtil.isHrtmProject accepts switch to
        // the HRTM executor.
        ScheduledTaskExecutor executor = getJudeExportTaskExecutor();
        if (JudeFileUtil.isHrtmProject(formFile.getFileName())) {
            executor = getHrtmExportTaskExecutor();
        }
        // Export is started only after the file was stored and the update time set.
        executor.execute();
        postProcess();
    }

    /**
     * Shows the license file upload page.
     * 
     * @return forward name
     * @throws IOException
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    public String license() throws IOException {
        if (StringUtil.isNotEmpty(jsuploadForm.lang)) {
            setLocale(jsuploadForm.lang);
        }
        return "license.jsp";
    }

    /**
     * Imports a license file.
     * 
     * @return forward name
     * @throws IOException
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public String uploadLicense() throws IOException {
        // Read before the try so the success and error messages share one locale.
        Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
        try {
            FormFile formFile = jsuploadForm.formFile;
            processLicenseFile(formFile);
            jsuploadForm.result = MessageResourcesUtil.getMessage(locale,
                    "jsUpload.success");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            jsuploadForm.result = ErrorHandler.getErrorMessage(e, locale);
        }

        return "result.jsp";
    }

    /**
     * Imports a Jude license file.
     * 
     * @param formFile uploaded jlicense file
     * @throws FileUploadException file upload error
     * @throws FileNotFoundException license file is not found
     * @throws LicenseException import failed
     */
    protected void processLicenseFile(FormFile formFile) 
        throws FileUploadException, FileNotFoundException,
            LicenseException, IOException {
        
        preProcess(formFile);
        // The whole uploaded content is passed as a byte array.
        licenseService.registerLicense(formFile.getFileData());
        postProcess();
    }
}
