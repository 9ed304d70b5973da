/*
 * Serves comment create, edit, delete and list requests and answers each with an XML body in
 * UTF-8. Each action sets the content type before opening the writer, reads the form, calls the
 * comment service, and writes the resulting DTO or list through XMLUtil; any exception is logged
 * and passed to ResponseUtil.handleError. add and list find the target diagram from the form's
 * project id, file name and diagram model id through the file and diagram services. edit and
 * delete look the comment up by its id alone.
 */
package com.fenralia.webpf.action;

import com.fenralia.webpf.dto.AuthUserDto;
import com.fenralia.webpf.dto.CommentDto;
import com.fenralia.webpf.entity.Comment;
import com.fenralia.webpf.entity.Diagram;
import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.exception.NotProjectMemberException;
import com.fenralia.webpf.form.CommentForm;
import com.fenralia.webpf.service.AuthenticationService;
import com.fenralia.webpf.service.CommentService;
import com.fenralia.webpf.service.DiagramService;
import com.fenralia.webpf.service.JudeFileService;
import com.fenralia.webpf.service.UserService;
import com.fenralia.webpf.util.ResponseUtil;
import com.fenralia.webpf.util.XMLUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.log.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class CommentAction {
  private final Logger logger = Logger.getLogger(CommentAction.class);
  
  /**
   * Used both in the response content type and as the request character encoding, so form text and
   * XML output share one charset.
   */
  private static final String ENCODING = "UTF-8";
  
  @Resource
  protected HttpServletRequest request;
  
  @Resource
  protected HttpServletResponse response;
  
  @Resource
  protected AuthenticationService authenticationService;
  
  @Resource
  protected JudeFileService judeFileService;
  
  @Resource
  protected DiagramService diagramService;
  
  @Resource
  protected CommentService commentService;
  
  @Resource
  protected UserService userService;
  
  @ActionForm
  @Resource
  protected CommentForm commentForm;
  
  @Resource
  protected AuthUserDto authUserDto;
  
  /**
   * <p>
   * コメント追加処理。
   * </p>
   * 
   * @return XML形式の追加したコメントを返却
   */
  @Execute(validator = false)
  public String add() {
    // The content type, with its charset, is set before getWriter is called, because the writer's
    // encoding is fixed once it is obtained.
    this.response.setContentType("application/xml; charset=" + ENCODING);
    
    try {
      request.setCharacterEncoding(ENCODING);
      PrintWriter out = this.response.getWriter();
      
      // The new comment is built from the form plus the logged-in user's id; if no matching
      // diagram is found, diagramId stays unset and the DTO still goes to the service.
      CommentDto dto = this.createComment();
      
      // The XML is written from the DTO that the service returns, not from the one built from the
      // form.
      dto = commentService.write(dto);
      
      XMLUtil.writeComment(out, dto);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      ResponseUtil.handleError(e);
    }
    
    return null;
  }
  
  /**
   * <p>
   * コメント編集処理。
   * </p>
   * 
   * @return XML形式の編集したコメントを返却
   */
  @Execute(validator = false)
  public String edit() {
    this.response.setContentType("application/xml; charset=" + ENCODING);
    
    try {
      request.setCharacterEncoding(ENCODING);
      PrintWriter out = this.response.getWriter();
      
      // A missing id becomes NotExistsException, which the first catch logs at info level rather
      // than at error level.
      CommentDto dto = commentService.getById(commentForm.id);
      if (dto == null) {
        throw new NotExistsException("Comment not found.[id=" + commentForm.id + "]");
      }
      // Only text, position and color are taken from the form; the id, user and diagram keep their
      // stored values.
      this.setFormValues(dto);
      
      dto = commentService.edit(dto);
      
      XMLUtil.writeComment(out, dto);
    } catch (NotExistsException e) {
      logger.info(e.getMessage(), e);
      ResponseUtil.handleError(e);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      ResponseUtil.handleError(e);
    }
    
    return null;
  }
  
  /**
   * <p>
   * コメント削除処理。
   * </p>
   * 
   * @return XML形式の削除したコメントを返却
   */
  @Execute(validator = false)
  public String delete() {
    this.response.setContentType("application/xml; charset=" + ENCODING);
    
    try {
      request.setCharacterEncoding(ENCODING);
      PrintWriter out = this.response.getWriter();
      
      // Uses the same existence check as edit, so erase is only called for an id that getById
      // found.
      CommentDto dto = commentService.getById(commentForm.id);
      if (dto == null) {
        throw new NotExistsException("Comment not found.[id=" + commentForm.id + "]");
      }
      
      // The XML written is the DTO returned by erase, not the one fetched above.
      dto = commentService.erase(commentForm.id);
      
      XMLUtil.writeComment(out, dto);
    } catch (NotExistsException e) {
      logger.info(e.getMessage(), e);
      ResponseUtil.handleError(e);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      ResponseUtil.handleError(e);
    }
    
    return null;
  }
  
  /**
   * <p>
   * コメント一覧を返します
   * </p>
   * 
   * @return XML形式のコメント一覧を返却
   */
  @Execute(validator = false)
  public String list() {
    this.response.setContentType("application/xml; charset=" + ENCODING);
    
    try {
      request.setCharacterEncoding(ENCODING);
      PrintWriter out = this.response.getWriter();
      
      // When no diagram matches the form, this is an empty list, and an empty comment list is
      // written instead of an error.
      List<Comment> comments = this.getComments();
      
      XMLUtil.writeComments(out, this.convert(comments));
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      ResponseUtil.handleError(e);
    }
    
    return null;
  }
  
  /**
   * Copies each entity's properties into a new CommentDto with Beans.createAndCopy, then sets
   * projectId from the comment's related JudeFile, so every comment must have a non-null judeFile.
   * The order of the input is kept.
   */
  private List<CommentDto> convert(List<Comment> comments) {
    List<CommentDto> dtos = new ArrayList<CommentDto>();
    
    for (Comment comment : comments) {
      CommentDto dto =
          Beans.createAndCopy(CommentDto.class, comment).execute();
      dto.projectId = comment.judeFile.projectId;
      dtos.add(dto);
    }
    
    return dtos;
  }
  
  private CommentDto createComment() throws NotProjectMemberException {
    CommentDto dto = new CommentDto();
    dto.id = this.commentForm.id;
    dto.text = this.commentForm.text;
    // x and y are unboxed with longValue, so a missing coordinate raises NullPointerException,
    // which the caller reports through handleError.
    dto.positionX = this.commentForm.x.longValue();
    dto.positionY = this.commentForm.y.longValue();
    dto.color = this.commentForm.color;
    dto.userId = authUserDto.id;
    
    Diagram diagram = this.getDiagram();
    if (diagram != null) {
      dto.diagramId = diagram.id;
    }
    
    return dto;
  }
  
  private void setFormValues(CommentDto dto) {
    dto.text = this.commentForm.text;
    dto.positionX = this.commentForm.x.longValue();
    dto.positionY = this.commentForm.y.longValue();
    dto.color = this.commentForm.color;
  }
  
  /**
   * Finds the JudeFile by project id and file name, then the diagram by that file's id and the
   * form's diagram model id; returns null when either lookup finds nothing.
   */
  private Diagram getDiagram() throws NotProjectMemberException {
    Diagram diagram = null;
    
    JudeFile judeFile = judeFileService.getByProjectIdAndName(
        this.commentForm.pid, this.commentForm.jname);
    if (judeFile != null) {
      diagram = diagramService.findByJudeFileIdAndModelId(judeFile.id, this.commentForm.dmid);
    }
    
    return diagram;
  }
  
  private List<Comment> getComments() throws NotProjectMemberException {
    List<Comment> comments = new ArrayList<Comment>();
    
    Diagram diagram = this.getDiagram();
    if (diagram != null) {
      comments = commentService.findByDiagramId(diagram.id);
    }
    
    return comments;
  }
  
}
