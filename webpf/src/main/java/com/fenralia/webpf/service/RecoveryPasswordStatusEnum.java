package com.fenralia.webpf.service;

public enum RecoveryPasswordStatusEnum {

    /**
     * Every row is inserted with URL_SENT, so it is 0, the column default of
     * RECOVERY_PASSWORDS.STATUS.
     */
    URL_SENT(0), PASSWORD_SENT(1);

    private int status;

    private RecoveryPasswordStatusEnum(int s) {
        status = s;
    }

    public int getStatus() {
        return status;
    }

}
