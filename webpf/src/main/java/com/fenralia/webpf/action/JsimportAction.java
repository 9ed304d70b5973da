package com.fenralia.webpf.action;

import com.fenralia.webpf.exception.ImportException;
import com.fenralia.webpf.exception.PermissionException;
import com.fenralia.webpf.form.JsimportForm;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Resource;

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
 * User and project import actions via JavaScript.
 * 
 */
public class JsimportAction extends ImportActionBase {

    /**
     * A logger.
     */
    private final Logger logger = Logger.getLogger(JsimportAction.class);

    /**
     * A form for importing users and projects.
     */
    @ActionForm
    @Resource
    protected JsimportForm jsimportForm;

    /**
     * Set locale.
     * @param lang language
     */
    private void setLocale(String lang) {
        // This attribute name is the Struts session locale key, which the import actions read back
        // to pick the message language.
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
        // The multipart handler leaves a size-limit error in the request instead of throwing. When
        // present, its message becomes the result; otherwise result is left unchanged.
        FileUploadBase.SizeLimitExceededException sizeException = (FileUploadBase.SizeLimitExceededException) 
                request.getAttribute(S2MultipartRequestHandler.SIZE_EXCEPTION_KEY);
        if (sizeException != null) {
            // user() and project() store this locale when given a lang; it may still be null here.
            Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
            jsimportForm.result = ErrorHandler.getErrorMessage(sizeException, locale);
        }
        return "result.jsp";
    }

    /**
     * Shows the user import page.
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    public String user() throws IOException {
        // An empty lang keeps whatever locale the session already holds.
        if (StringUtil.isNotEmpty(jsimportForm.lang)) {
            setLocale(jsimportForm.lang);
        }
        return "user.jsp";
    }

    /**
     * Imports a user file. 
     * File format : UserName, E-mail, Password
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    public String importUser() throws IOException {
        // Read before the try so success and error messages use the same locale.
        Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
        try {
            FormFile formFile = jsimportForm.formFile;
            processUser(formFile);
            jsimportForm.result = MessageResourcesUtil.getMessage(locale, "jsUpload.success");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            jsimportForm.result = ErrorHandler.getErrorMessage(e, locale);
        }

        return "result.jsp";
    }

    /**
     * Imports a user file.
     * @param formFile a user file
     * @throws FileUploadException import failed
     * @throws ImportException an error occurred in reading the user file
     * @throws PermissionException User has no permission 
     * to import user
     */
    protected void processUser(FormFile formFile) 
        throws FileUploadException, ImportException, PermissionException {
        
        // Check, register, then clear error info; a failure in the first two throws before
        // postProcess runs.
        preProcess(formFile);
        registerUser(formFile);
        postProcess();
    }


    /**
     * Shows the project import page.
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    public String project() throws IOException {
        if (StringUtil.isNotEmpty(jsimportForm.lang)) {
            setLocale(jsimportForm.lang);
        }
        return "project.jsp";
    }


    /**
     * Imports a project file. 
     * File format : projectName, summary
     * 
     * @return forward name
     * @throws IOException 
     *             An error occurred when responding the result.
     */
    @Execute(validator = false)
    public String importProject() throws IOException {
        // Same handling as importUser: one locale for both outcomes.
        Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
        try {
            FormFile formFile = jsimportForm.formFile;
            processProject(formFile);
            jsimportForm.result = MessageResourcesUtil.getMessage(locale, "jsUpload.success");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            jsimportForm.result = ErrorHandler.getErrorMessage(e, locale);
        }

        return "result.jsp";
    }

    /**
     * Imports a project file.
     * @param formFile a project file
     * @throws FileUploadException import failed
     * @throws ImportException an error occurred in reading the project file
     * @throws PermissionException User has no permission 
     * to import project
     */
    protected void processProject(FormFile formFile) 
        throws FileUploadException, ImportException, PermissionException {
        
        // A failed check or registration skips postProcess.
        preProcess(formFile);
        registerProject(formFile);
        postProcess();
    }
}
