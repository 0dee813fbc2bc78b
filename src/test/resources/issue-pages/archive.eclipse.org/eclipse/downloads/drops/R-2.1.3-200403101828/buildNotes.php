<!DOCTYPE html>
<html>
<head><title>Eclipse 2.1.3 build notes</title></head>
<body>
<h1>Build notes of R-2.1.3-200403101828</h1>
<ul>
<li><a href="buildnotes_platform.html">Platform</a></li>
</ul>
</body>
</html>
