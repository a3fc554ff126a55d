<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html>
<head><title>RAE</title></head>
<body>
<h1>Research Assessment Exercise</h1>
<c:choose>
<c:when test="${empty pageContext.request.remoteUser}">
<c:if test="${param.error == 'true'}"><p>The username or password is wrong.</p></c:if>
<form method="post" action="${ctx}/login">
<p>Username <input type="text" name="j_username"></p>
<p>Password <input type="password" name="j_password"></p>
<input type="hidden" name="j_uri" value="">
<p><input type="submit" value="Log in"></p>
</form>
<p><a href="${ctx}/contact_us.jsp">Contact us</a></p>
</c:when>
<c:otherwise>
<p>Logged in as <c:out value="${pageContext.request.remoteUser}"/> | <a href="${ctx}/logout">Log out</a> | <a href="${ctx}/action/help">Help</a></p>
<h2>Publications</h2>
<ul>
<li><a href="${ctx}/action/setupStaff">Staff members and their publications</a></li>
<li><a href="${ctx}/action/setupPublication">Add a publication</a></li>
<li><a href="${ctx}/action/setupFindPublication">Find a publication and add it to a staff member</a></li>
<li><a href="${ctx}/action/setupEsteem">Esteem</a></li>
</ul>
<h2>Reports</h2>
<ul>
<li><a href="${ctx}/action/setupStaffReports">Publications of staff</a></li>
<li><a href="${ctx}/action/setupSchoolsReport">Publication totals by school</a></li>
<li><a href="${ctx}/action/setupMetadataReports">Publication metadata (spreadsheet)</a></li>
</ul>
<h2>Administration</h2>
<ul>
<li><a href="${ctx}/action/setupUsers">Users</a></li>
<li><a href="${ctx}/action/setupDepartments">Departments</a></li>
<li><a href="${ctx}/action/setupUoas">Units of assessment</a></li>
<li><a href="${ctx}/action/setupResearchGroups">Research groups</a></li>
<li><a href="${ctx}/action/setupStaffMembers">Staff records</a></li>
<li><a href="${ctx}/action/viewImporter">Import departments, units, groups, users, staff</a></li>
<li><a href="${ctx}/action/viewSchoolImporter">Import staff and publications</a></li>
</ul>
</c:otherwise>
</c:choose>
</body>
</html>
