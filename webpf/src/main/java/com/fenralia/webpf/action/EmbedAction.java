/*
 * Serves published astah files and diagrams by the numeric id in the URL. Each one can be shown as
 * a page (asta.jsp or diagram.jsp) filled through the form, or downloaded through the base class's
 * action. Each action parses the id, loads the file, and for d/ paths the diagram, with
 * JdbcManager, and refuses access when the owning file is not published. Page actions map bad ids
 * and lookup failures to the 404 page and unpublished files to 403; download actions log and
 * return null in those cases.
 */
package com.fenralia.webpf.action;

import com.fenralia.webpf.entity.Comment;
import com.fenralia.webpf.entity.Diagram;
import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.form.EmbedForm;

import java.io.File;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.io.FilenameUtils;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class EmbedAction extends DirectAccessActionBase {
  
  @ActionForm
  @Resource
  protected EmbedForm embedForm;
  
  @Execute(validator = false, urlPattern = "a/{url}")
  public String showAstahFile() {
    Integer judeFileId;
    try {
      // A non-numeric url segment, e.g. "abc", ends here with the 404 page before any query runs.
      judeFileId = Integer.parseInt(embedForm.url);
    } catch (NumberFormatException e) {
      logger.warn(e.getMessage(), e);
      return "/error/404.jsp";
    }
    JudeFile judeFile;
    List<Diagram> diagrams;
    try {
      judeFile = getJudeFileById(judeFileId);
      // judeFile is non-null here, because getJudeFileById throws instead of returning null.
      if (!judeFile.published) {
        return "/error/403.jsp";
      }
      diagrams = getDiagramsByJudeFileId(judeFileId);
      embedForm.judeFile = judeFile;
      embedForm.diagrams = diagrams;
      // Counts comments across the whole file, unlike showDiagram, which counts only the comments
      // of one diagram.
      embedForm.commentCount = countComments("judeFileId", judeFile.id);
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
      return "/error/404.jsp";
    }

    return "asta.jsp";
  }

  @Execute(validator = false, urlPattern = "a/{url}/download")
  public String downloadAstaFile() {
    Integer judeFileId;
    try {
      judeFileId = Integer.parseInt(embedForm.url);
    } catch (NumberFormatException e) {
      logger.warn(e.getMessage(), e);
      return null;
    }
    try {
      JudeFile judeFile = getJudeFileById(judeFileId);
      if (!judeFile.published) {
        logger.warn("astah file not published");
        return null;
      }
      // The stored file is named by its database id plus the original name's extension, e.g. id 12
      // and "model.asta" give "12.asta", inside the project id's folder.
      String file = judeFile.id + "."
          + FilenameUtils.getExtension(judeFile.judeFileName);
      return action(judeFile.projectId + File.separator + file);
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
      return null;
    }
  }
  
  @SuppressWarnings("unchecked")
  private JudeFile getJudeFileById(Integer id) {
    if (id == null) {
      throw new IllegalArgumentException();
    }
    JudeFile judeFile =
        jdbcManager.from(JudeFile.class).id(id).getSingleResult();
    if (judeFile == null) {
      throw new NotExistsException("jude file does not exists.");
    }
    return judeFile;
  }

  @SuppressWarnings("unchecked")
  private List<Diagram> getDiagramsByJudeFileId(Integer judeFileId) {
    if (judeFileId == null) {
      throw new IllegalArgumentException();
    }
    List<Diagram> diagrams =
        jdbcManager.from(Diagram.class).where(
            new SimpleWhere().eq("judeFileId", judeFileId)).getResultList();
    // Only a null result counts as missing; an empty list is returned as it is.
    if (diagrams == null) {
      throw new NotExistsException("diagram does not exists.");
    }
    return diagrams;
  }
  
  @SuppressWarnings("unchecked")
  private Diagram getDiagramById(Integer id) {
    if (id == null) {
      throw new IllegalArgumentException();
    }
    Diagram diagram =
        jdbcManager.from(Diagram.class).id(id).getSingleResult();
    if (diagram == null) {
      throw new NotExistsException("jude file does not exists.");
    }
    return diagram;
  }
  
  @Execute(validator = false, urlPattern = "d/{url}")
  public String showDiagram() {
    Integer diagramId;
    try {
      diagramId = Integer.parseInt(embedForm.url);
    } catch (NumberFormatException e) {
      logger.warn(e.getMessage(), e);
      return "/error/404.jsp";
    }
    try {
      Diagram diagram = getDiagramById(diagramId);
      JudeFile judeFile = getJudeFileById(diagram.judeFileId);
      if (!judeFile.published) {
        return "/error/403.jsp";
      }
      embedForm.diagram = diagram;
      embedForm.commentCount = countComments("diagramId", diagram.id);
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
      return "/error/404.jsp";
    }
    return "diagram.jsp";
  }
  
  @Execute(validator = false, urlPattern = "d/{url}/download")
  public String downloadDiagram() {
    Integer diagramId;
    try {
      diagramId = Integer.parseInt(embedForm.url);
    } catch (NumberFormatException e) {
      logger.warn(e.getMessage(), e);
      return null;
    }
    try {
      Diagram diagram = getDiagramById(diagramId);
      JudeFile judeFile = getJudeFileById(diagram.judeFileId);
      if (!judeFile.published) {
        logger.warn("diagram not published");
        return null;
      }
      // The download path is the diagram's uri plus ".swf", resolved by action against the
      // projects directory.
      return action(diagram.uri + ".swf");
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
      return null;
    }
  }
  
  /**
   * Counts by loading all matching Comment rows and taking the list size; a null value returns 0
   * without a query.
   */
  private int countComments(String key, Object value) {
    if (value == null) {
      return 0;
    }
    return jdbcManager.from(Comment.class).where(
        new SimpleWhere().eq(key, value)).getResultList().size();
  }

}
