/*
 * Serves JSON for diagrams whose owning file is published: index lists them all sorted by uri, and
 * find returns one by id. Each query inner-joins the judeFile relation, so diagrams of unpublished
 * files never appear. Each diagram is converted by DiagramJson, which reads the current request to
 * build its links, so conversion must happen while the request is being served.
 */
package com.fenralia.webpf.action.api.v1;

import com.fenralia.webpf.action.api.v1.json.DiagramJson;
import com.fenralia.webpf.entity.Diagram;
import com.fenralia.webpf.form.DiagramsForm;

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

public class DiagramsAction {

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
	protected DiagramsForm diagramsForm;

	@Execute(validator = false)
	public String index() {

		// The inner join also drops any diagram with no matching file row.
		List<Diagram> diagrams = jdbcManager.from(Diagram.class)
			.innerJoin("judeFile")
			.where(new SimpleWhere()
						.eq("judeFile.published", Boolean.TRUE))
			.orderBy("uri")
        	.getResultList();

		List<Object> dl = new ArrayList<Object>();
    	for (Diagram diagram : diagrams) {
    		dl.add(new DiagramJson(diagram));
    	}

    	Map<String, Object>result = new LinkedHashMap<String, Object>();
        result.put("diagrams", dl);

		String responseText = JSON.encode(result);
		
		ResponseUtil.write(responseText, "application/json");
		return null;
	}

	@Execute(validator = false, urlPattern="{id}")
	public String find() {
		Integer id = null;
		try {
			// For a non-numeric or absent id the response is {}.
			id = Integer.parseInt(diagramsForm.id);
		} catch (NumberFormatException e) {
			String responseText = JSON.encode(new Object());
			
			ResponseUtil.write(responseText, "application/json");
			return null;
		}
		
		// The result is null when the id doesn't exist or its file is unpublished; the ternary
		// below then substitutes an empty object, so the client sees {} in either case.
		Diagram diagram = jdbcManager.from(Diagram.class)
			.innerJoin("judeFile")
			.where(new SimpleWhere()
						.eq("judeFile.published", Boolean.TRUE))
			.id(id)
        	.getSingleResult();

		Object o = (diagram != null)? new DiagramJson(diagram): new Object();
		
		String responseText = JSON.encode(o);
		
		ResponseUtil.write(responseText, "application/json");
		return null;
	}
}
