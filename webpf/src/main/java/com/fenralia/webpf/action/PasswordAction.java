/*
 * Handles a password reset link: the key taken from the reset/{key} URL arrives in
 * passwordForm.key and is passed with the request's locale to the recovery service. Success and
 * failure both forward to the same result page, differing only in the message placed on the form.
 */
package com.fenralia.webpf.action;

import com.fenralia.webpf.form.PasswordForm;
import com.fenralia.webpf.service.RecoveryPasswordService;

import java.util.Locale;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.seasar.framework.log.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.MessageResourcesUtil;

/**
 * Action for resetting password.
 * 
 */
public class PasswordAction {

    /**
     * A logger.
     */
    private final Logger logger = Logger.getLogger(PasswordAction.class);

    /**
     * HTTP request.
     */
    @Resource
    protected HttpServletRequest request;

    /**
     * HTTP response.
     */
    @Resource
    protected HttpServletResponse response;
    
    /**
     * Password reset service.
     */
    @Resource
    protected RecoveryPasswordService recoveryPasswordService;

    /**
     * A form for reseting password.
     */
    @ActionForm
    @Resource
    protected PasswordForm passwordForm;

    /**
     * Reset password.
     * 
     * @return forward name
     */
    @Execute(validator = false, urlPattern = "reset/{key}")
    public String reset() {
        // The browser's locale is used, since no session locale is consulted here.
        Locale locale = request.getLocale();
        try {
            recoveryPasswordService.reset(passwordForm.key, locale);
            passwordForm.result = MessageResourcesUtil.getMessage(
                    locale, "passwordRecoverResult.success");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            passwordForm.result = MessageResourcesUtil.getMessage(
                    locale, "passwordRecoverResult.notFound");
        } 
        return "result.jsp";
    }

}
