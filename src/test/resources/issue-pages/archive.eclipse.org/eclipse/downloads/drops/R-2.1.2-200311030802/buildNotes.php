<!DOCTYPE html>
<html>
<head><title>Eclipse 2.1.2 build notes</title></head>
<body>
<h1>Build notes of R-2.1.2-200311030802</h1>
<ul>
<li><a href="buildnotes_platform.html">Platform</a></li>
<li><a href="buildnotes_jdt-core.html">JDT Core</a></li>
</ul>
</body>
</html>
