/*
 * Serves read-only JSON about published file records. index lists every published file as id/title
 * pairs sorted by name, and find returns one published file with its diagrams. Both methods query
 * through the injected JdbcManager and build a LinkedHashMap so keys keep their insertion order in
 * the output. They encode it with JSONIC, write it straight to the response with ResponseUtil, and
 * return null so no view is forwarded. find takes its id from the form, which is filled from the
 * URL path.
 */
package com.fenralia.webpf.action.api.v1;

import com.fenralia.webpf.action.api.v1.json.DiagramJson;
import com.fenralia.webpf.action.api.v1.json.JudeFileJson;
import com.fenralia.webpf.entity.Diagram;
import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.form.AstahfilesForm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.arnx.jsonic.JSON;

import org.seasar.extension.jdbc.JdbcManager;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.S2Container;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

public class AstahfilesAction {
	
	protected static final String ENCODING = "UTF-8";

	@Resource
	protected JdbcManager jdbcManager;
	
	@Resource
	protected S2Container container;
	
	@Resource
	protected HttpServletRequest request;
	
	@Resource
	protected HttpServletResponse response;

	@ActionForm
	@Resource
	protected AstahfilesForm astahfilesForm;
	
	@Execute(validator = false)
	public String index() {
		// Only rows with published set to true are returned, ordered by judeFileName; an empty
		// table gives an empty list, and the response becomes {"astahfiles":[]}.
		List<JudeFile> judeFiles = jdbcManager.from(JudeFile.class)
			.where(new SimpleWhere()
						.eq("published", Boolean.TRUE))
			.orderBy("judeFileName")
        	.getResultList();

        Map<String, Object>result = new LinkedHashMap<String, Object>();
        {
        	List<Object> astahfiles = new ArrayList<Object>();
        	for (JudeFile judeFile : judeFiles) {
                astahfiles.add(new JudeFileJson(judeFile.id, judeFile.judeFileName));
        	}
            result.put("astahfiles", astahfiles);
        }
		String responseText = JSON.encode(result);
		
		ResponseUtil.write(responseText, "application/json");
		return null;
	}

	@Execute(validator = false, urlPattern="{id}")
	public String find() {
		Integer id = null;
		try {
			// A non-numeric or absent id makes parseInt throw NumberFormatException (this includes
			// a null string), and the client gets an empty JSON object {} instead of an error.
			id = Integer.parseInt(astahfilesForm.id);
		} catch (NumberFormatException e) {
			String responseText = JSON.encode(new Object());
			
			ResponseUtil.write(responseText, "application/json");
			return null;
		}
		
		// A row that exists but is unpublished is filtered out like a missing one, so
		// getSingleResult yields null and the client receives {} in both cases.
		JudeFile judeFile = jdbcManager.from(JudeFile.class)
			.id(id)
			.where(new SimpleWhere()
						.eq("published", Boolean.TRUE))
        	.getSingleResult();

        if (judeFile == null) {
			String responseText = JSON.encode(new Object());
			
			ResponseUtil.write(responseText, "application/json");
			return null;
        }
		
		// Diagrams are fetched only after the publication check has passed, and they are sorted by
		// uri.
		List<Diagram> diagrams = jdbcManager.from(Diagram.class)
			.where(new SimpleWhere()
						.eq("judeFileId", id))
			.orderBy("uri")
        	.getResultList();

		List<Object> dl = new ArrayList<Object>();
    	for (Diagram diagram : diagrams) {
    		dl.add(new DiagramJson(diagram));
    	}

    	Map<String, Object>result = new LinkedHashMap<String, Object>();
        // The id is sent as a string, so 7 becomes "7", matching the string ids produced by
        // DiagramJson.
        result.put("id", String.valueOf(judeFile.id));
        result.put("title", judeFile.judeFileName);
        result.put("diagrams", dl);
        
		String responseText = JSON.encode(result);
		
		ResponseUtil.write(responseText, "application/json");
		return null;
	}
}
