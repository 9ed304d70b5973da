<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="w" uri="/WEB-INF/webpf.tld" %>
<%@ page import="com.fenralia.webpf.entity.Diagram" %>
<%@ page import="static org.apache.commons.lang.StringEscapeUtils.escapeHtml" %>
<% Diagram diagram = (Diagram) request.getAttribute("diagram"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= escapeHtml(diagram.diagramName) %></title></head>
<body>
<h1><%= escapeHtml(diagram.diagramName) %></h1>
<object type="application/x-shockwave-flash" data="${w:trim('/embed/d/')}<%= diagram.id %>/download"></object>
<p>${commentCount} comments</p>
</body>
</html>
