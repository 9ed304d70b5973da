<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="w" uri="/WEB-INF/webpf.tld" %>
<%@ page import="java.util.List, com.fenralia.webpf.entity.Diagram, com.fenralia.webpf.entity.JudeFile" %>
<%@ page import="static org.apache.commons.lang.StringEscapeUtils.escapeHtml" %>
<% JudeFile judeFile = (JudeFile) request.getAttribute("judeFile"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= escapeHtml(judeFile.judeFileName) %></title></head>
<body>
<h1><%= escapeHtml(judeFile.judeFileName) %></h1>
<p><a href="${w:trim('/embed/a/')}<%= judeFile.id %>/download">Download</a> - ${commentCount} comments</p>
<ul>
<% for (Diagram d : (List<Diagram>) request.getAttribute("diagrams")) { %>
<li><a href="${w:trim('/embed/d/')}<%= d.id %>"><%= escapeHtml(d.diagramName) %></a></li>
<% } %>
</ul>
</body>
</html>
