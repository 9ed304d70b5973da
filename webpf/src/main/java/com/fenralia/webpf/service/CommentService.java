/*
 * Creates, edits, deletes and reads comments on diagrams, guarded by project-scoped permissions
 * and project membership. The resource is COMMENT_SELF when the comment's userId equals the
 * logged-in user's id, otherwise COMMENT_OTHER; write always uses COMMENT_SELF. On success, write
 * and edit return a DTO with changeCheck filled from the diagram's jude file and project. A null
 * changeCheck marks a change that was not applied because that chain was gone or the database call
 * failed. Reads use selectJoined, which inner-joins user, diagram, jude file and project.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.dto.ChangeCheckDto;
import com.fenralia.webpf.dto.CommentDto;
import com.fenralia.webpf.entity.Comment;
import com.fenralia.webpf.entity.Diagram;
import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.entity.Project;
import com.fenralia.webpf.exception.AlreadyChangedException;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.exception.NotProjectMemberException;
import com.fenralia.webpf.exception.PermissionException;
import com.fenralia.webpf.util.AuthenticationUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.operation.Operations;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.exception.SQLRuntimeException;

public class CommentService extends AbstractService<Comment> {
    public Map<String, Object> sessionScope;
    public AccessControlService accessControlService;

    /**
     * The stored comment is copied into a fresh DTO, and only text, color, positions and
     * timestamps come from the input, so ids, owner and project are taken from the database.
     */
    public CommentDto edit(CommentDto commentDto) throws PermissionException {
        if (commentDto == null) {
            throw new IllegalArgumentException();
        }

        Comment comment = findById(commentDto.id, true);

        if (comment == null) {
            throw new NotExistsException("comment does not exists.");
        }

        ResourceEnum resource = getResource(comment);

        CommentDto dtoToSave = Beans.createAndCopy(CommentDto.class, comment).execute();
        try {
            // The permission check uses the stored projectId. If the diagram chain has vanished,
            // the unchanged DTO is returned with a null changeCheck.
            checkPermission(resource, dtoToSave, OperationEnum.UPDATE);
        } catch (AlreadyChangedException e) {
            dtoToSave.changeCheck = null;

            return dtoToSave;
        }

        Timestamp stamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
        dtoToSave.text = commentDto.text;
        dtoToSave.color = commentDto.color;
        dtoToSave.positionX = commentDto.positionX;
        dtoToSave.positionY = commentDto.positionY;
        dtoToSave.relativeX = commentDto.relativeX;
        dtoToSave.relativeY = commentDto.relativeY;
        dtoToSave.updatedAt = stamp;
        // threadUpdatedAt moves with updatedAt, so selectComments, which sorts on it descending,
        // lists this comment first.
        dtoToSave.threadUpdatedAt = stamp;

        Comment saving = convert(dtoToSave);
        // Database failures are logged and reported through a null changeCheck instead of an
        // exception.
        try {
            update(saving);
        } catch (SQLRuntimeException e) {
            logger.error(e.getMessage(), e);

            dtoToSave.changeCheck = null;

            return dtoToSave;
        }

        // Returns the caller's DTO, with changeCheck computed from its diagramId.
        commentDto.changeCheck = getChangeCheck(commentDto);

        return commentDto;
    }

    public CommentDto write(CommentDto commentDto) throws PermissionException {
        if (commentDto == null) {
            throw new IllegalArgumentException();
        }
        
        ResourceEnum resource = ResourceEnum.COMMENT_SELF; // new comment.

        CommentDto dtoToSave = Beans.createAndCopy(CommentDto.class, commentDto).execute();
        // The owner is always the logged-in user, whatever the input says.
        dtoToSave.userId = authUserDto.id;
        
        // Sets projectId and judeFileId from the diagram before the permission check, so the check
        // runs against the project the comment joins.
        setProjectIdToDto(dtoToSave);
        
        try {
            checkPermission(resource, dtoToSave, OperationEnum.CREATE);
        } catch (AlreadyChangedException e) {
            dtoToSave.changeCheck = null;
            return dtoToSave;
        }
        
        Timestamp stamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
        dtoToSave.createdAt = stamp;
        dtoToSave.updatedAt = stamp;
        dtoToSave.threadUpdatedAt = stamp;

        Comment saving = convert(dtoToSave);
        try {
            insert(saving);

            // Copies the id generated on insert back into the returned DTO.
            dtoToSave.id = saving.id;
        } catch (SQLRuntimeException e) {
            logger.error(e.getMessage(), e);

            dtoToSave.changeCheck = null;

            return dtoToSave;
        }

        dtoToSave.changeCheck = getChangeCheck(dtoToSave);

        return dtoToSave;
    }
    
    /**
     * On denial, tells a vanished diagram, jude file or project (AlreadyChangedException) apart
     * from a real lack of rights (PermissionException rethrown).
     */
    private void checkPermission(ResourceEnum resource, CommentDto commentDto, OperationEnum operation) 
    throws PermissionException, AlreadyChangedException {
        // check authorities.
        try {
            accessControlService.checkPermission(
                    commentDto.projectId, 
                    resource, 
                    operation);
        } catch (PermissionException e) {
            
            if (getChangeCheck(commentDto) == null) {
                // the diagram, jude file or project no longer exists,
                // so neither changeCheck nor authorities can be obtained.
                throw new AlreadyChangedException("project is not exists");
            } else {
                throw e;
            }
        }
    }

    /**
     * Requires DELETE on COMMENT_SELF or COMMENT_OTHER, and a denial propagates as
     * PermissionException. The returned DTO is built from the deleted entity and carries a
     * changeCheck for the diagram.
     */
    public CommentDto erase(Integer id) throws PermissionException {
        if (id == null) {
            throw new IllegalArgumentException();
        }

        Comment comment = findById(id, true);

        if (comment == null) {
            throw new NotExistsException("comment does not exists.");
        }

        // check authorities.
        accessControlService.checkPermission(comment.projectId, 
                getResource(comment),
                OperationEnum.DELETE);

        delete(comment);

        // set change check data to UI.
        CommentDto dto = convert(comment);
        dto.changeCheck = getChangeCheck(dto);

        return dto;
    }

    /**
     * Each list getter selects by one column, newest thread activity first, then checks membership
     * on the first comment. Unlike getById, these getters make no READ permission check.
     */
    public List<CommentDto> getByDiagramId(Integer diagramId) throws NotProjectMemberException, PermissionException {
        if (diagramId == null) {
            throw new IllegalArgumentException();
        }

        List<Comment> comments = selectComments("diagramId", diagramId);
        checkJoined(comments);

        return convert(comments);
    }

    public List<CommentDto> getByJudeFileId(Integer judeFileId) throws NotProjectMemberException, PermissionException {
        if (judeFileId == null) {
            throw new IllegalArgumentException();
        }

        List<Comment> comments = selectComments("judeFileId", judeFileId);
        checkJoined(comments);

        return convert(comments);
    }

    public List<CommentDto> getByProjectId(Integer projectId) throws NotProjectMemberException, PermissionException {
        if (projectId == null) {
            throw new IllegalArgumentException();
        }

        List<Comment> comments = selectComments("projectId", projectId);
        checkJoined(comments);

        return convert(comments);
    }

    /**
     * Checks existence first, then membership, then the READ permission for the comment's resource
     * type.
     */
    public CommentDto getById(Integer id) throws NotProjectMemberException, PermissionException {
        if (id == null) {
            throw new IllegalArgumentException();
        }

        Comment comment = findById(id, true);

        if (comment == null) {
            throw new NotExistsException("comment does not exists.");
        }
        if (comment != null && !joinedProject(comment)) {
            throw new NotProjectMemberException();
        }

        accessControlService.checkPermission(comment.projectId, getResource(comment), OperationEnum.READ);

        return convert(comment);
    }

    /**
     * No membership or permission check is made here, and a null id gives an empty list.
     */
    public List<Comment> findByDiagramId(Integer diagramId) {

        return selectComments("diagramId", diagramId);
    }

    private Comment convert(CommentDto commentDto) {
        return Beans.createAndCopy(Comment.class, commentDto).execute();
    }

    private List<CommentDto> convert(List<Comment> comments) {
        List<CommentDto> dtos = new ArrayList<CommentDto>();
        for (Comment comment: comments) {
            dtos.add(convert(comment));
        }

        return dtos;
    }

    /**
     * Names default to "" when the associated diagram or user is not loaded.
     */
    private CommentDto convert(Comment comment) {
        CommentDto commentDto = Beans.createAndCopy(CommentDto.class, comment).execute();
        commentDto.diagramName = comment.diagram != null ? comment.diagram.diagramName : "";
        commentDto.userName = comment.user != null ? comment.user.userName : "";

        return commentDto;
    }

    private void setProjectIdToDto(CommentDto commentDto) {
        // The project is taken from the diagram, not from the client, so rights are checked where
        // the comment lands.
        if (commentDto.diagramId != null) {
            Diagram diagram = jdbcManager
                    .from(Diagram.class)
                    .innerJoin("judeFile")
                    .where(new SimpleWhere().eq("id", commentDto.diagramId))
                    .getSingleResult();
            commentDto.projectId = diagram.judeFile.projectId;
            // selectJoined inner-joins the file, so a comment without it could not be read back.
            commentDto.judeFileId = diagram.judeFileId;
        }
    }

    /**
     * Returns null instead of throwing when the diagram, jude file or project is missing, logging
     * the cause at info level.
     */
    private ChangeCheckDto getChangeCheck(CommentDto commentDto) {
        // get change check data to UI.
        ChangeCheckDto changeCheckDto = null;
        try {
            changeCheckDto = checkExists(commentDto);
        } catch (NotExistsException e) {
            logger.info(e.getMessage(), e);
        }

        return changeCheckDto;
    }

    private ResourceEnum getResource(Comment comment) {
        // authUserDto.id must be non-null here, since equals is called on it.
        return authUserDto.id.equals(comment.userId) ? 
            ResourceEnum.COMMENT_SELF : ResourceEnum.COMMENT_OTHER;
    }

    /** All comments of a list share one project, so the first one's membership stands for all. */
    void checkJoined(List<Comment> comments) throws NotProjectMemberException {
        // An empty list passes, since there is no comment to check.
        if (!comments.isEmpty() && !joinedProject(comments.get(0))) {
            throw new NotProjectMemberException();
        }
    }

    private boolean joinedProject(Comment comment) {
        // Admins count as members of every project.
        if (AuthenticationUtil.isAdmin(authUserDto)) {
            return true;
        }
        if (comment == null || comment.id == null || authUserDto.id == null) {
            return false;
        }

        SimpleWhere where = new SimpleWhere();
        // True when the comment's project has a member row for the logged-in user.
        return select()
            .innerJoin("project")
            .innerJoin("project.projectMembers")
            .where(where.eq("id", comment.id).eq("project.projectMembers.userId", authUserDto.id))
            .getSingleResult() != null;
    }

    /**
     * Walks diagram, then jude file, then project by id and throws at the first missing link. Only
     * the project and the jude file go into the result.
     */
    private ChangeCheckDto checkExists(CommentDto commentDto) throws NotExistsException {
        Diagram diagram = (Diagram) findById(Diagram.class, commentDto.diagramId);

        if (diagram == null) {
            throw new NotExistsException("diagram does not exists.");
        }

        JudeFile judeFile = (JudeFile) findById(JudeFile.class, diagram.judeFileId);

        if (judeFile == null) {
            throw new NotExistsException("jude file does not exists.");
        }

        Project project = (Project) findById(Project.class, judeFile.projectId);

        if (project == null) {
            throw new NotExistsException("project does not exists.");
        }

        ChangeCheckDto changeCheckDto = new ChangeCheckDto();
        changeCheckDto.setProject(project);
        changeCheckDto.setJudeFile(judeFile);

        return changeCheckDto;
    }

    @Override
    protected AutoSelect<Comment> selectJoined() {
        // These inner joins exclude from every joined read any comment whose user, diagram, jude
        // file or project is missing.
        return select()
            .innerJoin("user")
            .innerJoin("diagram")
            .innerJoin("judeFile")
            .innerJoin("project");
    }
    
    private List<Comment> selectComments(String propertyName, Object value) {
        if (value == null) {
            return new ArrayList<Comment>();
        }
        // Sorting is newest thread activity first.
        return selectJoined()
            .where(new SimpleWhere().eq(propertyName, value))
            .orderBy(Operations.desc("threadUpdatedAt"))
            .getResultList();
    }
}
