<%@ page contentType="text/html; charset=UTF-8" %><% response.setStatus(404); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>404 Not found.</title></head>
<body>
<h1>Not found.</h1>
</body>
</html>
