/*
 * Keeps SMTP settings as KVS rows whose keys start with SMTP_ and sends plain-text mail through
 * JavaMail. The settings become one static Properties object shared by every instance.
 * updateConfiguration rebuilds it after saving, and send builds it on first use if nothing has
 * built it yet. test sends a localized message to check the configuration.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.entity.KVS;
import com.fenralia.webpf.exception.MailException;
import com.fenralia.webpf.exception.PermissionException;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.annotation.Resource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.seasar.extension.jdbc.JdbcManager;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.log.Logger;
import org.seasar.framework.util.LocaleUtil;
import org.seasar.struts.util.MessageResourcesUtil;

public class MailService {
    protected final transient Logger logger = Logger.getLogger(this.getClass());
    /**
     * Null until setUp first runs; each rebuild replaces it as a whole rather than editing it.
     */
    private static Properties props = null;
    @Resource
    protected S2Container container;
    @Resource
    protected HttpSession session;
    @Resource
    protected HttpServletRequest request;
    @Resource
    protected JdbcManager jdbcManager;
    @Resource
    public AccessControlService accessControlService;
    
    /**
     * Requires SYSTEM update rights. Each entry is matched by key: new keys are inserted with both
     * timestamps, and existing rows change only their value and updatedAt. The shared properties
     * are rebuilt afterwards, so the next send uses the new settings.
     */
    public void updateConfiguration(List<KVS> kvss) throws PermissionException {
        if (kvss == null) {
            throw new IllegalArgumentException();
        }
        accessControlService.checkPermission(ResourceEnum.SYSTEM, OperationEnum.UPDATE);
        Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
        for (KVS kvs : kvss) {
            KVS target = getKVSByKey(kvs.key);
            if (target == null) {
                kvs.createdAt = now;
                kvs.updatedAt = now;
                jdbcManager.insert(kvs).execute();
            } else {
                target.value = kvs.value;
                target.updatedAt = now;
                jdbcManager.update(target).execute();
            }
        }
        setUp();
    }
    
    /**
     * Needs only SYSTEM read rights. The title and body come from message resources for the given
     * language. Encoding and messaging failures are both logged and wrapped in MailException.
     */
    public void test(String emailAddress, String language) throws PermissionException, MailException {
        if (StringUtils.isBlank(emailAddress)) {
            throw new IllegalArgumentException();
        }
        
        accessControlService.checkPermission(ResourceEnum.SYSTEM, OperationEnum.READ);
        
        Locale locale = LocaleUtil.getLocale(language);
        String title = MessageResourcesUtil.getMessage(locale, "sendMailTesting.title");
        String body = MessageResourcesUtil.getMessage(locale, "sendMailTesting.body");
        try {
            send(emailAddress, title, body, locale);
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
            throw new MailException(e);
        } catch (MessagingException e) {
            logger.error(e.getMessage(), e);
            throw new MailException(e);
        }
    }
    
    void setUp() {
        // Filled locally and published when complete, so a concurrent send never sees it half built.
        Properties props = new Properties();
        // Only SMTP_ keys are loaded. Any key not matched below is ignored, and a setting with no
        // row leaves its property unset.
        List<KVS> kvss = jdbcManager.from(KVS.class).where(new SimpleWhere().starts("key", "SMTP_")).getResultList();
        for (KVS kvs : kvss) {
            if (kvs.key.equals(SMTPConfigEnum.SMTP_SENDER_NAME.toString())) {
                props.put("mail.from.name", kvs.value);
            } else if (kvs.key.equals(SMTPConfigEnum.SMTP_MAIL.toString())) {
                props.put("mail.from", kvs.value);
            } else if (kvs.key.equals(SMTPConfigEnum.SMTP_LOGIN_ID.toString())) {
                props.put("mail.smtp.user", kvs.value);
            } else if (kvs.key.equals(SMTPConfigEnum.SMTP_SERVER.toString())) {
                // The server goes into both the SMTP-specific host property and the generic host
                // property.
                props.put("mail.smtp.host", kvs.value);
                props.put("mail.host", kvs.value);
            } else if (kvs.key.equals(SMTPConfigEnum.SMTP_PORT.toString())) {
                // A null, empty or blank port value falls back to 25. If there is no port row at
                // all, the property stays unset.
                String port = StringUtils.isNotBlank(kvs.value) ? kvs.value : "25";
                props.put("mail.smtp.port", port);
            }
        }
        // Connection and read timeouts in milliseconds, three seconds each.
        props.put("mail.smtp.connectiontimeout", 3000);
        props.put("mail.smtp.timeout", 3000);
        MailService.props = props;
    }
    
    void send(String to, String subject, String body, Locale locale) throws MessagingException, UnsupportedEncodingException {
        if (props == null) {
            setUp();
        }
        
        // When the language matches Locale.JAPANESE's, iso-2022-jp is used; otherwise us-ascii.
        // The same charset applies to the sender's display name, the subject, the body and the
        // Content-Type header.
        String enc = "us-ascii";
        if (locale.getLanguage() == Locale.JAPANESE.getLanguage()) {
            enc = "iso-2022-jp";
        }
        InternetAddress from = new InternetAddress(props.getProperty("mail.from"), props.getProperty("mail.from.name"), enc);
        // No authenticator is given, so the session carries only the properties built by setUp.
        Session mailSession = Session.getInstance(props, null);
        MimeMessage message = new MimeMessage(mailSession);
        message.setFrom(from);
        message.setRecipients(Message.RecipientType.TO, to);
        message.setSubject(subject, enc);
        message.setText(body, enc);
        message.setHeader("Content-Transfer-Encoding", "7bit");
        message.setHeader("Content-Type", "text/plain; charset=\"" + enc + "\"");
        message.setSentDate(new Date());
        // Blocks until the server accepts the message or a MessagingException is thrown.
        Transport.send(message);
    }
    
    private KVS getKVSByKey(String key) {
        return jdbcManager.from(KVS.class).where(new SimpleWhere().eq("key", key)).getSingleResult();
    }

    /**
     * Each constant's name is the exact KVS key that setUp compares against. All of them begin
     * with SMTP_, which the loading query relies on.
     */
    enum SMTPConfigEnum {
        SMTP_SENDER_NAME,
        SMTP_LOGIN_ID,
        SMTP_MAIL,
        SMTP_SERVER,
        SMTP_PORT
    }
}
