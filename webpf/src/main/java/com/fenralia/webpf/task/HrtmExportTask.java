package com.fenralia.webpf.task;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.seasar.framework.log.Logger;

public class HrtmExportTask extends JudeExportTask {

    private static final transient Logger
            logger = Logger.getLogger(HrtmExportTask.class);

    /**
     * Puts astah-hrtm.jar ahead of the shared libraries on the class path. This relies on
     * getRealPath("/") ending in a separator. The path is one argument of the process, so it is not
     * quoted.
     */
    @Override
    protected String getClassPath() {
        StringBuilder sb = new StringBuilder();
        String contextRoot = application.getRealPath("/");
        sb.append(contextRoot + "WEB-INF" + File.separator + "lib" + File.separator + "ext" + File.separator + "astah-hrtm.jar");
        sb.append(File.pathSeparator);
        String libraries = (String) application.getAttribute(this.libraries);
        try {
            libraries = URLDecoder.decode(libraries, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.warn(e);
        }
        sb.append(libraries);
        return sb.toString();
    }
}
