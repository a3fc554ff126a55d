<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Users</h1>
<form method="get" action="${ctx}/action/setupUsers">
<p>Department <select name="departmentId"><option value="">--</option>
<c:forEach var="dept" items="${depts}"><option value="${dept.id}"<c:if test="${dept.id == deptId}"> selected</c:if>><c:out value="${dept.name}"/></option>
</c:forEach></select> <input type="submit" value="Show"></p>
</form>
<form method="get" action="${ctx}/action/setupUsers">
<p>Unit of assessment <select name="uoaId"><option value="">--</option>
<c:forEach var="unit" items="${uoas}"><option value="${unit.id}"<c:if test="${unit.id == uoaId}"> selected</c:if>><c:out value="${unit.description}"/></option>
</c:forEach></select> <input type="submit" value="Show"></p>
</form>
<c:set var="filter" value="departmentId=${deptId}&uoaId=${uoaId}"/>
<table border="1">
<tr><th>Username</th><th>Name</th><th>Permissions</th><th>Unit</th><th></th></tr>
<c:forEach var="u" items="${users}">
<tr><td><c:out value="${u.uun}"/></td><td><c:out value="${u.forename} ${u.surname}"/></td>
<td><c:out value="${u.permissionLevel}"/></td><td><c:out value="${u.permissionType}"/></td>
<td><a href="${ctx}/action/viewUser?editUserId=${u.id}&${filter}">Edit</a>
<a href="${ctx}/action/setupPassword?editUserId=${u.id}">Password</a>
<a href="${ctx}/action/removeUser?editUserId=${u.id}">Remove</a></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/action/viewUser?${filter}">New user</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
