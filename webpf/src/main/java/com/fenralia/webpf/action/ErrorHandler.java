/*
 * Maps exceptions to HTTP status codes and localized messages, and records the last error in the
 * ErrorInfoDto component before sending it through ResponseUtil.sendError. handle picks a status
 * by exception type and usually sends a "message::className" text. getErrorMessage picks a message
 * resource key in a similar type order for the given locale. The order of the instanceof checks
 * decides which branch a subclass takes.
 */
package com.fenralia.webpf.action;

import com.fenralia.webpf.dto.ErrorInfoDto;
import com.fenralia.webpf.exception.AuthenticationException;
import com.fenralia.webpf.exception.ImportException;
import com.fenralia.webpf.exception.LicenseException;
import com.fenralia.webpf.exception.LimitReachedException;
import com.fenralia.webpf.license.LicenseManager;
import com.fenralia.webpf.util.ResponseUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.seasar.framework.container.SingletonS2Container;
import org.seasar.struts.util.MessageResourcesUtil;

public class ErrorHandler {
  
  public static void handle(Exception e) {
    String errorMessage = generateErrorMessage(e.getClass(), e.getMessage());
    if (e instanceof AuthenticationException) {
      ErrorHandler.sendError(HttpServletResponse.SC_UNAUTHORIZED, errorMessage);
    } else if (e instanceof ImportException) {
      // ImportException sends its raw message rather than the combined "message::className" text.
      ErrorHandler.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
          e.getMessage());
    } else if (e instanceof LimitReachedException) {
      // The license limit count is passed as an option, so it is stored with the error for the
      // message to use.
      int limitCount = LicenseManager.getInstance().getLimitCount();
      ErrorHandler.sendError(
          HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          errorMessage,
          new String[] { String.valueOf(limitCount) });
    } else if (e instanceof LicenseException) {
      ErrorHandler.sendError(HttpServletResponse.SC_FORBIDDEN, errorMessage);
    } else if (e instanceof FileUploadException
        && e.getMessage().contains("null")) {
      ErrorHandler.sendError(
          HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
          errorMessage);
    } else {
      ErrorHandler.sendError(
          HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          errorMessage);
    }
  }
  
  public static String getErrorMessage(Exception e, String lang) {
    // Only the exact string "ja_JP" selects Japanese; any other value, including null, uses
    // English.
    if ("ja_JP".equals(lang)) {
      return getErrorMessage(e, Locale.JAPANESE);
    } else {
      return getErrorMessage(e, Locale.ENGLISH);
    }
  }
  
  public static String getErrorMessage(Exception e, Locale locale) {
    String message = "";
    if (e instanceof AuthenticationException) {
      message =
          MessageResourcesUtil
              .getMessage(locale, "jsUpload.unauthenticated");
    } else if (e instanceof LimitReachedException) {
      message =
          MessageResourcesUtil.getMessage(locale, "jsUpload.limitReached");
    } else if (e instanceof FileUploadBase.SizeLimitExceededException) {
      message =
          MessageResourcesUtil
              .getMessage(locale, "jsUpload.sizeLimitExceeded");
    } else if (e instanceof LicenseException) {
      message =
          MessageResourcesUtil.getMessage(locale, "jsUpload.invalidLicense");
    } else if (e instanceof ImportException) {
      message =
          MessageResourcesUtil.getMessage(locale, "jsUpload.invalidCsvFormat");
    } else if (e instanceof FileUploadException
        && e.getMessage().contains("null")) {
      message =
          MessageResourcesUtil.getMessage(locale,
              "jsUpload.invalidAstahFormat");
    } else {
      message =
          MessageResourcesUtil.getMessage(locale, "jsUpload.uploadFailed");
    }
    return message;
  }
  
  public static void clearErrorInfo() {
    ErrorInfoDto dto = SingletonS2Container.getComponent(ErrorInfoDto.class);
    dto.clear();
  }
  
  public static void sendError(int statusCode, String message) {
    sendError(statusCode, message, null);
  }
  
  public static void sendError(int statusCode, String message, String[] options) {
    // The error info is stored first, so it is already in ErrorInfoDto when the response error is
    // sent.
    saveErrorInfo(statusCode, message, options);
    ResponseUtil.sendError(statusCode, message);
  }
  
  public static void saveErrorInfo(
      int statusCode, String message, String[] options) {
    ErrorInfoDto dto = SingletonS2Container.getComponent(ErrorInfoDto.class);
    dto.status = statusCode;
    dto.message = message;
    dto.options = options;
  }
  
  /**
   * E.g. message "denied" with AuthenticationException gives
   * "denied::com.fenralia.webpf.exception.AuthenticationException"; a null message gives "null::"
   * followed by the class name.
   */
  public static String generateErrorMessage(
      Class<?> cls, String message) {
    StringBuilder sb = new StringBuilder();
    sb.append(message);
    sb.append("::");
    sb.append(cls.getName());
    return sb.toString();
  }
}
