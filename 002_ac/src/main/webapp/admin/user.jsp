<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><c:choose><c:when test="${empty userItem}">New user</c:when><c:otherwise>User <c:out value="${userItem.uun}"/></c:otherwise></c:choose></h1>
<form method="post" action="${ctx}/action/editUser">
<input type="hidden" name="editUserId" value="${userItem.id}">
<input type="hidden" name="departmentId" value="<c:out value="${departmentId}"/>">
<input type="hidden" name="uoaId" value="<c:out value="${uoaId}"/>">
<table>
<tr><td>Staff No</td><td><input type="text" name="staffNo" value="<c:out value="${empty userItem ? param.staffNo : userItem.staffNo}"/>"></td></tr>
<tr><td>Username</td><td><input type="text" name="uun" value="<c:out value="${empty userItem ? param.uun : userItem.uun}"/>"></td></tr>
<tr><td>Forename</td><td><input type="text" name="forename" value="<c:out value="${empty userItem ? param.forename : userItem.forename}"/>"></td></tr>
<tr><td>Surname</td><td><input type="text" name="surname" value="<c:out value="${empty userItem ? param.surname : userItem.surname}"/>"></td></tr>
<tr><td>Level</td><td><input type="radio" name="level" value="power"<c:if test="${userItem.powerUser}"> checked</c:if>> Power
<input type="radio" name="level" value="read"<c:if test="${not userItem.powerUser}"> checked</c:if>> Read only</td></tr>
<tr><td>Administrator</td><td><input type="checkbox" name="admin" value="admin"<c:if test="${userItem.adminUser}"> checked</c:if>></td></tr>
<tr><td>Department</td><td><select name="userDeptId"><option value="">--</option>
<c:forEach var="dept" items="${departments}"><option value="${dept.id}"<c:if test="${dept.id == userItem.departmentId}"> selected</c:if>><c:out value="${dept.name}"/></option>
</c:forEach></select></td></tr>
<tr><td>or unit of assessment</td><td><select name="userUoaId"><option value="">--</option>
<c:forEach var="unit" items="${uoas}"><option value="${unit.id}"<c:if test="${unit.id == userItem.uoaId}"> selected</c:if>><c:out value="${unit.description}"/></option>
</c:forEach></select></td></tr>
<c:choose>
<c:when test="${empty userItem}">
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><td>Confirm Password</td><td><input type="password" name="confirmPassword"></td></tr>
</c:when>
<c:otherwise><input type="hidden" name="password" value=""><input type="hidden" name="confirmPassword" value=""></c:otherwise>
</c:choose>
</table>
<p><input type="submit" value="Save"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
