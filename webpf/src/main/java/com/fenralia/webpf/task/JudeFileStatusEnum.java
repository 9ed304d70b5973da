package com.fenralia.webpf.task;

public enum JudeFileStatusEnum {

    /**
     * JudeExportTask picks up files in status 1 or 2, so only WAITING and EXPORTING are 1 and 2.
     * OK is 0, the JUDE_FILES.STATUS default that files uploaded before Migration_1 got.
     */
    STATUS_OK(0),
    STATUS_WAITING(1),
    STATUS_EXPORTING(2),
    STATUS_ExportException(3),
    STATUS_NotSupportedException(4),
    STATUS_BadProjectException(5);

    private int status;

    private JudeFileStatusEnum(int s) {
        status = s;
    }

    public int getStatus() {
        return status;
    }

}
