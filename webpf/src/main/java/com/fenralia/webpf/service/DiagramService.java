/*
 * Looks up diagrams by jude file, by jude file plus model id, or by id, each joined through its
 * jude file and project. Only getById checks project membership. selectJoined's inner joins mean
 * none of these lookups returns a diagram whose jude file or project is missing.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.entity.Diagram;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.exception.NotProjectMemberException;
import com.fenralia.webpf.exception.PermissionException;
import com.fenralia.webpf.util.AuthenticationUtil;

import java.util.List;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.util.StringUtil;

public class DiagramService extends AbstractService<Diagram> {
    public AccessControlService accessControlService;

    /**
     * A null id raises IllegalArgumentException, where the base findBy returns an empty list. No
     * permission check is made here.
     */
    public List<Diagram> getByJudeFileId(Integer judeFileId) throws PermissionException {
        if (judeFileId == null) {
            throw new IllegalArgumentException();
        }

        return findBy("judeFileId", judeFileId, true);
    }

    /**
     * A blank model id is rejected, and a missing diagram raises NotExistsException, whereas
     * findByJudeFileIdAndModelId returns null.
     */
    public Diagram getByJudeFileIdAndModelId(Integer judeFileId, String modelId) throws PermissionException {
        if (judeFileId == null || StringUtil.isBlank(modelId)) {
            throw new IllegalArgumentException();
        }

        Diagram diagram = findByJudeFileIdAndModelId(judeFileId, modelId);

        if (diagram == null) {
            throw new NotExistsException("diagram does not exists.");
        }

        return diagram;
    }

    /**
     * Checks existence first, then membership.
     */
    public Diagram getById(Integer id) throws NotProjectMemberException, PermissionException {
        if (id == null) {
            throw new IllegalArgumentException();
        }

        Diagram diagram = findById(id, true);

        if (diagram == null) {
            throw new NotExistsException("diagram does not exists.");
        }
        if (diagram != null && !joinedProject(diagram)) {
            throw new NotProjectMemberException();
        }

        return diagram;
    }

    public Diagram findByJudeFileIdAndModelId(Integer judeFileId, String modelId) {
        // Only null is rejected here, so a blank model id reaches the query. getSingleResult
        // expects at most one diagram per file and model id.
        if (judeFileId == null || modelId == null) {
            throw new IllegalArgumentException();
        }

        SimpleWhere where = new SimpleWhere();
        return selectJoined()
            .where(where.eq("judeFileId", judeFileId).eq("modelId", modelId))
            .getSingleResult();
    }

    private boolean joinedProject(Diagram diagram) {
        // Admins pass. Everyone else must appear in the members of the project reached through
        // diagram, then jude file, then project.
        if (AuthenticationUtil.isAdmin(authUserDto)) {
            return true;
        }
        if (diagram == null || diagram.id == null) {
            return false;
        }

        SimpleWhere where = new SimpleWhere();
        return select()
            .innerJoin("judeFile")
            .innerJoin("judeFile.project")
            .innerJoin("judeFile.project.projectMembers")
            .where(where.eq("id", diagram.id).eq("judeFile.project.projectMembers.userId", authUserDto.id))
            .getSingleResult() != null;
    }

    @Override
    protected AutoSelect<Diagram> selectJoined() {
        return select()
            .innerJoin("judeFile")
            .innerJoin("judeFile.project");
    }
}
