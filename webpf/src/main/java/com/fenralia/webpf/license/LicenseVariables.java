/*
 * Holds the constants shared by the license code. LicenseManager implements this interface so it
 * can use the names without qualifying them. PUBLIC_KEY is a Base64 X.509 DSA key used to verify
 * license signatures. RELEASE_DATE must keep the yyyy/MM/dd layout, because dates are parsed by
 * fixed character positions and compared with the support end date. The TAG_ names are the keys
 * under which parsed license values are stored.
 */
package com.fenralia.webpf.license;

/**
 * License constants.
 */
public interface LicenseVariables {
    
    /**
     * Publick key for signature verification.
     */
    String PUBLIC_KEY = "MIIBuDCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYUAAoGBALkRSI9DUkqSEQQp/23a9UpCHERDZtUDNelu+NuXc5IHjeg4EdervHjrIsmhjxW9sUczfwJH9IzCs8VHtNIA3JYuikloK3DS2fv24mU/wo7KbUgUbtEfURkgC/z726/iC+PJZR2YHffjxaD4Q1lDngiG4VHq8cagOdqNA7r5+VRY";

    /**
     * Product version.
     */
    String VERSION = "2.6.3";

    /**
     * Release date, compared with the license support term.
     */
    String RELEASE_DATE = "2008/10/30";

    
    /* XML Tags */
    
    String TAG_COMMON_LICENSE = "LICENSE";
    String TAG_COMMON_INFO = "INFO";
    String TAG_PRODUCT_KIND = "PRODUCT_KIND";
    String TAG_PRODUCT_VERSION = "PRODUCT_VERSION";
    String TAG_PRODUCT_RELEASE = "RELEASE";
    String TAG_PRODUCT_SIGNATURE = "PRODUCT_SIGNATURE";
    String TAG_USER_LICENSE_NO = "USER_LICENSE_NO";
    String TAG_USER_USERID = "USER_ID";
    String TAG_USER_COMPANYNAME = "USER_ORGANIZATION";
    String TAG_USER_USERNAME = "USER_NAME";
    /**
     * USER_KIND is mapped to a product id by LicenseUtil.getTarget and must also appear in
     * KIND_SHARE_SERVERS to pass the version check.
     */
    String TAG_USER_KIND = "USER_KIND";
    String TAG_USER_VERSION = "USER_VERSION";
    String TAG_USER_TYPE = "USER_TYPE";
    /**
     * The run and support entries each hold a yyyy/MM/dd date or "-"; isValidLicenseTerm accepts
     * only some combinations of the two.
     */
    String TAG_USER_RUN_FROM = "USER_RUN_FROM";
    String TAG_USER_RUN_TO = "USER_RUN_TO";
    String TAG_USER_SUPPORT_TO = "USER_SUPPORT_TO";
    String TAG_USER_SUPPORT_FROM = "USER_SUPPORT_FROM";
    /**
     * Holds the Base64 signature that is verified against the license body.
     */
    String TAG_USER_SIGNATURE = "USER_SIGNATURE";
    String TAG_USER_CONSTRAINT = "USER_CONSTRAINT";
    String TAG_USER_CONSTRAINT2 = "USER_CONSTRAINT2";
    String TAG_USER_CONSTRAINT3 = "USER_CONSTRAINT3";
    String TAG_USER_MACHINE_IDENTIFICATION_INFOMATIONS = "MACHINE_IDENTIFICATION_INFOMATIONS";
    String TAG_USER_MACHINE_IDENTIFICATION_INFOMATION = "MACHINE_IDENTIFICATION_INFOMATION";
    String TAG_USER_ATTENTION = "USER_ATTENTION";
    String TAG_MANAGER_USERNAME = "MANAGER_NAME";

    /* Product types */
    String KIND_JUDE_SHARE = "JUDE_Share";
    String KIND_ASTAH_SHARE = "astah_share";
    /**
     * The version check accepts a license only when its USER_KIND is in this array.
     */
    String[] KIND_SHARE_SERVERS = {
        KIND_JUDE_SHARE,
        KIND_ASTAH_SHARE,
    };

    /* Product IDs */
    String TARGET_JUDE_SHARE = "JS";
    /**
     * LicenseUtil.getLicenseFileName maps ids in this array to FILE_JUDE_SHARE.
     */
    String[] TARGET_JUDE_SHARES = {
        TARGET_JUDE_SHARE,
    };
    String TARGET_ASTAH_SHARE = "AS";
    /**
     * LicenseUtil.getLicenseFileName maps ids in this array to FILE_ASTAH_SHARE.
     */
    String[] TARGET_ASTAH_SHARES = {
        TARGET_ASTAH_SHARE,
    };

    /* Names of the file */
    String FILE_JUDE_PROFESSIONAL = "JUDE_License_User_Professional.xml";
    String FILE_ASTAH_PROFESSIONAL = "astah_professional_license.xml";
    /**
     * Second name tried in the license directory when the FILE_ASTAH_SHARE file is absent.
     */
    String FILE_JUDE_SHARE = "JUDE_License_Machine_Share.xml";
    /**
     * First name tried in the license directory when no explicit license file has been set.
     */
    String FILE_ASTAH_SHARE = "astah_share_license.xml";

    /* License types */
    String TYPE_TEST = "Test";
    String TYPE_BETA = "Beta";
    String TYPE_EVALUATION = "Evaluation";
    String TYPE_PROTOTYPE = "PrototypeLicense";
    String TYPE_PRODUCT = "Product";
    String TYPE_UPGRADE = "Upgrade";
    String TYPE_SUPPORT = "Support";
    String TYPE_PUBLICITY = "Publicity";
    String TYPE_TIMED = "TimedLicense";

    String CONSTRAINT_USER = "SingleUser";
    String CONSTRAINT_MACHINE = "SingleMachine";
    String CONSTRAINT2_NO = "-";
    String CONSTRAINT2_ACADEMIC = "Academic";
    String CONSTRAINT2_FOR_JUDE_SHARE = "For_JUDE_Share";
    String CONSTRAINT2_SHARE_ENTRY = "Entry";
    String CONSTRAINT2_SHARE_NO_LIMIT = "-";

}
