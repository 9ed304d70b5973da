/*
 * Lists the results of the license checks with readable messages. isValidLicenseTerm returns the
 * TERM_ values, isValidLicenseVersion returns the VERSION_ values, and checkAll stores these along
 * with VALID_LICENSE, INVALID_LICENSE and LICENSE_NOT_FOUND. toString returns the message text.
 */
package com.fenralia.webpf.license;

public enum LicenseStatusEnum {
    TERM_ERROR("License term is invalid"),
    TERM_NO_RUN("License term finished"),
    TERM_NO_RELEASE("License support term finished"),
    TERM_TRUE("License term is valid"),
    VERSION_ERROR("License version error"),
    VERSION_NO_MAJOR("License version is invalid"),
    VERSION_DIFF_KIND("License kind is invalid"),
    VERSION_TRUE("License version is valid"),
    VALID_LICENSE("License is valid"),
    INVALID_LICENSE("License is invalid"),
    LICENSE_NOT_FOUND("License file not found"),
    REGISTRATION_FAILD("License registration failed");

    private String message;

    private LicenseStatusEnum(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }

}
