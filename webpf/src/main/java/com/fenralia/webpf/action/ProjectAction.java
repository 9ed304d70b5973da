package com.fenralia.webpf.action;

import com.fenralia.webpf.dto.AuthUserDto;
import com.fenralia.webpf.entity.Project;
import com.fenralia.webpf.exception.PermissionException;
import com.fenralia.webpf.service.AuthenticationService;
import com.fenralia.webpf.service.ProjectService;
import com.fenralia.webpf.util.AuthenticationUtil;
import com.fenralia.webpf.util.ResponseUtil;
import com.fenralia.webpf.util.XMLUtil;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.seasar.framework.log.Logger;
import org.seasar.struts.annotation.Execute;

/**
 * Action for projects.
 * 
 */
public class ProjectAction {

    /**
     * A logger.
     */
    private final Logger logger = Logger.getLogger(ProjectAction.class);

    /**
     * Encoding to read request data.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * HTTP request.
     */
    @Resource
    protected HttpServletRequest request;

    /**
     * HTTP response.
     */
    @Resource
    protected HttpServletResponse response;

    /**
     * Authentication service.
     */
    @Resource
    protected AuthenticationService authenticationService;

    /**
     * Project services.
     */
    @Resource
    protected ProjectService projectService;
    
    /**
     * An authenticated user.
     */
    @Resource
    protected AuthUserDto authUserDto;


    /**
     * Get the list of projects.
     * 
     * @return null, the response is written directly
     */
    @Execute(validator = false)
    public String list() {
        // Set before getWriter is called, since a charset set afterwards would not apply to the
        // writer.
        response.setContentType("application/xml; charset=UTF-8");
        try {
            // Must precede any read of request parameters to take effect.
            request.setCharacterEncoding(ENCODING);
            List<Project> projects = getProjects();
            XMLUtil.writeProjects(response.getWriter(), projects);            
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            ResponseUtil.handleError(e);
        }
        // Returning null means no forward; the XML already written is the whole response.
        return null;
    }

    /**
     * Returns the authenticated user's projects.
     * @return projects
     * @throws PermissionException if the user has 
     * no permission to get the project.
     */
    private List<Project> getProjects() throws PermissionException {
        List<Project> projects = null;
        // Admins get every project; other users only those found by their member id.
        if (AuthenticationUtil.isAdmin(authUserDto)) {
            projects = projectService.getAll();
        } else {
            projects = projectService.findByMemberId(authUserDto.id);
        }
        return projects;
    }
}
