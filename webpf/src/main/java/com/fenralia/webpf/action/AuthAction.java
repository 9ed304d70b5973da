/*
 * Handles sign-in and sign-out for the session. login builds a User from the submitted mail and
 * password, passes it to the authentication service, and stores the returned AuthUserDto in the
 * injected field. logout invalidates the HTTP session. Both actions return null, so no page is
 * forwarded to.
 */
package com.fenralia.webpf.action;

import com.fenralia.webpf.dto.AuthUserDto;
import com.fenralia.webpf.entity.User;
import com.fenralia.webpf.exception.AuthenticationException;
import com.fenralia.webpf.form.AuthForm;
import com.fenralia.webpf.service.AuthenticationService;
import com.fenralia.webpf.util.AuthenticationUtil;
import com.fenralia.webpf.util.ResponseUtil;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.seasar.framework.log.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class AuthAction {
  private final Logger logger = Logger.getLogger(AuthAction.class);
  
  @Resource
  protected HttpServletRequest request;
  
  @Resource
  protected HttpServletResponse response;
  
  @Resource
  protected HttpSession session;
  
  @Resource
  protected AuthenticationService authenticationService;
  
  @ActionForm
  @Resource
  protected AuthForm authForm;
  
  @Resource
  protected AuthUserDto authUserDto;
  
  @Execute(validator = false)
  public String login() {
    try {
      // Login is skipped when the injected DTO already counts as authenticated, so a repeat call
      // with other credentials does not replace the current user.
      boolean isAuthenticated = AuthenticationUtil.authenticated(authUserDto);
      if (!isAuthenticated) {
        // 未認証の場合のみログイン処理を行う
        User user = new User();
        user.mail = authForm.mail;
        user.password = authForm.password;
        authUserDto = authenticationService.login(user);
        // A null result from the service means the credentials were not accepted; throwing here
        // sends that case through the same catch block and ResponseUtil.handleError as any other
        // failure.
        if (authUserDto == null) {
          throw new AuthenticationException();
        }
      }
    } catch (Exception e) {
      logger.info(e.getMessage(), e);
      ResponseUtil.handleError(e);
    }
    
    return null;
  }
  
  @Execute(validator = false)
  public String logout() {
    this.session.invalidate();
    return null;
  }
  
}
