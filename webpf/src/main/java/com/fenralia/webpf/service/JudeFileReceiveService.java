/*
 * Takes an uploaded file for a project, records it as a JudeFile row in waiting status and writes
 * its bytes into the project's data directory. receive strips any client path from the upload name
 * and refuses new names once the license limit is reached. It then upserts the row through record
 * and only after that saves the file, because the stored file name is built from the row id. A
 * name already recorded for the project reuses its row, so re-uploading replaces the file without
 * using another slot.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.exception.LimitReachedException;
import com.fenralia.webpf.license.LicenseManager;
import com.fenralia.webpf.task.JudeFileStatusEnum;
import com.fenralia.webpf.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.io.FilenameUtils;
import org.apache.struts.upload.FormFile;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.struts.util.UploadUtil;

public class JudeFileReceiveService extends AbstractService<JudeFile> {
    
    public void receive(Integer projectId, FormFile file) throws LimitReachedException, IOException {
        // getName drops any directory part written with either separator, so "docs/model.xyz"
        // becomes "model.xyz"; this bare name is the key used to detect an existing row.
        String judeFileName = FilenameUtils.getName(file.getFileName());
        
        if (limitReached(projectId, judeFileName)) {
            throw new LimitReachedException();
        }
        
        File dir = FileUtil.getProjectDir(dataStore, projectId);
        JudeFile judeFile = new JudeFile();
        judeFile.projectId = projectId;
        judeFile.judeFileName = judeFileName;
        judeFile.status = JudeFileStatusEnum.STATUS_WAITING.getStatus();
        judeFile = record(judeFile);
        // Stored as <id>.<extension>: with id 42 and "model.xyz" the file is 42.xyz, so a
        // re-upload of the same row writes over the earlier file.
        saveFile(judeFile.id + "." + FilenameUtils.getExtension(judeFileName), dir, file);
    }
    
    /**
     * Upserts by project and name. An existing row keeps its createdAt and its owner, and takes
     * the current user only when no owner is set; a new row gets the current user and equal
     * created and updated times.
     */
    JudeFile record(JudeFile newJudeFile) {
        Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
        JudeFile judeFile = findByProjectIdAndName(newJudeFile.projectId, newJudeFile.judeFileName);
        
        if (judeFile != null) {
            judeFile.thumbnailUrl = newJudeFile.thumbnailUrl;
            judeFile.updatedAt = now;
            judeFile.status = newJudeFile.status;
            judeFile.userId = judeFile.userId != null ? judeFile.userId : authUserDto.id;
            
            update(judeFile);
            
            return judeFile;
        } else {
            judeFile = new JudeFile();
            judeFile.projectId = newJudeFile.projectId;
            judeFile.judeFileName = newJudeFile.judeFileName;
            judeFile.thumbnailUrl = newJudeFile.thumbnailUrl;
            judeFile.updatedAt = now;
            judeFile.createdAt = now;
            judeFile.status = newJudeFile.status;
            judeFile.userId = authUserDto.id;
            
            insert(judeFile);
            
            return judeFile;
        }
    }
    
    /**
     * A name that already has a row never counts against the limit. Otherwise, with a limit of 10,
     * a count of 10 blocks the upload and a count of 9 allows it.
     */
    boolean limitReached(Integer projectId, String judeFileName) {
        JudeFile judeFile = findByProjectIdAndName(projectId, judeFileName);
        if (judeFile != null) {
            return false;
        }
        
        int count = super.getCount();
        return !(count < LicenseManager.getInstance().getLimitCount());
    }
    
    void saveFile(String name, File dir, FormFile formFile) throws IOException {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        File f = new File(dir, name);
        
        // Any failure inside UploadUtil.write surfaces as IOException, with the original exception
        // kept as its cause.
        try {
            UploadUtil.write(f.getCanonicalPath(), formFile);
            
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private JudeFile findByProjectIdAndName(Integer projectId, String fileName) {
        return select().where(new SimpleWhere().eq("projectId", projectId).eq("judeFileName", fileName)).getSingleResult();
    }
}
