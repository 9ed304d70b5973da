/*
 * Converts a Diagram into the API's JSON shape: a string id, its name as title, and two absolute
 * links built from the URL of the request being served.
 */
package com.fenralia.webpf.action.api.v1.json;

import com.fenralia.webpf.entity.Diagram;

import javax.servlet.http.HttpServletRequest;

import org.seasar.struts.util.RequestUtil;

public class DiagramJson {

	public String id;
	public String title;
	public String url;
	public String embedUrl;

	public DiagramJson(Diagram diagram) {
		if (diagram == null) {
			throw new IllegalArgumentException("parameter must be non-null.");
		}
		
		this.id = String.valueOf(diagram.id);
		this.title = diagram.diagramName;
		
		String applicationUrl = getApplicationUrl();
		this.url = applicationUrl + "/#diagram=" + id;
		this.embedUrl = applicationUrl + "/embed/d/" + id + "/download";
	}

	private String getApplicationUrl() {
		HttpServletRequest request = RequestUtil.getRequest();
		StringBuffer sb = request.getRequestURL();
		int index = sb.indexOf(request.getRequestURI());
		return sb.substring(0, index) + request.getContextPath();
	}
}
