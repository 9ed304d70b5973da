/*
 * Verifies a signed license file and stores the result in a status that sets the usage limit. One
 * instance from getInstance holds the parsed license values, the chosen license file and the last
 * status. The license and install directories are static fields, set before any check runs.
 * checkAll() finds the file, loads it, maps its USER_KIND to a target id and passes it to
 * checkAll(target). That method checks the signature, then the term, then the version, stops at
 * the first failure and stores its status.
 */
package com.fenralia.webpf.license;

import com.fenralia.webpf.exception.DifferentProductLicenseException;
import com.fenralia.webpf.exception.NoLicenseException;

import java.io.File;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.ArrayUtils;
import org.seasar.framework.util.Base64Util;

/**
 * This license manager is singleton pattern in a jvm.
 */
public class LicenseManager implements LicenseVariables {
    /**
     * Parsed license entries keyed by the TAG_ constants; the term, version and signature checks
     * all read from this map.
     */
    private HashMap<String, String> licenseValue = new HashMap<String, String>();

    /**
     * UTF-8 bytes of the license body most recently fed to signature verification by
     * checkUserLicence.
     */
    private byte[] userLicenseBody = null; // Body to verify user signature.

    // Singleton holder.
    private static LicenseManager instance = null;

    /**
     * When non-null, replaces the directory search in getShareLicenseFile with this exact file.
     */
    private File originalShareLicenseFile = null;

    /**
     * Directory searched for the share license file.
     */
    private static File licenseDirectory = null;

    private static String installDirectory = null;

    /**
     * Starts as LICENSE_NOT_FOUND, so getLimitCount reports FREE_LIMIT until a checkAll call ends
     * in VALID_LICENSE.
     */
    private LicenseStatusEnum status = LicenseStatusEnum.LICENSE_NOT_FOUND;

    private LicenseManager() {
    }

    public LicenseStatusEnum getStatus() {
        return status;
    }

    public int getLimitCount() {
        // Every other status, including TERM_ and VERSION_ failures, gives the free limit.
        if (status != LicenseStatusEnum.VALID_LICENSE) {
            return LimitCountEnum.FREE_LIMIT.getLimit();
        } else {
            return LimitCountEnum.NO_LIMIT.getLimit();
        }
    }

    public boolean existsShareLicenseFile() {
        return getShareLicenseFile().exists();
    }

    private File getShareLicenseFile() {
        File shareLicenseFile;
        // Without an explicit file, FILE_ASTAH_SHARE in licenseDirectory is tried first and
        // FILE_JUDE_SHARE second. The second name is returned even when it is also missing, so
        // existsShareLicenseFile then reports false. A null licenseDirectory resolves the name
        // against the working directory.
        if (originalShareLicenseFile == null) {
            // search astah*
            shareLicenseFile = new File(licenseDirectory, FILE_ASTAH_SHARE);
            if (!shareLicenseFile.exists()) {
                // search JUDE*
                shareLicenseFile = new File(licenseDirectory, FILE_JUDE_SHARE);
            }
        } else {
            shareLicenseFile = originalShareLicenseFile;
        }
        return shareLicenseFile;
    }

    public static void setLicenseDirectory(File licenseDirectory) {
        LicenseManager.licenseDirectory = licenseDirectory;
    }

    public static File getLicenseDirectory() {
        return LicenseManager.licenseDirectory;
    }

    public static void setInstallDirectory(String installDirectory) {
        LicenseManager.installDirectory = installDirectory;
    }

    public static String getInstallDirectory() {
        return LicenseManager.installDirectory;
    }

    public void setOriginalShareLicenseFile(File originalShareLicenseFile) {
        this.originalShareLicenseFile = originalShareLicenseFile;
    }

    public File getOriginalShareLicenseFile() {
        return this.originalShareLicenseFile;
    }

    /**
     * Creates the instance on first call and returns that same instance on every later call.
     */
    public static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public void clearLicenseValue() {
        licenseValue.clear();
    }

    public void setLicenseValue(String key, String value) {
        licenseValue.put(key, value);
    }

    public String getLicenseValue(String key) {
        return licenseValue.get(key);
    }

    public void removeLicenseValue(String key) {
        licenseValue.remove(key);
    }

    /**
     * Returns signature of license.
     *
     * @return If signature is null returns null, or returns a decoded signature.
     */
    private byte[] getUserLicenseSignature() {
        String signature = licenseValue.get(TAG_USER_SIGNATURE);
        if (signature == null) {
            return null;
        }
        // Decodes the Base64 text stored under TAG_USER_SIGNATURE into the raw bytes that
        // checkUserLicence verifies.
        return Base64.decodeBase64(signature.getBytes());
    }

    public String getUserKind() {
        return getLicenseValue(TAG_USER_KIND);
    }

    private GregorianCalendar getGregorianCalendar(String date) {
        // Expects the yyyy/MM/dd layout: characters 0-3 hold the year, 5-6 the month and 8-9 the
        // day. The month is reduced by one because GregorianCalendar counts months from zero, so
        // "12" becomes 11. Shorter or non-numeric text throws.
        final int year = Integer.parseInt(date.substring(0, 4));
        final int month = Integer.parseInt(date.substring(5, 7)) - 1;
        final int day = Integer.parseInt(date.substring(8, 10));
        return new GregorianCalendar(year, month, day);
    }

    /**
     * Check a user license file for this server (astah_share). 
     * To check a specific license file, set it with setOriginalShareLicenseFile.
     *
     * @return Return true if the license file check is all right
     * (term, version, status etc).
     */
    public boolean checkAll() {
        if (!existsShareLicenseFile()) {
            status = LicenseStatusEnum.LICENSE_NOT_FOUND;
            return false;
        }

        // Parses the file so that getUserKind below can read its USER_KIND entry.
        final boolean loaded = LicenseLoader.loadUserLicence(getShareLicenseFile().getPath());
        if (!loaded) {
            status = LicenseStatusEnum.INVALID_LICENSE;
            return false;
        }

        // LicenseUtil.getTarget maps KIND_ASTAH_SHARE to "AS" and KIND_JUDE_SHARE to "JS". Any
        // other kind, or none, yields null and ends the check with VERSION_DIFF_KIND.
        final String target = LicenseUtil.getTarget(getUserKind());
        if (target == null) {
            status = LicenseStatusEnum.VERSION_DIFF_KIND;
            return false;
        }

        return checkAll(target);
    }

    /**
     * Checks all license information(expire, version, status etc).
     *
     * @param target target id.
     * @return If it has no problem returns true, or returns false.
     */
    public boolean checkAll(String target) {
        return checkAll(target, true, false);
    }

    /**
     * Check all user license related informations.
     * Term and version are always checked.
     *
     * @param target      target id.
     * @param termFlag    not used.
     * @param versionFlag not used.
     * @return If it has no problem returns true, or returns false.
     */
    public boolean checkAll(String target, boolean termFlag,
            boolean versionFlag) {
        // An unknown target returns false without changing status, so getStatus keeps whatever the
        // previous check left.
        if (LicenseUtil.getKind(target) == null) {
            return false;
        }

        // Existence is checked again because this overload can be called directly, without going
        // through checkAll().
        if (!existsShareLicenseFile()) {
            status = LicenseStatusEnum.LICENSE_NOT_FOUND;
            return false;
        }

        try {
            // checkUserLicense turns every failure into false, so a bad signature or a missing
            // file both end here with INVALID_LICENSE.
            if (!checkUserLicense(target)) {
                status = LicenseStatusEnum.INVALID_LICENSE;
                return false;
            }
        } catch (NoLicenseException e) {
            status = LicenseStatusEnum.LICENSE_NOT_FOUND;
            return false;
        }

        // The term and version checks each return their own status. Anything other than the
        // passing value is kept in status as the failure reason.
        status = isValidLicenseTerm(target);
        if (!status.equals(LicenseStatusEnum.TERM_TRUE)) {
            return false;
        }

        status = isValidLicenseVersion(target);
        if (!status.equals(LicenseStatusEnum.VERSION_TRUE)) {
            return false;
        }

        status = LicenseStatusEnum.VALID_LICENSE;
        return true;
    }

    /**
     * Checks the user license; any failure yields false.
     */
    public boolean checkUserLicense(String target) throws NoLicenseException {
        try {
            // A false result from isValidUserLicense is raised as NoLicenseException and caught
            // just below. This method therefore returns true only when isValidUserLicense returns
            // true.
            if (!isValidUserLicense(target)) {
                throw new NoLicenseException();
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Check user license.
     *
     * @param target target id.
     * @return If there is no problem it returns true, or returns false.
     * @throws com.fenralia.webpf.exception.NoLicenseException
     */
    public boolean isValidUserLicense(String target) throws NoLicenseException, DifferentProductLicenseException {
        final String kind = LicenseUtil.getKind(target);
        if (kind == null) {
            return false;
        }

        // Checks commercially published license information.
        boolean checkedPublish = false;
        {
            boolean checked = false;
            // Uses the same file that getShareLicenseFile selects, whether an explicit file or the
            // result of the directory search.
            final String lisenceFile = getShareLicenseFile().getPath();
            if (new File(lisenceFile).exists()) {
                checked = true;
                final boolean licenseCheckResult = checkUserLicence(lisenceFile);
                if (!licenseCheckResult) {
                    return false;
                }
            }
            checkedPublish = checked;
        }

        // checked stays false only when the file does not exist, and that case is reported by
        // throwing rather than by returning false.
        if (!checkedPublish) {
            // No license file found.
            throw new NoLicenseException();
        }
        return true;
    }

    private boolean checkUserLicence(String lisenceFile) throws DifferentProductLicenseException {
        try {
            // Loads the file again so the signature and later checks read values from this file.
            boolean loaded = LicenseLoader.loadUserLicence(lisenceFile);
            if (!loaded) {
                return false;
            }
            // The verified bytes must match the signed body exactly, so the body text is encoded
            // as UTF-8 before verification.
            userLicenseBody = LicenseLoader.loadUserLicenceBody(lisenceFile).getBytes("UTF-8");

            // Rebuilds the DSA public key from the Base64 X.509 encoding in PUBLIC_KEY on every
            // call, then verifies the stored signature over the body with SHA1withDSA.
            KeyFactory factory = KeyFactory.getInstance("DSA");
            byte[] bytePublicKey = Base64Util.decode(PUBLIC_KEY);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(bytePublicKey);
            PublicKey publicKey = factory.generatePublic(publicKeySpec);
            Signature sig = Signature.getInstance("SHA1withDSA");
            byte[] sign = getUserLicenseSignature();
            sig.initVerify(publicKey);
            sig.update(userLicenseBody);
            return sig.verify(sign);
        } catch (Throwable t) {
            // Only DifferentProductLicenseException propagates. Any other failure, such as a read
            // error, bad key data or a malformed signature, returns false.
            if (t instanceof DifferentProductLicenseException) {
                throw (DifferentProductLicenseException) t;
            }
            if (t instanceof IOException) {
                return false;
            }
            return false;
        }
    }

    /**
     * Check license term.
     *
     * @return LicenseStatusEnum
     */
    public LicenseStatusEnum isValidLicenseTerm(String target) {
        if (LicenseUtil.getKind(target) == null) {
            return LicenseStatusEnum.TERM_ERROR;
        }

        // Formats today's date and parses it back, which drops the time of day so it compares with
        // the license dates at midnight.
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        final GregorianCalendar nowCalendar = getGregorianCalendar(sdf.format(now));

        final String releaseDate = RELEASE_DATE;
        final GregorianCalendar releaseCalendar = getGregorianCalendar(releaseDate);

        final String runFrom = getLicenseValue(TAG_USER_RUN_FROM);
        final String runTo = getLicenseValue(TAG_USER_RUN_TO);
        final String supportFrom = getLicenseValue(TAG_USER_SUPPORT_FROM);
        final String supportTo = getLicenseValue(TAG_USER_SUPPORT_TO);

        // If any of the four term entries is absent from licenseValue, the result is TERM_ERROR.
        if (releaseDate == null || runFrom == null || runTo == null || supportFrom == null || supportTo == null) {
            return LicenseStatusEnum.TERM_ERROR;
        }

        // Each term entry holds either a yyyy/MM/dd date or "-". Four combinations are accepted:
        // all dates, support only, run only, or all "-" meaning no limit.
        if (!runFrom.equals("-") && !runTo.equals("-") && !supportFrom.equals("-") && !supportTo.equals("-")) { // normal
            final GregorianCalendar supportToCal = getGregorianCalendar(supportTo);
            final GregorianCalendar runFromCal = getGregorianCalendar(runFrom);
            final GregorianCalendar runToCal = getGregorianCalendar(runTo);
            // Passes when today lies strictly inside the run window, or is the start day with a
            // later end, or is the end day with an earlier start. For example, a start of
            // yesterday and an end of today passes. A start and an end that are both today fails.
            if (!(runFromCal.before(nowCalendar) && runToCal.after(nowCalendar)
                    || runFromCal.equals(nowCalendar) && runToCal.after(nowCalendar)
                    || runFromCal.before(nowCalendar) && runToCal.equals(nowCalendar))) {
                // Run to has expired.
                return LicenseStatusEnum.TERM_NO_RUN;
            }
            // Support must end on or after RELEASE_DATE. supportFrom is only tested for "-" and is
            // never parsed.
            if (!supportToCal.after(releaseCalendar) && !supportToCal.equals(releaseCalendar)) {
                // Support has expired.
                return LicenseStatusEnum.TERM_NO_RELEASE;
            }
        } else if (runFrom.equals("-") && runTo.equals("-") && !supportFrom.equals("-") && !supportTo.equals("-")) { // Support only
            GregorianCalendar supportToCal = getGregorianCalendar(supportTo);
            if (!supportToCal.after(releaseCalendar) && !supportToCal.equals(releaseCalendar)) {
                // Support has expired.
                return LicenseStatusEnum.TERM_NO_RELEASE;
            }
        } else if (!runFrom.equals("-") && !runTo.equals("-") && supportFrom.equals("-") && supportTo.equals("-")) { // Run only.
            GregorianCalendar runFromCal = getGregorianCalendar(runFrom);
            GregorianCalendar runToCal = getGregorianCalendar(runTo);
            if (!(runFromCal.before(nowCalendar) && runToCal.after(nowCalendar)
                    || runFromCal.equals(nowCalendar) && runToCal.after(nowCalendar)
                    || runFromCal.before(nowCalendar) && runToCal.equals(nowCalendar))) {
                // Run has expired.
                return LicenseStatusEnum.TERM_NO_RUN;
            }
        } else if (runFrom.equals("-") && runTo.equals("-") && supportFrom.equals("-") && supportTo.equals("-")) { // 無期限
        } else {
            // Mixed patterns, such as a run start with "-" as the run end, are rejected as
            // TERM_ERROR.
            return LicenseStatusEnum.TERM_ERROR;
        }
        return LicenseStatusEnum.TERM_TRUE;
    }

    /**
     * Check license version.
     */
    public LicenseStatusEnum isValidLicenseVersion(String vendor) {
        // The argument is only checked to be a known id; the kind that is compared below is the
        // USER_KIND stored in the license.
        if (LicenseUtil.getKind(vendor) == null) {
            return LicenseStatusEnum.VERSION_ERROR;
        }

        String runFrom = getLicenseValue(TAG_USER_RUN_FROM);
        String runTo = getLicenseValue(TAG_USER_RUN_TO);
        String target = getLicenseValue(TAG_USER_KIND);
        String userVersion = getLicenseValue(TAG_USER_VERSION);
        String productVersion = VERSION;
        // runFrom, runTo and userVersion only have to be present; their values are not compared
        // here.
        if (runFrom == null || runTo == null || userVersion == null || target == null || productVersion == null) {
            return LicenseStatusEnum.VERSION_ERROR;
        }

        // The stored USER_KIND must be one of KIND_SHARE_SERVERS; any other kind gives
        // VERSION_DIFF_KIND.
        if (!ArrayUtils.contains(KIND_SHARE_SERVERS, target)) {
            return LicenseStatusEnum.VERSION_DIFF_KIND;
        }
        return LicenseStatusEnum.VERSION_TRUE;
    }
}
