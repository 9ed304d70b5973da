/*
 * Runs password recovery by mail in two steps. requestPasswordUrl stores a fresh random key for an
 * active user's mail address, reusing the user's existing RecoveryPassword row if there is one,
 * and mails a link containing that key. reset looks up the key, replaces the user's password with
 * a random one stored as a SHA1 digest through MessageDigestUtil, and mails the plain new
 * password. Across the two calls the row's status moves from URL sent to password sent.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.entity.RecoveryPassword;
import com.fenralia.webpf.entity.User;
import com.fenralia.webpf.exception.MailException;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.util.MessageDigestUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;

import javax.annotation.Resource;
import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.util.LocaleUtil;
import org.seasar.struts.util.MessageResourcesUtil;

public class RecoveryPasswordService extends
		AbstractService<RecoveryPassword> {
	// source of recovery keys and generated passwords
	private static final SecureRandom RANDOM = new SecureRandom();

	/*
	 * DI objects
	 */
	@Resource
	protected S2Container container;

	/**
	 * Used only when astahUrl is blank, to work out the server base for the mailed link.
	 */
	@Resource
	protected HttpServletRequest request;

    @Resource
    public MailService mailService;

	/** The configured server address for mailed links; blank takes it from the request. */
	public String astahUrl;

	/*
	 * Public methods
	 */
	public void requestPasswordUrl(String mail, String localeName) throws MailException {
		if (StringUtils.isBlank(mail)) {
			throw new IllegalArgumentException();
		}
		// Only an active user with this exact mail address qualifies; an unknown or inactive
		// address throws NotExistsException.
		User user = jdbcManager.from(User.class)
				.where(new SimpleWhere()
						.eq("mail", mail).eq("active", true)).getSingleResult();
		if (user == null) {
			throw new NotExistsException();
		}

		// An existing row for the user gets the new key, so a link mailed earlier no longer
		// matches.
		String key = generateKey();
		RecoveryPassword password = select().where(
                new SimpleWhere().eq("userId", user.id))
				.getSingleResult();
		Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
		if (password != null) {
			password.key = key;
			password.status = RecoveryPasswordStatusEnum.URL_SENT.getStatus();
			password.updatedAt = now;
			this.update(password);
		} else {
			password = new RecoveryPassword();
			password.userId = user.id;
			password.key = key;
			password.status = RecoveryPasswordStatusEnum.URL_SENT.getStatus();
			password.createdAt = now;
			password.updatedAt = now;
			this.insert(password);
		}

		// The locale picks the mail texts; the key is already saved if sending fails, and both
		// kinds of mail error are wrapped in MailException.
		Locale locale = LocaleUtil.getLocale(localeName);
		try {
			sendPasswordUrl(mail, user.userName, key, locale);
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw new MailException(e);
		} catch (MessagingException e) {
			logger.error(e.getMessage(), e);
			throw new MailException(e);
		}
	}

	public void reset(String key, Locale locale) throws MailException {
		if (StringUtils.isBlank(key)) {
			throw new IllegalArgumentException();
		}
    	RecoveryPassword password = select().where(new SimpleWhere().eq("key", key)).getSingleResult();
    	if (password == null) {
    		throw new NotExistsException();
    	}

		// Eight characters drawn from letters and digits with the shared SecureRandom; only the
		// digest is stored, and the plain value goes out by mail.
		String newPassword = RandomStringUtils.random(8, 0, 0, true, true, null, RANDOM);
		MessageDigestUtil digestUtil = MessageDigestUtil.getInstance("SHA1");
		String hashedPassword = digestUtil.digest(newPassword);
		Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
    	User user = jdbcManager.from(User.class).id(password.userId).getSingleResult();
    	user.password = hashedPassword;
    	user.updatedAt = now;
    	jdbcManager.update(user).execute();

    	password.status = RecoveryPasswordStatusEnum.PASSWORD_SENT.getStatus();
    	password.updatedAt = now;
    	this.update(password);
    	try {
    		// The new password goes to the address on the user row, not to an address supplied by
    		// the caller.
    		sendPassword(user.mail, user.userName, newPassword, locale);
		} catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
            throw new MailException(e);
		} catch (MessagingException e) {
            logger.error(e.getMessage(), e);
            throw new MailException(e);
		}
	}

	/*
	 * Private methods
	 */
	private String generateKey() {
		// Six characters drawn from letters and digits; a key that is already stored is discarded
		// and a new one is drawn.
		String key = RandomStringUtils.random(6, 0, 0, true, true, null, RANDOM);
		if (select().where(new SimpleWhere().eq("key", key)).getSingleResult() != null) {
			key = generateKey();
		}
		return key;
	}

	private void sendPasswordUrl(String mail, String userName, String key, Locale locale)
			throws UnsupportedEncodingException, MessagingException {

		String title = MessageResourcesUtil.getMessage(locale,
				"passwordRecoverUrl.requestTitle");
		String textTemplate = MessageResourcesUtil.getMessage(locale,
				"passwordRecoverUrl.url");
		String host = getRequestAstahURL();
		// The placeholders {user}, {astah} and {key} in the template are replaced literally;
		// {astah} receives the server base.
		String text = textTemplate.replace("{user}", userName)
				.replace("{astah}", host).replace("{key}", key);

		mailService.send(mail, title, text, locale);
	}

	private void sendPassword(String mail, String userName,
			String password, Locale locale) throws UnsupportedEncodingException,
			MessagingException {

		String title = MessageResourcesUtil.getMessage(locale,
				"passwordRecoverUrl.passwordTitle");
		String textTemplate = MessageResourcesUtil.getMessage(locale,
				"passwordRecoverUrl.password");
		String text = textTemplate.replace("{user}", userName).replace(
				"{password}", password);

		mailService.send(mail, title, text, locale);
	}

	private String getRequestAstahURL() {
		// A configured astahUrl takes priority and is returned unchanged.
		if (StringUtils.isNotBlank(astahUrl)) {
			return astahUrl;
		}
		String requestURL = request.getRequestURL().toString();
		String contextPath = request.getContextPath();
		// the request URL is the server part followed by the request URI
		int serverEnd = requestURL.length() - request.getRequestURI().length();
		return requestURL.substring(0, serverEnd + contextPath.length());
	}
}
