<%@ page contentType="text/html; charset=UTF-8" %><% response.setStatus(403); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>403 This file is not published.</title></head>
<body>
<h1>This file is not published.</h1>
</body>
</html>
