package com.fenralia.webpf.exception;

import com.fenralia.webpf.license.LicenseStatusEnum;

/**
 * Thrown when the licence does not allow an operation. The message is the status message. A
 * permission failure, so the actions answer it with 403.
 */
public class LicenseException extends PermissionException {

    private static final long serialVersionUID = 1L;

    public LicenseException(LicenseStatusEnum status) {
        super(String.valueOf(status));
    }
}
