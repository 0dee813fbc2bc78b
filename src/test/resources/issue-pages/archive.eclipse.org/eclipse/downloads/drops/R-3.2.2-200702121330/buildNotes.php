<!DOCTYPE html>
<html>
<head><title>Eclipse 3.2.2 build notes</title></head>
<body>
<h1>Build notes of R-3.2.2-200702121330</h1>
<ul>
<li><a href="buildnotes_platform.html">Platform</a></li>
</ul>
</body>
</html>
