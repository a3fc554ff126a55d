<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Departments</h1>
<table border="1">
<tr><th>Name</th><th>Description</th><th></th></tr>
<c:forEach var="dept" items="${depts}">
<tr><td><c:out value="${dept.name}"/></td><td><c:out value="${dept.description}"/></td>
<td><a href="${ctx}/action/viewDepartment?deptId=${dept.id}">Edit</a>
<c:if test="${dept.deletable}"><a href="${ctx}/action/removeDepartment?deptId=${dept.id}">Remove</a></c:if></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/action/viewDepartment">New department</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
