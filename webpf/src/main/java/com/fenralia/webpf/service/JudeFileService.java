/*
 * Reads, updates, deletes and pre-checks JudeFile records, guarding each with
 * accessControlService. The resource passed to the permission check depends on ownership:
 * JUDE_FILE_SELF when the current user owns the file, JUDE_FILE_OTHER otherwise, so rights can
 * differ for one's own files. Successful changes from renew and erase call
 * projectService.updateStructureLastUpdateTime. erase also hands the stored file and its thumbnail
 * to FileUtil for removal. prepareUpload only validates and writes nothing.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.dto.ErrorInfoDto;
import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.exception.AlreadyExistsException;
import com.fenralia.webpf.exception.LimitReachedException;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.exception.NotProjectMemberException;
import com.fenralia.webpf.exception.PermissionException;
import com.fenralia.webpf.license.LicenseManager;
import com.fenralia.webpf.util.AuthenticationUtil;
import com.fenralia.webpf.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.io.FilenameUtils;
import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.exception.SQLRuntimeException;

public class JudeFileService extends AbstractService<JudeFile> {
	
    public ProjectService projectService;
    public AccessControlService accessControlService;
    @Resource
    protected ErrorInfoDto errorInfoDto;
	
	public List<JudeFile> getByProjectId(Integer projectId) throws PermissionException {
		if (projectId == null) {
			throw new IllegalArgumentException();
		}
		
		return findBy("projectId", projectId, true);
	}
	
	/**
	 * A missing row fails with NotExistsException before any permission check. After the READ
	 * check, non-admins must also belong to the file's project, or NotProjectMemberException is
	 * thrown.
	 */
	public JudeFile getById(Integer id) throws NotProjectMemberException, PermissionException {
		if (id == null) {
			throw new IllegalArgumentException();
		}
		
		JudeFile jf = findById(id, true);
		if (jf == null) {
		    throw new NotExistsException("jude file does not exists.");
		}
        accessControlService.checkPermission(jf.projectId, getResource(jf), OperationEnum.READ);
		if (jf != null) {
			if (!joinedProject(jf)) {
			    throw new NotProjectMemberException();
			}
		}
		
		return jf;
	}
	
	/**
	 * Only the name, thumbnail, published flag and updatedAt come from the argument. Every other
	 * field, such as projectId and owner, is copied from the stored row, so a caller cannot move
	 * or reassign a file through this method.
	 */
	public JudeFile renew(JudeFile judeFile) throws PermissionException {
		if (judeFile == null) {
			throw new IllegalArgumentException();
		}
        
		JudeFile myJudeFile = findById(judeFile.id, true);
        if (myJudeFile == null) {
            throw new NotExistsException("jude file does not exists.");
        }
		
        accessControlService.checkPermission(myJudeFile.projectId, getResource(myJudeFile), OperationEnum.UPDATE);
		
		JudeFile renew = Beans.createAndCopy(JudeFile.class, myJudeFile).execute();
		Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
		renew.judeFileName = judeFile.judeFileName;
		renew.thumbnailUrl = judeFile.thumbnailUrl;
		renew.published = judeFile.published;
		renew.updatedAt = now;
	    try {
			update(renew);
	    } catch (SQLRuntimeException e) {
	        logger.error(e.getMessage(), e);
	        // Rethrown after logging, so the structure timestamp below is only touched when the
	        // update succeeded.
	        throw e;
	    }
	    projectService.updateStructureLastUpdateTime();
		
		return renew;
	}

	/**
	 * Returns false instead of throwing when the delete or the file cleanup throws, and in that
	 * case skips the structure timestamp update.
	 */
	public boolean erase(Integer id) throws PermissionException {
		if (id == null) {
			throw new IllegalArgumentException();
		}
		
		JudeFile jf = findById(id);
        if (jf == null) {
            throw new NotExistsException("jude file does not exists.");
        }
        accessControlService.checkPermission(jf.projectId, getResource(jf), OperationEnum.DELETE);
        try {
            delete(jf);
            eraseRelatedData(jf);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
        projectService.updateStructureLastUpdateTime();
        
        return true;
	}
	
	/**
	 * The checks run in this order. An existing file of that name in the project first triggers an
	 * UPDATE check and then always AlreadyExistsException, so a caller without update rights gets
	 * PermissionException instead. Next comes the license limit, and last CREATE rights on the
	 * caller's own files.
	 */
	public void prepareUpload(JudeFile judeFile) throws AlreadyExistsException, LimitReachedException, PermissionException {
		if (judeFile == null || judeFile.projectId == null || judeFile.judeFileName == null) {
        	throw new IllegalArgumentException();
        }
		
    	JudeFile jf = findByProjectIdAndName(judeFile.projectId, judeFile.judeFileName);
    	if (jf != null) {
            accessControlService.checkPermission(judeFile.projectId, getResource(jf), OperationEnum.UPDATE);
    	    throw new AlreadyExistsException();
    	}
    	
    	if (limitReached()) {
    	    throw new LimitReachedException();
    	}
    	
        accessControlService.checkPermission(judeFile.projectId, ResourceEnum.JUDE_FILE_SELF, OperationEnum.CREATE);
	}
	
	public ErrorInfoDto getLastUploadErrorInfo() {
		return errorInfoDto;
	}

	public JudeFile getByProjectIdAndName(Integer projectId, String judeFileName) {
	    return findByProjectIdAndName(projectId, judeFileName);
	}

	/**
	 * Returns null without querying when either key is null. The inner join with project means a
	 * row without a matching project is not found.
	 */
	private JudeFile findByProjectIdAndName(Integer projectId, String judeFileName) {
        if (projectId == null || judeFileName == null) {
            return null;
        }
        return selectJoined().where(new SimpleWhere().eq("projectId", projectId).eq("judeFileName", judeFileName)).getSingleResult();
    }

    /**
     * Admins pass without a query. Other users pass only if an inner join through the project's
     * members finds a row for this file and the current user.
     */
    private boolean joinedProject(JudeFile jf) {
        if (AuthenticationUtil.isAdmin(authUserDto)) {
            return true;
        }
        if (jf == null || jf.id == null) {
            return false;
        }
        JudeFile judeFile = select().innerJoin("project").innerJoin("project.projectMembers")
                .where(new SimpleWhere().eq("id", jf.id).eq("project.projectMembers.userId", authUserDto.id)).getSingleResult();
        return judeFile != null;
    }

    private ResourceEnum getResource(JudeFile jf) {
        // A file with no recorded owner compares unequal here and is treated as another user's
        // file.
        if (!authUserDto.id.equals(jf.userId)) {
            return ResourceEnum.JUDE_FILE_OTHER;
        }
        return ResourceEnum.JUDE_FILE_SELF;
    }
    
    private boolean limitReached() {
        // True once the count reaches the limit: with a limit of 10, a count of 10 blocks and a
        // count of 9 allows. Existing names are not exempted here, because prepareUpload has
        // already rejected them.
        return LicenseManager.getInstance().getLimitCount() <= super.getCount();
    }
    
    private void eraseRelatedData(JudeFile judeFile) throws IOException {
        File dir = FileUtil.getProjectDir(dataStore, judeFile.projectId);
        String ext = FilenameUtils.getExtension(judeFile.judeFileName);
        // Uses the same naming as the upload store: id 7 with name "a.b.xyz" gives 7.xyz, and the
        // thumbnail is the bare id 7 with no extension.
        String filename = judeFile.id + "." + ext;
        File f = new File(dir, filename);
        File thumbnailFile = new File(dir, judeFile.id.toString());
        FileUtil.removeFileAsync(f.getPath());
        FileUtil.removeFileAsync(thumbnailFile.getPath());
    }
   
    @Override
    protected AutoSelect<JudeFile> selectJoined() {
        return select().innerJoin("project");
    }

}
