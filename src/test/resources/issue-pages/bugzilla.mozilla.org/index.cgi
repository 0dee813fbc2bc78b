<!DOCTYPE html>
<html>
<head><title>Bugzilla Main Page</title></head>
<body>
<form name="login" action="index.cgi" method="POST">
  <input type="email" name="Bugzilla_login" id="Bugzilla_login" size="20">
  <input type="password" name="Bugzilla_password" id="Bugzilla_password" size="20">
  <input type="checkbox" name="Bugzilla_remember" value="on" checked>
  <input type="hidden" name="Bugzilla_login_token" value="1355000000-a1b2c3">
  <input type="submit" name="GoAheadAndLogIn" value="Log in">
</form>
<form action="buglist.cgi" method="get"><input type="text" name="quicksearch"></form>
</body>
</html>
