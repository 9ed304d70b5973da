/*
 * Drives the licence checks directly on the LicenseManager singleton. term() clears the stored
 * licence values, sets the four run and support dates and returns the term status. The version
 * test builds on that state by adding version and kind values. The last test maps the exceptions
 * of the upload path to the English messages ErrorHandler returns.
 */
package com.fenralia.webpf;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.junit.Test;

import com.fenralia.webpf.action.ErrorHandler;
import com.fenralia.webpf.exception.AuthenticationException;
import com.fenralia.webpf.exception.ImportException;
import com.fenralia.webpf.exception.LicenseException;
import com.fenralia.webpf.exception.LimitReachedException;
import com.fenralia.webpf.license.LicenseManager;
import com.fenralia.webpf.license.LicenseStatusEnum;
import com.fenralia.webpf.license.LicenseVariables;

/** The licence term and version rules, and the messages ErrorHandler gives the upload pages. */
public class LicenseRulesTest {

    /**
     * The values stay in the singleton after the call, and the version test relies on that; "-" in
     * all four places passes.
     */
    static LicenseStatusEnum term(String runFrom, String runTo, String supportFrom,
            String supportTo) {
        LicenseManager m = LicenseManager.getInstance();
        m.clearLicenseValue();
        m.setLicenseValue(LicenseVariables.TAG_USER_RUN_FROM, runFrom);
        m.setLicenseValue(LicenseVariables.TAG_USER_RUN_TO, runTo);
        m.setLicenseValue(LicenseVariables.TAG_USER_SUPPORT_FROM, supportFrom);
        m.setLicenseValue(LicenseVariables.TAG_USER_SUPPORT_TO, supportTo);
        return m.isValidLicenseTerm("AS");
    }

    @Test
    public void termChecksRunAndSupportDates() {
        // Today in the licence's yyyy/MM/dd format, so a run that ends today still counts as
        // running.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertEquals(LicenseStatusEnum.TERM_TRUE, term("-", "-", "-", "-"));
        assertEquals(LicenseStatusEnum.TERM_TRUE, term("2000/01/01", today, "-", "-"));
        // A run that ended in the past gives TERM_NO_RUN.
        assertEquals(LicenseStatusEnum.TERM_NO_RUN, term("2000/01/01", "2001/01/01", "-", "-"));
        // Support ending 2008/10/29 gives TERM_NO_RELEASE while a day later passes, so the cut-off
        // lies after 2008/10/29 and no later than 2008/10/30.
        assertEquals(LicenseStatusEnum.TERM_NO_RELEASE, term("-", "-", "2000/01/01", "2008/10/29"));
        assertEquals(LicenseStatusEnum.TERM_TRUE, term("-", "-", "2000/01/01", "2008/10/30"));
        // A run start with "-" as its end gives TERM_ERROR rather than an open run.
        assertEquals(LicenseStatusEnum.TERM_ERROR, term("2000/01/01", "-", "-", "-"));
    }

    @Test
    public void versionCheckNeedsAShareKind() {
        LicenseManager m = LicenseManager.getInstance();
        // Resets the values and leaves every date open before the version and kind are set.
        term("-", "-", "-", "-");
        m.setLicenseValue(LicenseVariables.TAG_USER_VERSION, "2.6");
        m.setLicenseValue(LicenseVariables.TAG_USER_KIND, "other");
        // A version with a kind other than the share kind gives VERSION_DIFF_KIND.
        assertEquals(LicenseStatusEnum.VERSION_DIFF_KIND, m.isValidLicenseVersion("AS"));
        m.setLicenseValue(LicenseVariables.TAG_USER_KIND, LicenseVariables.KIND_ASTAH_SHARE);
        assertEquals(LicenseStatusEnum.VERSION_TRUE, m.isValidLicenseVersion("AS"));
        // With the right kind but no version value the check gives VERSION_ERROR.
        m.removeLicenseValue(LicenseVariables.TAG_USER_VERSION);
        assertEquals(LicenseStatusEnum.VERSION_ERROR, m.isValidLicenseVersion("AS"));
    }

    @Test
    public void errorMessagesFollowTheException() {
        Locale en = Locale.ENGLISH;
        assertEquals("You are not logged in, or you have no permission to upload.",
                ErrorHandler.getErrorMessage(new AuthenticationException(), en));
        assertEquals("The number of files has reached the limit of your licence.",
                ErrorHandler.getErrorMessage(new LimitReachedException(), en));
        assertEquals("The file is larger than the size limit.", ErrorHandler.getErrorMessage(
                new FileUploadBase.SizeLimitExceededException("x", 2, 1), en));
        assertEquals("The licence is not valid.", ErrorHandler.getErrorMessage(
                new LicenseException(LicenseStatusEnum.INVALID_LICENSE), en));
        assertEquals("The CSV file is not valid.",
                ErrorHandler.getErrorMessage(new ImportException("x"), en));
        // Only this exact FileUploadException message maps to the model-file text; any other
        // message, and a plain IOException, get the generic failure.
        assertEquals("The file is not a supported model file.", ErrorHandler.getErrorMessage(
                new FileUploadException("The uploaded file is null or empty."), en));
        assertEquals("The upload failed.",
                ErrorHandler.getErrorMessage(new FileUploadException("other"), en));
        assertEquals("The upload failed.", ErrorHandler.getErrorMessage(new IOException(), en));
    }
}
