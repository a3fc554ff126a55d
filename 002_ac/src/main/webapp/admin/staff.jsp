<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Staff records</h1>
<form method="get" action="${ctx}/action/setupStaffMembers">
<p>Department <select name="departmentId"><option value="">--</option>
<c:forEach var="dept" items="${depts}"><option value="${dept.id}"<c:if test="${dept.id == deptId}"> selected</c:if>><c:out value="${dept.name}"/></option>
</c:forEach></select> <input type="submit" value="Show"></p>
</form>
<form method="get" action="${ctx}/action/setupStaffMembers">
<p>Unit of assessment <select name="uoaId"><option value="">--</option>
<c:forEach var="unit" items="${uoas}"><option value="${unit.id}"<c:if test="${unit.id == uoaId}"> selected</c:if>><c:out value="${unit.description}"/></option>
</c:forEach></select> <input type="submit" value="Show"></p>
</form>
<table border="1">
<tr><th>Staff No</th><th>Username</th><th>Name</th><th>Unit of assessment</th><th>RAE</th><th></th></tr>
<c:forEach var="member" items="${staff}">
<tr><td>${member.staffNo}</td><td><c:out value="${member.uun}"/></td><td><c:out value="${member.name}"/></td>
<td><c:out value="${member.uoa}"/></td><td><c:if test="${member.rae}">yes</c:if></td>
<td><a href="${ctx}/action/viewStaffMember?staffId=${member.id}">Edit</a>
<a href="${ctx}/action/staffMemberRAE?staffId=${member.id}"><c:choose><c:when test="${member.rae}">Take out of the RAE</c:when><c:otherwise>Put in the RAE</c:otherwise></c:choose></a></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/action/viewStaffMember">New staff member</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
