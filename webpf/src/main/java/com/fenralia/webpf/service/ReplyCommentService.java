/*
 * Stores reply comments that hang off a parent comment, and lists, edits, writes and erases them.
 * Each edit, write and erase calls AccessControlService.checkPermission on the parent's project
 * before changing anything, and getResource picks the resource by whether the caller wrote the
 * reply. Writing and erasing also rewrite the parent's replyCount and threadUpdatedAt by counting
 * stored replies with that targetId. Entities and DTOs are converted by copying same-named
 * properties, and convert also reads the reply's loaded comment and user.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.dto.ReplyCommentDto;
import com.fenralia.webpf.entity.Comment;
import com.fenralia.webpf.entity.ReplyComment;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.exception.NotProjectMemberException;
import com.fenralia.webpf.exception.PermissionException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.exception.SQLRuntimeException;

public class ReplyCommentService extends AbstractService<ReplyComment>{
	
    public CommentService commentService;
    public AccessControlService accessControlService;

    /**
     * 存在しない場合は空のリストを返却。
     */
    public List<ReplyCommentDto> getByTargetId(Integer targetId) throws NotProjectMemberException, PermissionException {
        // A null target gives an empty list before any membership check or query runs.
        if (targetId == null) return new ArrayList<ReplyCommentDto>();
        // The parent comment goes through commentService.checkJoined before replies are read, so a
        // NotProjectMemberException or PermissionException from it stops the listing.
        commentService.checkJoined(commentService.findBy("id", targetId));
        // convert dereferences comment and user on each reply, so these results must carry those
        // associations.
        List<ReplyComment> replies = findBy("targetId", targetId, true);
        List<ReplyCommentDto> result = new ArrayList<ReplyCommentDto>();
        for (ReplyComment reply : replies) {
            result.add(convert(reply));
        }
        return result;
    }

    public ReplyCommentDto edit(ReplyCommentDto edit) throws PermissionException {
        if ((edit == null) || (edit.id == null)) throw new IllegalArgumentException();
        ReplyComment reply = findById(edit.id, true);
        if (reply == null) throw new NotExistsException("Reply comment does not exists.");
        // The resource is REPLY_COMMENT_SELF for the caller's own reply and REPLY_COMMENT_OTHER
        // otherwise, so the two cases can be permitted separately.
        accessControlService.checkPermission(reply.comment.projectId, getResource(reply), OperationEnum.UPDATE);
        // Every field except text and updatedAt comes from the stored reply, so edit cannot change
        // a reply's author, target or creation time.
        ReplyCommentDto result = Beans.createAndCopy(ReplyCommentDto.class, reply).execute();
        Timestamp timestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
        result.text = edit.text;
        result.updatedAt = timestamp;
        reply = convert(result);
        try {
            update(reply);
        } catch (SQLRuntimeException e) {
            // The failure is logged here and still rethrown to the caller.
            logger.error(e.getMessage(), e);
            throw e;
        }
        return result;
    }

    public ReplyCommentDto write(ReplyCommentDto reply) throws PermissionException {
        if (reply == null) throw new IllegalArgumentException();
        // Works on a copy, so the caller's DTO is not changed; only the copy gets the id, user and
        // timestamps.
        ReplyCommentDto result = Beans.createAndCopy(ReplyCommentDto.class, reply).execute();
        Comment comment = null;
        if (result.targetId != null) {
            comment = commentService.findById(result.targetId, true);
        }
        // Both a null targetId and an id with no comment end in this exception.
        if (comment == null) throw new NotExistsException("Reply target does not exists.");
        accessControlService.checkPermission(comment.projectId, 
                ResourceEnum.REPLY_COMMENT_SELF, OperationEnum.CREATE);
        // The count is raised before the insert: with 3 stored replies the parent gets 4, and the
        // catch below recounts to 3 if the insert fails.
        comment.replyCount = getCount(comment.id) + 1;
        Timestamp ts = new Timestamp(Calendar.getInstance().getTimeInMillis());
        comment.threadUpdatedAt = ts;
        commentService.update(comment);
        // The author is always the current user, whatever userId the DTO held, and createdAt,
        // updatedAt and the thread time share one timestamp.
        result.userId = authUserDto.id;
        result.createdAt = ts;
        result.updatedAt = ts;
        ReplyComment entity = convert(result);
        try {
            insert(entity);
        } catch (SQLRuntimeException e) {
            logger.error(e.getMessage(), e);
            // The count was raised for this reply, which was not stored.
            comment.replyCount = getCount(comment.id);
            commentService.update(comment);
            throw e;
        }
        // The id is read from the entity after the insert fills it in.
        result.id = entity.id;
        return result;
    }

    public ReplyCommentDto erase(Integer replyId) throws PermissionException {
        if (replyId == null) throw new IllegalArgumentException();
        ReplyComment reply = findById(replyId, true);
        if (reply == null) throw new NotExistsException("Reply target does not exists.");
        accessControlService.checkPermission(reply.comment.projectId,
                getResource(reply), OperationEnum.DELETE);
        // Deleting before recounting makes getCount exclude this reply: 4 replies before leaves
        // replyCount 3.
        delete(reply);
        Comment comment = null;
        Integer targetId = reply.targetId;
        if (targetId != null) {
            comment = commentService.findById(targetId);
            comment.replyCount = getCount(targetId);
            comment.threadUpdatedAt = new Timestamp(Calendar.getInstance().getTimeInMillis());
            commentService.update(comment);
        }
        // The DTO is built from the deleted entity, which still holds the comment and user read by
        // findById.
        return convert(reply);
    }

    private ReplyComment convert(ReplyCommentDto dto) {
    	// Copies same-named properties into a new entity; DTO-only fields such as userName are not
    	// stored.
    	return Beans.createAndCopy(ReplyComment.class, dto).execute();
    }

    private ReplyCommentDto convert(ReplyComment entity) {
        // Besides the copied fields, reads entity.comment and entity.user, so an entity without
        // them loaded fails here.
        ReplyCommentDto dto = Beans.createAndCopy(ReplyCommentDto.class, entity).execute();
        dto.setComment(entity.comment);
        dto.projectId = entity.comment.projectId;
        dto.judeFileId = entity.comment.judeFileId;
        dto.userName = entity.user.userName;
        return dto;
    }

    private ResourceEnum getResource(ReplyComment reply) {
        // Compares the current user's id with the reply's author.
        if (authUserDto.id.equals(reply.userId)) {
            return ResourceEnum.REPLY_COMMENT_SELF;
        }
        return ResourceEnum.REPLY_COMMENT_OTHER;
    }

    private int getCount(Integer commentId) {
        // Counts by loading every reply whose targetId matches and taking the list size.
        return findBy("targetId", commentId).size();
    }


    /**
     * @see com.fenralia.webpf.service.AbstractService#selectJoined()
     */
    @Override
    protected AutoSelect<ReplyComment> selectJoined() {
		// Inner joins mean a reply is returned only when its user, comment and the comment's
		// diagram, judeFile and project all exist.
		return select().
				innerJoin("user").
				innerJoin("comment").
				innerJoin("comment.diagram").
				innerJoin("comment.judeFile").
				innerJoin("comment.project");
	}

    
}
