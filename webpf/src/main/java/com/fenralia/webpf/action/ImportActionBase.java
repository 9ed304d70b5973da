/*
 * Reads an uploaded CSV file into user or project records and hands the whole batch to the
 * matching service in a single registerAll call. Subclasses are expected to call preProcess first
 * to reject a missing or empty upload, then registerUser or registerProject, then postProcess to
 * clear the stored error info. Failures from the CSV library are turned into an ImportException
 * whose text is a localized, HTML-formatted message naming the expected file format.
 */
package com.fenralia.webpf.action;

import com.fenralia.webpf.bean.csv.ProjectBean;
import com.fenralia.webpf.bean.csv.UserBean;
import com.fenralia.webpf.dto.AuthUserDto;
import com.fenralia.webpf.entity.Project;
import com.fenralia.webpf.entity.User;
import com.fenralia.webpf.exception.ImportException;
import com.fenralia.webpf.exception.PermissionException;
import com.fenralia.webpf.service.ProjectService;
import com.fenralia.webpf.service.UserService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.container.S2Container;
import org.seasar.struts.util.MessageResourcesUtil;
import org.supercsv.exception.SuperCsvException;
import org.supercsv.exception.SuperCsvReflectionException;
import org.supercsv.io.CsvBeanReader;
import org.supercsv.io.ICsvBeanReader;
import org.supercsv.prefs.CsvPreference;

/**
 * Common action class for import actions.
 * 
 */
public abstract class ImportActionBase {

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
     * User service.
     */
    @Resource
    protected UserService userService;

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
        // A null form file and a zero-byte upload are both rejected here, so the register methods
        // can assume a readable stream.
        if (formFile == null || formFile.getFileSize() == 0) {
            String errorMessage = MessageResourcesUtil
                    .getMessage("FileUpload.fileIsNull");
            throw new FileUploadException(errorMessage);
        }
    }

    /**
     * Executes common post-process.
     */
    protected void postProcess() {
        // Runs only after a successful import, so error info from an earlier failure does not
        // linger.
        ErrorHandler.clearErrorInfo();
    }

    /**
     * Registers users.
     * @param formFile a form file.
     * @throws ImportException if an error occurs when reading a file
     * @throws PermissionException if user has no permission to 
     * register users
     */
    protected void registerUser(FormFile formFile) 
        throws ImportException, PermissionException {
        
        // Rows are collected first and registered together, so a CSV error on any row stops the
        // import before anything is registered.
        List<User> users = new ArrayList<User>();
        BufferedReader reader = null;
        ICsvBeanReader beanReader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(formFile.getInputStream()));
            beanReader = new CsvBeanReader(reader, CsvPreference.EXCEL_PREFERENCE);

            // Passing true reads the first line as the header; its names pick the UserBean
            // property for each column on every later row.
            final String[] headers = beanReader.getHeader(true);

            UserBean userBean = null;
            // Loops until read returns null at end of input; a file with a header and two data
            // rows yields a list of two users, and a header-only file yields an empty list.
            while ((userBean = beanReader.read(UserBean.class, headers, UserBean.processors)) != null) {
                User user = new User();
                user.userName = userBean.getUsername();
                user.mail = userBean.getMail();
                user.password = userBean.getPassword();
                users.add(user);
            }

            // Runs only when every row parsed.
            userService.registerAll(users, true);

        } catch (SuperCsvReflectionException e) {
            String message = getHeaderErrorMessage("FileUpload.usersCsvFormat");
            throw new ImportException(message);

        } catch (SuperCsvException e) {
            String message = getCSVReadErrorMessage(e, "FileUpload.usersCsvFormat");
            throw new ImportException(message);

        } catch (IOException e) {
            throw new ImportException(e);
        } finally {
            // Closing errors are swallowed so they cannot replace the ImportException already
            // being thrown or turn a completed import into a failure.
            try {
                if (beanReader != null) beanReader.close();
                if (reader != null) reader.close();
            } catch (IOException ignore) { }
        }
    }

    /**
     * Registers projects.
     * @param formFile a form file.
     * @throws ImportException if an error occurs when reading a file
     * @throws PermissionException if user has no permission to 
     * register project.
     */
    protected void registerProject(FormFile formFile) 
        throws ImportException, PermissionException {
        
        // Same flow as registerUser, but rows are mapped through ProjectBean into Project records
        // carrying only a name and a summary.
        List<Project> projects = new ArrayList<Project>();
        BufferedReader reader = null;
        ICsvBeanReader beanReader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(formFile.getInputStream()));
            beanReader = new CsvBeanReader(reader, CsvPreference.EXCEL_PREFERENCE);

            final String[] header = beanReader.getHeader(true);

            ProjectBean projectBean = null;
            while ((projectBean = beanReader.read(ProjectBean.class, header, ProjectBean.processors)) != null) {
                Project project = new Project();
                project.projectName = projectBean.getProjectname();
                project.summary = projectBean.getSummary();
                projects.add(project);
            }

            projectService.registerAll(projects, true);

        } catch (SuperCsvReflectionException e) {
            String message = getHeaderErrorMessage("FileUpload.projectsCsvFormat");
            throw new ImportException(message);
        } catch (SuperCsvException e) {
            String message = getCSVReadErrorMessage(e, "FileUpload.projectsCsvFormat");
            throw new ImportException(message);
        } catch (IOException e) {
            throw new ImportException(e);
        } finally {
            try {
                if (beanReader != null) beanReader.close();
                if (reader != null) reader.close();
            } catch (IOException ignore) { }
        }
    }

    /**
     * Returns message by the message key and SuperCsvException.
     * @param e SuperCsvException
     * @param key a message key
     * @return striped message
     */
    protected String getCSVReadErrorMessage(SuperCsvException e, String key) {
        // The library's own message, which typically locates the faulty row or cell, is appended
        // right after the common header text.
        String messageHeader = MessageResourcesUtil
                .getMessage("FileUpload.messageHeader") + e.getMessage();
        String message = MessageResourcesUtil.getMessage(key);
        // The HTML break tags mean the result is meant to be rendered as HTML, with the format
        // description two lines below.
        return messageHeader + "<br><br>" + message;
    }

    /**
     * Returns message by the message key.
     * @param key a message key
     * @return striped message
     */
    protected String getHeaderErrorMessage(String key) {
        // No exception text is used here; the fixed invalid-header text takes its place.
        String messageHeader = MessageResourcesUtil
                .getMessage("FileUpload.messageHeader")
                + MessageResourcesUtil.getMessage("FileUpload.invalidHeaders");
        String message = MessageResourcesUtil.getMessage(key);
        return messageHeader + "<br><br>" + message;
    }
}
