<!DOCTYPE html>
<html>
<head><title>Eclipse 3.0.2 build notes</title></head>
<body>
<h1>Build notes of R-3.0.2-200503110845</h1>
<ul>
<li><a href="buildnotes_platform.html">Platform</a></li>
</ul>
</body>
</html>
