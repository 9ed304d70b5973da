<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="w" uri="/WEB-INF/webpf.tld" %>
<!DOCTYPE html>
<html lang="${empty lang ? 'en' : lang}">
<head><meta charset="UTF-8"><title>Import projects from CSV</title></head>
<body>
<h1>Import projects from CSV</h1>
<form method="post" enctype="multipart/form-data" action="${w:trim('/jsimport/importProject')}">
<input type="file" name="formFile">
<input type="hidden" name="lang" value="${lang}">
<input type="submit" value="Upload">
</form>
</body>
</html>
