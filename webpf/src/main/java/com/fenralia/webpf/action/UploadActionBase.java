package com.fenralia.webpf.action;

import com.fenralia.webpf.dto.AuthUserDto;
import com.fenralia.webpf.service.JudeFileReceiveService;
import com.fenralia.webpf.service.LicenseService;
import com.fenralia.webpf.service.ProjectService;
import com.fenralia.webpf.task.ScheduledTaskExecutor;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.container.S2Container;
import org.seasar.struts.util.MessageResourcesUtil;

/**
 * Common action class for uploading actions.
 * 
 */
public abstract class UploadActionBase {

    /**
     * Seasar2 container.
     */
    @Resource
    protected S2Container container;

    /**
     * http session.
     */
    @Resource
    protected HttpSession session;

    /**
     * http request.
     */
    @Resource
    protected HttpServletRequest request;

    /**
     * Project service.
     */
    @Resource
    protected ProjectService projectService;

    /**
     * License service.
     */
    @Resource
    protected LicenseService licenseService;

    /**
     * Jude file service.
     */
    @Resource
    protected JudeFileReceiveService judeFileReceiveService;
    
    /**
     * the authenticated user.
     */
    @Resource
    protected AuthUserDto authUserDto;


    /**
     * Executes common process.
     * @param formFile form file.
     * @throws FileUploadException if file is null
     */
    protected void preProcess(FormFile formFile) throws FileUploadException {
        // Null and zero-byte uploads are rejected alike, before any service sees the file.
        if (formFile == null || formFile.getFileSize() == 0) {
            String errorMessage = MessageResourcesUtil.getMessage(
                    "FileUpload.fileIsNull");
            throw new FileUploadException(errorMessage);
        }
    }

    /**
     * Executes common post-process.
     */
    protected void postProcess() {
        // Called by subclasses only after their work succeeded, so the error info is kept when an
        // exception skips this call.
        ErrorHandler.clearErrorInfo();
    }

    /**
     * Get a Jude file export task executor.
     *
     * @return Jude file export task executor
     */
    protected ScheduledTaskExecutor getJudeExportTaskExecutor() {
        // Looked up by component name on each call; a name missing from the container
        // configuration shows up here at run time.
        return (ScheduledTaskExecutor) container
                .getComponent("judeExportTaskExecutor");
    }

    /**
     * Get an HRTM file export task executor.
     * 
     * @return HRTM file export task executor
     */
    protected ScheduledTaskExecutor getHrtmExportTaskExecutor() {
        // Same lookup as the Jude executor, under its own component name.
        return (ScheduledTaskExecutor) container
                .getComponent("hrtmExportTaskExecutor");
    }
}
