/*
 * Manages the share license files kept in LicenseManager's license directory. resetLicense backs
 * up each of two known files as <name>.orig and removes it, then has LicenseManager recheck and
 * configurationService publish the result. registerLicense writes uploaded bytes to a temporary
 * file and points the shared LicenseManager singleton at it only while the check runs. It then
 * copies the file to the permanent name. Its finally block always clears that pointer and deletes
 * the temporary file.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.exception.LicenseException;
import com.fenralia.webpf.license.LicenseManager;
import com.fenralia.webpf.license.LicenseStatusEnum;
import com.fenralia.webpf.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.annotation.Resource;

import org.seasar.framework.log.Logger;

public class LicenseService {

    private final transient Logger logger = Logger.getLogger(LicenseService.class);
    
    @Resource
    public ConfigurationService configurationService;
    
    public void resetLicense() throws IOException {
        resetLicense("astah_share_license.xml");
        resetLicense("JUDE_License_Machine_Share.xml");
        LicenseManager.getInstance().checkAll();
        configurationService.putLicenseInformation();
    }

    /**
     * A status other than VALID_LICENSE is only logged, and the bytes are still copied over the
     * permanent file. Only IOException becomes LicenseException, and errors during cleanup are
     * logged rather than thrown.
     */
    public void registerLicense(byte [] fileBytes) throws LicenseException {
        File path = LicenseManager.getLicenseDirectory();
        FileOutputStream fos = null;
        File licenseTempFile = null;
        try {
            String licenseName = "astah_share_license.xml.temp";
            licenseTempFile = new File(path, licenseName);
            fos = new FileOutputStream(licenseTempFile);
            fos.write(fileBytes);
            fos.flush();
            LicenseManager.getInstance().setOriginalShareLicenseFile(licenseTempFile);
            LicenseManager.getInstance().checkAll();
            LicenseStatusEnum status = LicenseManager.getInstance().getStatus();
            if (status != LicenseStatusEnum.VALID_LICENSE) {
                logger.info(status);
            }
            configurationService.putLicenseInformation();
            copyLicenseFile(licenseName, "astah_share_license.xml");
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new LicenseException(LicenseStatusEnum.REGISTRATION_FAILD);
        } finally {
            LicenseManager.getInstance().setOriginalShareLicenseFile(null);
            try {
                if (fos != null) {
                    fos.close();
                }
                if (licenseTempFile != null) {
                    FileUtil.removeFile(licenseTempFile.getPath());
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }
    
    /**
     * The file is removed only after its backup copy succeeds. A missing file yields false and
     * changes nothing.
     */
    private boolean resetLicense(String licenseName) throws IOException {
        if (copyLicenseFile(licenseName, licenseName + ".orig")) {
            removeLicenseFile(licenseName);
            return true;
        }
        return false;
    }

    /**
     * Returns false when the source is missing, leaving the destination untouched.
     */
    private boolean copyLicenseFile(String srcFileName, String destFileName) throws IOException {
        File path = LicenseManager.getLicenseDirectory();
        File src = new File(path, srcFileName);
        if (src.exists()) {
            File dest = new File(path, destFileName);
            FileUtil.copyFile(src, dest);
            return true;
        }
        return false;
    }

    /**
     * A missing file is skipped and returns false rather than raising an error.
     */
    private boolean removeLicenseFile(String fileName) throws IOException {
        File path = LicenseManager.getLicenseDirectory();
        File file = new File(path, fileName);
        if (file.exists()) {
            FileUtil.removeFile(file.getPath());
            return true;
        }
        return false;
    }
    
}
