<!DOCTYPE html>
<html>
<head><title>Eclipse 3.0 build notes</title></head>
<body>
<h1>Build notes of R-3.0-200406251208</h1>
<ul>
<li><a href="buildnotes_platform.html">Platform</a></li>
<li><a href="buildnotes_jdt-core.html">JDT Core</a></li>
</ul>
</body>
</html>
