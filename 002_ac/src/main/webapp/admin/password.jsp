<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Password of <c:out value="${userItem.uun}"/></h1>
<form method="post" action="${ctx}/action/changePassword">
<input type="hidden" name="editUserId" value="${userItem.id}">
<p>Password <input type="password" name="password"></p>
<p>Confirm Password <input type="password" name="confirmPassword"></p>
<p><input type="submit" value="Change"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
