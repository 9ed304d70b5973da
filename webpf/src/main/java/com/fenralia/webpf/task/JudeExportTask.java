package com.fenralia.webpf.task;

import com.fenralia.jude.api.inf.exception.BadProjectException;
import com.fenralia.jude.cmdline.JudeCommandRunner;
import com.fenralia.webpf.entity.Diagram;
import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.exception.ExportException;
import com.fenralia.webpf.exception.NotSupportedException;
import com.fenralia.webpf.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.seasar.extension.jdbc.JdbcManager;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.log.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.SAXException;

/**
 * The task exporting thumbnail images executes <code>JudeCommandRunner</code>.<br/>
 * 
 * Executing steps are as follows.
 * <ol>
 * <li>Retrieve the list of project information with target status from database.</li>
 * <li>Update the project status.</li>
 * <li>Build and execute JudeCommandRunner command.</li>
 * <li>Update the project status and the timestamp.</li>
 * <li>Retrieve the structure information from XML.</li>
 * <li>Record the diagram information in database.</li>
 * <li>Delete the diagram information and related data in database for the diagrams deleted in projects.</li>
 * </ol>
 * 
 */
public class JudeExportTask implements ScheduledTask {

    private static final transient Logger
    logger = Logger.getLogger(JudeExportTask.class);

    /** Datasource Connection object */
    public JdbcManager jdbcManager;

    /** The application scope object of <code>ServletContext</code> type. */
    public ServletContext application;

    /** The data store path. */
    public File dataStore;
    
    /**
     * This is the name of the ServletContext attribute that holds the URL-encoded library class
     * path, not the path itself.
     */
    public String libraries;

    /**
     * Extra JVM options for the child process, placed between -Duser.home and -cp. Must not be
     * null.
     */
    public List<String> javaOpts;

    /**
     * Create task execution.
     */
    @Override
    public ScheduledFuture<?> scheduleDefault(ScheduledExecutorService scheduler) {
        // Runs once, one second after scheduling, and does not repeat by itself.
        return scheduler.schedule(this, 1000, TimeUnit.MILLISECONDS);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        logger.debug("JudeExportTask#run()");
        export();
    }

    /**
     * Export the contents of Jude File.
     */
    public void export() {
        // Retrieve the list of project information with target status (1 or 2)
        // from database.
        List<JudeFile> files = jdbcManager.from(JudeFile.class).where(
                new SimpleWhere().in("status", JudeFileStatusEnum.STATUS_WAITING.getStatus(),
                        JudeFileStatusEnum.STATUS_EXPORTING.getStatus())).getResultList();
        
        // A failure on one file is logged and the loop moves on, so one broken project does not
        // stop the others.
        for (JudeFile judeFile : files) {
            try {
                export(judeFile);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

	/**
     * Export an entity of Jude File.
     * 
     * @param judeFile
     *            the Jude File entity
     * 
     */
    public void export(JudeFile judeFile) {
        // begin stays 0 when info logging is off. The elapsed time is only computed under the same
        // check.
        long begin = 0;
        if (logger.isInfoEnabled()) {
	        logger.info("JudeExportTask#export() start: " + judeFile.judeFileName);
            begin = System.currentTimeMillis();
        }

        // Mark the file as being exported
        judeFile.status = JudeFileStatusEnum.STATUS_EXPORTING.getStatus();
        // The exporting status is stored before the external process starts, so it is visible in
        // the database for the whole run.
        record(judeFile);

        // Post-processing runs only after a successful exit. On a known failure, exportContents
        // has already stored an error status.
        boolean next = exportContents(judeFile);
        if (next) {
            postProcess(judeFile);
        }
        
        if (logger.isInfoEnabled()) {
	        long end = System.currentTimeMillis();
	        logger.info("JudeExportTask#export() finished: " + judeFile.judeFileName + " [" + (end - begin) + " msec]");
        }
    }

    /**
	 * @param judeFile
	 *            the Jude File entity
	 * @return true if the export command succeeded
	 */
	private boolean exportContents(JudeFile judeFile) {
		// The stored copy is named by entity id plus the original extension: id 42 with
		// "model.asta" gives "42.asta".
		String judeFileName = judeFile.id + "." + FilenameUtils.getExtension(judeFile.judeFileName);
		// Retrieve information of export process.
        File projectDir = FileUtil.getProjectDir(dataStore, judeFile.projectId);
        File structureXml = FileUtil.getStructureXmlPath(dataStore, judeFile.projectId, judeFile.id);
        File judeFilePath = FileUtil.getJudeFilePath(dataStore, judeFile.projectId, judeFileName);
        
        // Each known failure maps to its own status, which is stored at once. Runtime exceptions
        // propagate to export() and leave the exporting status in place.
        boolean result = false;
        try {
	        executeJudeCommandRunner(judeFilePath, projectDir, structureXml);
	        result = true;
        } catch (ExportException e) {
            logger.error(e.getMessage(), e);
        	judeFile.status = JudeFileStatusEnum.STATUS_ExportException.getStatus();
        	record(judeFile);
        } catch (NotSupportedException e) {
            logger.error(e.getMessage(), e);
        	judeFile.status = JudeFileStatusEnum.STATUS_NotSupportedException.getStatus();
        	record(judeFile);
        } catch (BadProjectException e) {
            logger.error(e.getMessage(), e);
        	judeFile.status = JudeFileStatusEnum.STATUS_BadProjectException.getStatus();
        	record(judeFile);
		}
        
		return result;
	}

	/**
	 * @param judeFile
	 *            the Jude File entity
	 */
	private void postProcess(JudeFile judeFile) {
		try {
			// The saved diagrams are read before recordDiagrams inserts or updates rows. The later
			// difference then removes only diagrams that are absent from this XML.
			File structureXml = FileUtil.getStructureXmlPath(dataStore,
					judeFile.projectId, judeFile.id);

			// (1) Retrieve the diagram information of
			// project from database.
			List<Diagram> savedDiagrams = jdbcManager.from(Diagram.class)
					.where(new SimpleWhere().eq("judeFileId", judeFile.id)).getResultList();
			
			// (2) Retrieve the structure information from XML.
			// (3) Record the diagram information in database.
			List<Diagram> xmlDiagrams = recordDiagrams(judeFile.id, judeFile.projectId, structureXml);
							
			// (4) Delete the diagram information and related data in database
			// for the diagrams deleted in projects.
			deleteUnnecessaryDiagrams(savedDiagrams, xmlDiagrams);
			
			// Set thumbnail URL
			if (xmlDiagrams.size() > 0) {
				// The first diagram in document order supplies the thumbnail. With no diagrams,
				// the previous thumbnail URL is kept.
				judeFile.thumbnailUrl = xmlDiagrams.get(0).uri;
			}
			
			judeFile.status = JudeFileStatusEnum.STATUS_OK.getStatus();
		} catch (Exception e) {
            logger.error(e.getMessage(), e);
			judeFile.status = JudeFileStatusEnum.STATUS_ExportException.getStatus();
		} finally {
            // The final status, OK or an error, is written whether or not post-processing failed.
            record(judeFile);
		}
	}

	/**
     * Record the Jude File information in database.
     * 
     * @param judeFile
     *            the Jude File entity
     * @return <code>JudeFile</code> entity
     */
    private JudeFile record(JudeFile judeFile) {
        // Rows are matched by project id and file name, not by entity id. An update changes only
        // the thumbnail URL, status and update time. With no match, a new row is inserted.
        Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());

        JudeFile result = jdbcManager.from(JudeFile.class).
				where(new SimpleWhere().
						eq("projectId", judeFile.projectId).
						eq("judeFileName", judeFile.judeFileName)).
				getSingleResult();
        
        if (result != null) {
	        // If the JudeFile exists, update it.
        	result.thumbnailUrl = judeFile.thumbnailUrl;
        	result.updatedAt = now;
        	result.status = judeFile.status;
	        jdbcManager.update(result).execute();
	        
		} else {
	        // Create new instance of JudeFile entity and insert.
	        result = new JudeFile();
	        result.projectId = judeFile.projectId;
	        result.judeFileName = judeFile.judeFileName;
	        result.thumbnailUrl = judeFile.thumbnailUrl;
	        result.updatedAt = now;
	        result.createdAt = now;
        	result.status = judeFile.status;
	        jdbcManager.insert(result).execute();
        }

        return result;
    }
    
    /**
     * Delete unnecessary diagram information.
     * 
     * @param savedDiagrams
     *            diagram list retrieved from database
     * @param xmlDiagrams
     *            diagram list retrieved from XML
     */
    private void deleteUnnecessaryDiagrams(List<Diagram> savedDiagrams, List<Diagram> xmlDiagrams) {
        // Compute the difference.
        List<Diagram> deletionTargets = new ArrayList<Diagram>(savedDiagrams);

        // Matching is by primary id, which recordDiagram sets from the stored row. Breaking right
        // after the remove keeps the inner loop from iterating a list it has just changed.
        for (Diagram xmlDiagram : xmlDiagrams) {
            for (Diagram savedDiagram : deletionTargets) {
                if (xmlDiagram.id.equals(savedDiagram.id)) {
                	deletionTargets.remove(savedDiagram);
                    break;
                }
            }
        }

        // Skips the batch call when nothing is left to delete.
        if (deletionTargets.size() > 0) {
            jdbcManager.deleteBatch(deletionTargets).execute();
        }
    }
    
    /**
     * Record the information of diagram in the database.
     * 
     * @param judeFileId
     *            Jude File ID
     * @param projectId
     *            project ID
     * @param structureXml
     *            the file of structure XML
     * @return structure information list
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws ParseException 
     */
    private List<Diagram> recordDiagrams(Integer judeFileId, Integer projectId, File structureXml)
            throws ParserConfigurationException, SAXException, IOException, ParseException {

        // The filter skips non-diagram elements but still descends into them, so diagrams nested
        // at any depth are collected in document order.
        Document doc = parse(structureXml);
        Element rootElement = doc.getDocumentElement();
        TreeWalker walker =
                ((DocumentTraversal) doc).createTreeWalker(rootElement, NodeFilter.SHOW_ALL, new StructureInformationNodeFilter(), false);

        List<Diagram> result = new ArrayList<Diagram>();
        for (Node n = walker.nextNode(); n != null; n = walker.nextNode()) {
            // Text and other non-element nodes pass the filter and are dropped here.
            if (Node.ELEMENT_NODE == n.getNodeType()) {
                result.add(recordDiagram(judeFileId, projectId, (Element) n));
            }
        }

        return result;
    }

    /**
     * Record or update diagram information in database.
     * 
     * @param judeFileId
     *            Jude File ID
     * @param projectId
     *            project ID
     * @param element
     *            diagram element in structure XML
     * @return diagram entity information
     * @throws ParseException
     */
    private Diagram recordDiagram(Integer judeFileId, Integer projectId, Element element) throws ParseException {
        // getAttribute returns "" for a missing attribute, not null. An empty updatedAt leaves
        // modelUpdatedAt unset.
        String name = element.getAttribute("name");
        String modelId = element.getAttribute("id");
        String updatedAt = element.getAttribute("updatedAt");
        String path = element.getAttribute("path");

        // Create the updated information of diagram.
        Diagram result = new Diagram();
        result.diagramName = name;
        result.modelId = modelId;
        result.judeFileId = judeFileId;
        // For example, project 7 with path "a/b.png" gives "7/a/b.png".
        result.uri = projectId + "/" + path;
        if (StringUtils.isNotEmpty(updatedAt)) {
	        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Text
	        // not in this 24-hour pattern throws ParseException and fails the whole post-process.
	        // Parsing uses the JVM default time zone.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	        Date date = sdf.parse(updatedAt);
	        result.modelUpdatedAt = new Timestamp(date.getTime());
        }
        
        // Get the existing diagram information in database.
        Diagram existingDiagram = 
                jdbcManager.from(Diagram.class).
                        where(new SimpleWhere().eq("judeFileId", judeFileId).eq("modelId", modelId))
                        .getSingleResult();

        // Set the timestamp.
        Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());

        // Insert or update diagram.
        if (existingDiagram == null) {
            // Insert new diagram because the existing diagram in database
            // doesn't exist.
            result.id = null;

            result.createdAt = now;
            result.updatedAt = now;

            jdbcManager.insert(result).execute();
        } else {
            // Set updated information and update diagram information in
            // database.
            result.id = existingDiagram.id;
            // The stored creation time is kept and only updatedAt moves forward. The copied id
            // makes the update target the existing row.
            result.createdAt = existingDiagram.createdAt;
            result.updatedAt = now;

            jdbcManager.update(result).execute();
        }
        return result;
    }

    /**
     * Get the object of document from file containing structure information.
     * 
     * @param structureXml
     *            the file of structure XML
     * @return Document
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private Document parse(File structureXml) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory fc = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs.
        fc.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fc.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        fc.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = fc.newDocumentBuilder();

        Document result = db.parse(structureXml);
        // The TreeWalker in recordDiagrams needs DOM Level 2 Traversal. Checking here gives a
        // clear error instead of a ClassCastException later.
        if (!result.getImplementation().hasFeature("Traversal", "2.0")) {
            throw new ParserConfigurationException("The Traversal module isn't supported.");
        }
        return result;
    }

    /**
     * Execute the command for exporting.
     * 
     * @param judeFilePath
     *            the absolute path of Jude File
     * @param projectDir
     *            the directory to store the files of the project
     * @param structureXml
     *            the file of structure XML
     * @throws ExportException
     *             export failure
     * @throws NotSupportedException
     *             unsupported file
     * @throws BadProjectException
     *             broken project file
     */
    private void executeJudeCommandRunner(File judeFilePath, File projectDir, File structureXml) throws ExportException, NotSupportedException, BadProjectException {
        List<String> command = createJudeRunCommand();
        List<String> options = createJudeCommandOptions(judeFilePath, projectDir, structureXml);
        List<String> exec = new ArrayList<String>();
        exec.addAll(command);
        exec.addAll(options);
        logger.debug(exec.toString());
        
        ProcessBuilder pb = new ProcessBuilder(exec);
        // Keeps this failure code if the process cannot be started or waited for; that path throws
        // ExportException anyway.
        int status = JudeCommandRunner.COMMAND_EXEC_FAILED;

        Process process;
        try {
            process = pb.start();
            // Both output pipes are drained on their own threads. A child that fills an undrained
            // pipe blocks, and waitFor would never return.
            new StreamCatcher(process.getInputStream()).start();
            new ErrorStreamCatcher(process.getErrorStream()).start();
            
            // Wait for the end of the process and get the return value.
            status = process.waitFor();
        } catch (Exception e) {
            throw new ExportException("[Export contents]", e);
        }
        
        // Handle the return value.
        // Handle the case when Jude File is unsupported.
        if (status == JudeCommandRunner.NOT_SUPPORTED_FILE) {
            // Two exit codes have their own exceptions. Any other code except success becomes an
            // ExportException that carries the code.
            throw new NotSupportedException();
        }
        else if (status == JudeCommandRunner.BAD_PROJECT) {
            throw new BadProjectException();
        }
        else if (status != JudeCommandRunner.SUCCESS) {
            // Handle the other cases when the process did not exit successfully.
            throw new ExportException("[Export contents]" + "ExitCode:" + status);
        }
    }


    /**
     * Create the command of Jude run.
     * 
     * @return command
     */
    private List<String> createJudeRunCommand() {
        List<String> result = new ArrayList<String>();
        // The order is java, -Duser.home, javaOpts, -cp, class path, main class. JVM options
        // placed after the main class would be passed to the program instead.
        result.add(getJavaPath());
        result.add(getUserHomeOption());
        result.addAll(javaOpts);
        result.add("-cp");
        result.add(getClassPath());
        result.add("com.fenralia.jude.cmdline.JudeCommandRunner");
        return result;
    }
    
    private String getUserHomeOption() {
    	StringBuilder sb = new StringBuilder();
    	// Points the child JVM's user.home at the data store, so paths resolved against the home
    	// directory land there.
    	String userHome = dataStore.getPath();
		sb.append("-Duser.home=");
		sb.append(userHome);
		return sb.toString();
	}
    
    /**
     * @return the class path of the libraries for the export command
     */
    protected String getClassPath() {
    	StringBuilder sb = new StringBuilder();
        // The attribute value is URL-encoded. UTF-8 decoding turns "%20" back into a space, and
        // also turns "+" into a space. The path is one argument of the process, so it is not quoted.
        String libraries = (String)application.getAttribute(this.libraries);
        try {
			libraries = URLDecoder.decode(libraries, "UTF-8");
		} catch (UnsupportedEncodingException e) {
	        logger.warn(e);
		}
        sb.append(libraries);
        return sb.toString();
	}

    /**
	 * @return the options of the export command
	 */
	private List<String> createJudeCommandOptions(File judeFilePath, File projectDir, File structureXml) {
		List<String> result = new ArrayList<String>();
		result.add("-js");
		result.add("-f");
        result.add(judeFilePath.getPath());
		result.add("-o");
        result.add(projectDir.getPath());
		result.add("-s");
        result.add(structureXml.getPath());
        // Images are rendered at 72 dpi. The value 120 is passed to the runner's -w option as is.
        result.add("-dpi");
        result.add("72");
        result.add("-w");
        result.add("120");
		return result;
	}

    /**
     * Get the Java PATH.
     * 
     * @return String
     */
    private String getJavaPath() {
    	// With java.home unset or blank, this falls back to plain "java" found on the PATH.
    	// Otherwise the child runs on the same Java installation as this server.
    	String home = System.getProperty("java.home");
    	StringBuilder sb = new StringBuilder();
    	if (StringUtils.isNotBlank(home)) {
    		sb.append(home);
    		sb.append(File.separator);
    		sb.append("bin");
    		sb.append(File.separator);
    	}
    	sb.append("java");
    	return sb.toString();
    }
}
