/*
 * Periodically points the LicenseManager singleton at the data store, rechecks all licenses, and
 * logs the new status only when it differs from the status read just before the check.
 */
package com.fenralia.webpf.task;

import com.fenralia.webpf.license.LicenseManager;
import com.fenralia.webpf.license.LicenseStatusEnum;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.seasar.framework.log.Logger;

/**
 * The task to reload the license information.
 * 
 */
public class LicenseReloadTask implements ScheduledTask {

    private static final transient Logger
    logger = Logger.getLogger(LicenseReloadTask.class);

    /**
     * the absolute path of data store directory
     */
    private File dataStore;
    
    private LicenseStatusEnum lastStatus;
    
    /**
     * Create task execution.
     */
    @Override
    public ScheduledFuture<?> scheduleDefault(ScheduledExecutorService scheduler) {
        // First run after 5000 ms, then every 600000 ms (ten minutes); at a fixed rate, a run that
        // overruns delays the next one rather than overlapping it.
        return scheduler.scheduleAtFixedRate(this, 5000, 600000, TimeUnit.MILLISECONDS);
    }

    /**
     * Reload the license information.
     */
    @Override
    public void run() {
        LicenseManager licenseManager = LicenseManager.getInstance();
        // The directory is set on each run, before checkAll, from the value given through
        // setDataStore.
        LicenseManager.setLicenseDirectory(dataStore);
        // Overwritten before checking, so the comparison below is against this run's starting
        // status, not the status logged by an earlier run.
        lastStatus = licenseManager.getStatus();
        licenseManager.checkAll();
        LicenseStatusEnum status = licenseManager.getStatus();
        if (lastStatus != status) {
        	lastStatus = status;
        	logger.info("[LicenseInformation]" + status.toString());
        }
    }

    /**
     * @return the dataStore
     */
    public File getDataStore() {
        return dataStore;
    }

    /**
     * @param dataStore the dataStore to set
     */
    public void setDataStore(File dataStore) {
        this.dataStore = dataStore;
    }

}
