/*
 * Builds the on-disk layout under a root directory
 * (root/projects/<projectId>/<judeFileId>/structInfo.xml), turns path strings into URLs, walks
 * directory trees and deletes files directly or on a shared pool. The path getters build on one
 * another (getStructureXmlPath → getJudeFileDir → getProjectDir → getProjectsDir) and only compose
 * File objects without touching the disk. createProjectDir goes through createDir, which first
 * moves any existing directory aside. The static three-thread pool runs removeFileAsync tasks
 * until shutdownWorker is called.
 */
package com.fenralia.webpf.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.seasar.framework.log.Logger;

/**
 * Extending commons-io FileUtils makes its static helpers callable through this class as well.
 */
public class FileUtil extends FileUtils {
    
    private static final transient Logger logger = Logger.getLogger(FileUtil.class);
    
    private static final String[] IMAGE_FILE_EXTENSIONS = new String[] { "png", "jpeg", "jpg", "emf", "swf" };
    public static final String CSV_FILE_EXTENSION = "csv";
    
    private static final int WORKER_THREAD_NUMBER = 3;
    /**
     * Shared by every removeFileAsync call; at most three deletions run at once and the rest wait
     * in the queue.
     */
    private static final ExecutorService worker = Executors.newFixedThreadPool(WORKER_THREAD_NUMBER);
    
    /**
     * shutdown lets already queued deletions finish but makes the executor reject later
     * removeFileAsync calls.
     */
    public static void shutdownWorker() {
        if (!worker.isShutdown()) {
            worker.shutdown();
        }
    }
    
    public static void createProjectDir(File rootDir, Integer projectId) {
        String projectPath = getProjectDir(rootDir, projectId).getPath();
        createDir(projectPath);
    }
    
    public static File getProjectsDir(File rootDir) {
        return new File(rootDir, "projects");
    }
    
    public static File getProjectDir(File rootDir, Integer projectId) {
        File projectsDir = getProjectsDir(rootDir);
        return new File(projectsDir, projectId.toString());
    }
    
    public static File getJudeFileDir(File rootDir, Integer projectId, Integer judeFileId) {
        File projectDir = getProjectDir(rootDir, projectId);
        return new File(projectDir, judeFileId.toString());
    }
    
    /**
     * Unlike getJudeFileDir, the name is placed directly in the project directory, not in a
     * per-file subdirectory.
     */
    public static File getJudeFilePath(File rootDir, Integer projectId, String judeName) {
        File projectDir = getProjectDir(rootDir, projectId);
        return new File(projectDir, judeName);
    }
    
    public static File getStructureXmlPath(File rootDir, Integer projectId, Integer judeFileId) {
        File judeFileDir = getJudeFileDir(rootDir, projectId, judeFileId);
        return new File(judeFileDir, "structInfo.xml");
    }

    public static URL getURL(String specPath) {
        return getURL("", specPath);
    }

    /**
     * specPath is resolved against rootPath as a URL; if either is not a valid URL, for example an
     * empty rootPath, which has no protocol, the pair is treated as file paths instead.
     */
    public static URL getURL(String rootPath, String specPath) {
        try {
            return new URL(new URL(rootPath), specPath);
        } catch (MalformedURLException e) {
            return getURLFromFilePath(rootPath, specPath);
        }
    }

    public static URL getURLFromFilePath(String specPath) {
        return getURLFromFilePath("", specPath);
    }

    public static URL getURLFromFilePath(String rootPath, String specPath) {
        try {
            char sp = File.separator.charAt(0);

            String filePath = specPath.replace(sp, '/');
            // Only relative paths get a root prefix; a path already starting with '/' is used as
            // is.
            if (filePath.charAt(0) != '/') {
                if (StringUtils.isBlank(rootPath)) {
                    rootPath = System.getProperty("user.dir");
                }
                // On Windows, rootPath "C:\root" and specPath "data\a.xml" become "/C:/root/" and
                // then "/C:/root/data/a.xml".
                rootPath = rootPath.replace(sp, '/') + '/';
                if (rootPath.charAt(0) != '/') {
                    rootPath = "/" + rootPath;
                }

                filePath = rootPath + filePath;
            }

            return new URL("file", "", filePath);
        } catch (MalformedURLException e) {
        }

        // Reached only when the file URL cannot be built.
        return null;
    }

    public static void pushFiles(Stack<File> stack, File dir) {
        pushFiles(stack, dir, false);
    }

    public static void pushFiles(Stack<File> stack, File dir, boolean isFileOnly) {
        pushFiles(stack, dir, isFileOnly, false);
    }

    /**
     * The top-level entry is pushed if it is a file, or regardless when isFileOnly is true,
     * filtered by extension only when checkImage is set. Children are always visited with
     * checkImage true, so below the top level only names with an image extension are pushed.
     * Example: pushFiles(stack, dir) on dir holding a.png, b.txt and sub/c.jpg pushes dir, a.png
     * and c.jpg.
     */
    public static void pushFiles(Stack<File> stack, File dir, boolean isFileOnly, boolean checkImage) {
        if (dir == null) {
            return;
        }
        if (!dir.isDirectory() || isFileOnly) {
            if (checkImage) {
                if (isImageFile(dir.getName())) {
                    stack.push(dir);
                }
            } else {
                stack.push(dir);
            }
        }

        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                pushFiles(stack, file, isFileOnly, true);
            }
        }
    }

    /**
     * The result starts with current itself, followed depth-first by its subdirectories; with
     * recursive false it is just current, and a non-directory gives an empty array.
     */
    public static File[] listDirs(File current, boolean recursive) {
        final List<File> files = new Vector<File>();

        if (current.isDirectory()) {
            files.add(current);

            for (File file : current.listFiles()) {
                if (file.isDirectory() && recursive) {
                    for (File subDir : listDirs(file, true)) {
                        files.add(subDir);
                    }
                }
            }
        }

        File[] ret = new File[files.size()];
        ((Vector<File>) files).copyInto(ret);
        return ret;
    }

    /**
     * Directories are descended into only when recursive is true; otherwise they are treated as
     * entries and kept if no extension is given. An empty extension keeps everything, e.g. "csv"
     * keeps a.csv and sub/b.csv but drops c.txt.
     */
    public static File[] listFiles(File current, String extension, boolean recursive) {
        final List<File> files = new Vector<File>();
        if (current.isDirectory()) {
            for (File file : current.listFiles()) {
                if (file.isDirectory() && recursive) {
                    for (File subFile : listFiles(file, extension, true)) {
                        if (StringUtils.isNotEmpty(extension)) {
                            if (FilenameUtils.isExtension(subFile.getPath(), extension)) {
                                files.add(subFile);
                            }
                        } else {
                            files.add(subFile);
                        }
                    }
                } else {
                    if (StringUtils.isNotEmpty(extension)) {
                        if (FilenameUtils.isExtension(file.getPath(), extension)) {
                            files.add(file);
                        }
                    } else {
                        files.add(file);
                    }
                }
            }
        }

        File[] ret = new File[files.size()];
        ((Vector<File>) files).copyInto(ret);
        return ret;
        
    }
    
    /**
     * If path exists, the existing directory is renamed to the first free path_N before a new
     * empty one is made. Example: with "5" and "5_0" present, "5" becomes "5_1" and a fresh "5" is
     * created.
     */
    public static void createDir(String path) {
        File newDir = new File(path);
        int i = 0;
        String originalPath = path;
        // path now holds the first backup candidate, while newDir still points at the original
        // location.
        path += "_" + i;
        while (newDir.exists()) {
            File backupDir = new File(path);
            if (backupDir.exists()) {
                path = originalPath + "_" + (++i);
            } else {
                // After the rename newDir no longer exists, so breaking here is what ends the
                // loop.
                new File(originalPath).renameTo(new File(path));
                break;
            }
        }
        newDir.mkdirs();
    }

    /**
     * Returns at once; failures are only logged, so the caller cannot learn whether the delete
     * succeeded.
     */
    public static void removeFileAsync(final String fullpath) {
        Runnable task = new Runnable() {
            public void run() {
                try {
                    removeFile(fullpath);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        };

        worker.execute(task);
    }

    /**
     * Directories are removed with their contents and a missing path is a no-op; the result is
     * true whenever no IOException escapes, whatever the outcome of file.delete.
     */
    public static boolean removeFile(String fullpath) throws IOException {
        File file = new File(fullpath);
        if (file.exists()) {
            if (file.isDirectory()) {
                FileUtils.deleteDirectory(file);
            } else {
                file.delete();
            }
        }
        return true;
    }

    /**
     * Returns rootPate when it is an absolute path; otherwise path is returned unchanged.
     */
    public static String choiceAbsolutePath(String rootPate, String path) {
        if (new File(rootPate).isAbsolute()) {
            return rootPate;
        } else {
            return path;
        }
    }
    
    /**
     * Matches only the name's last extension against the list, so "a.png.txt" is not an image.
     */
    public static boolean isImageFile(String fileName) {
        return FilenameUtils.isExtension(fileName, IMAGE_FILE_EXTENSIONS);
    }
    
    public static boolean isCsvFile(String fileName) {
        return FilenameUtils.isExtension(fileName, CSV_FILE_EXTENSION);
    }

    public static String getNameWithoutExtension(String fileName) {
        return FilenameUtils.removeExtension(fileName);
    }

    /**
     * 名前をファイル名として利用できる文字列に変換する<br>
     * オブジェクト名（Windows7でのファイル使用不可文字列を参考）<br>
     * """ -> "_"
     */
    public static String covertToFileString(String name) {

        // 制限文字の識別用正規表現をメモります
        // \/:,;*?"<>|

        String fileStr = name;
        // Backslash, '*', '?' and '|' have special meaning in regular expressions, so they are
        // replaced by index search rather than replaceAll; the other characters are literal in a
        // regex. Example: "a/b:c?" becomes "a_b_c_".
        String regexp = "\\";
        int idx = fileStr.indexOf(regexp);
        while (idx != -1) {
            fileStr = fileStr.substring(0, idx) + "_" + fileStr.substring((idx + 1), fileStr.length());
            idx = fileStr.indexOf(regexp);
        }

        fileStr = fileStr.replaceAll("/", "_");
        fileStr = fileStr.replaceAll(":", "_");
        fileStr = fileStr.replaceAll(",", "_");
        fileStr = fileStr.replaceAll(";", "_");

        regexp = "*";
        idx = fileStr.indexOf(regexp);
        while (idx != -1) {
            fileStr = fileStr.substring(0, idx) + "_" + fileStr.substring((idx + 1), fileStr.length());
            idx = fileStr.indexOf(regexp);
        }

        regexp = "?";
        idx = fileStr.indexOf(regexp);
        while (idx != -1) {
            fileStr = fileStr.substring(0, idx) + "_" + fileStr.substring((idx + 1), fileStr.length());
            idx = fileStr.indexOf(regexp);
        }
        fileStr = fileStr.replaceAll("\"", "_");
        fileStr = fileStr.replaceAll("<", "_");
        fileStr = fileStr.replaceAll(">", "_");

        regexp = "|";
        idx = fileStr.indexOf(regexp);
        while (idx != -1) {
            fileStr = fileStr.substring(0, idx) + "_" + fileStr.substring((idx + 1), fileStr.length());
            idx = fileStr.indexOf(regexp);
        }

        return fileStr;
    }

}
