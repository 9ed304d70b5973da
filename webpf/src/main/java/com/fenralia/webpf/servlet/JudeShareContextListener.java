package com.fenralia.webpf.servlet;

import com.fenralia.jude.cmdline.JudeCommandRunner;
import com.fenralia.webpf.util.FileUtil;

import java.io.File;
import java.net.URLEncoder;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.h2.tools.Server;
import org.seasar.framework.log.Logger;

/**
 * Implementation of <b>ServletContextListener</b> interface.
 * <ol>
 * <li>Stop non daemon thread.</li>
 * <li>Start and stop H2 Database servers.</li>
 * </ol>
 */
public class JudeShareContextListener implements ServletContextListener {

    private static final transient Logger logger = Logger.getLogger(JudeShareContextListener.class);

    private static final String PARAMETER_DELIMITER = ",";
    private static final String H2_WEB_PARAMS = "h2.web.params";
    private static final String H2_TCP_PARAMS = "h2.tcp.params";
    private static final String LIBRARIES = "webpf.libraries";

    
    private Server web;
    private Server tcp;
    
    /**
     * Starts the H2 web console and then the TCP server, each with the comma-separated options
     * from its init parameter. A SQLException while starting is logged inside the start method and
     * deployment continues. Any other exception is rethrown so that the container fails this
     * context.
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        
        try {
            ServletContext applicationContext = sce.getServletContext();
            String h2ParamsForWeb = applicationContext.getInitParameter(H2_WEB_PARAMS);
            String h2ParamsForTcp = applicationContext.getInitParameter(H2_TCP_PARAMS);
            
            startWebServer(h2ParamsForWeb);
            startTcpServer(h2ParamsForTcp);
            // The export tasks start the exporter with the class path held in this attribute.
            File runner = new File(JudeCommandRunner.class.getProtectionDomain().getCodeSource()
                    .getLocation().toURI());
            applicationContext.setAttribute(LIBRARIES, URLEncoder.encode(runner.getPath(), "UTF-8"));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }

        logger.info("astah context started.");
    }

    /**
     * Stops the export worker first, then the TCP server before the web console, which is the
     * reverse of start-up order. A server that was never created is null and is skipped.
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // stop worker thread
        FileUtil.shutdownWorker();
        
        // shutdown H2 Database servers
        stopServer(tcp);
        stopServer(web);

        logger.info("astah context destroyed.");
    }

    /**
     * 
     * start the server for tcp connection.
     * 
     * <p>
     * Set parameter by parameter configuration in H2_TCP_PARAMS.
     * </p>
     * 
     * @param h2ParamsForTcp
     *            parameters string
     */
    private void startTcpServer(String h2ParamsForTcp) {
        // If createTcpServer throws, tcp stays null and shutdown skips it. If only start() throws,
        // the created server is still stopped at shutdown.
        try {
            tcp = Server.createTcpServer(split(h2ParamsForTcp));
            tcp.start();
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 
     * start the server for web connection.
     * 
     * <p>
     * Set parameter by parameter configuration in H2_WEB_PARAMS.
     * </p>
     * 
     * @param h2ParamsForWeb
     *            parameters string
     */
    private void startWebServer(String h2ParamsForWeb) {
        try {
            web = Server.createWebServer(split(h2ParamsForWeb));
            web.start();
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Split combined parameter string to array of it.
     * 
     * @param parameters
     *            combined parameter string, may be null
     * @return parameter array.
     */
    private String[] split(String parameters) {
        // A missing init parameter gives an empty array, so H2 runs on its own defaults. Parts are
        // not trimmed: "-tcpPort, 9092" passes " 9092" with its leading space.
        return parameters != null ? parameters.split(PARAMETER_DELIMITER) : new String[0];
    }

    /**
     * Stop instance of server.
     * 
     * @param server
     *            instance of server
     * 
     */
    private void stopServer(Server server) {
        if (server != null) {
            try {
                server.stop();
            } catch (RuntimeException ex) {
                logger.error(ex.getMessage(), ex);
            } finally {
                server = null;
            }
        }
    }
}
