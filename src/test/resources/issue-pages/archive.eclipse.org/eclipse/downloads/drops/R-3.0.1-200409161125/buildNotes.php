<!DOCTYPE html>
<html>
<head><title>Eclipse 3.0.1 build notes</title></head>
<body>
<h1>Build notes of R-3.0.1-200409161125</h1>
<ul>
<li><a href="buildnotes_platform.html">Platform</a></li>
</ul>
</body>
</html>
