<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Help</h1>
<p>Logged in as <c:out value="${user.forename} ${user.surname}"/> (<c:out value="${user.permissionLevel}"/>).</p>
<ul>
<li>Staff members and their publications: pick a school or unit of assessment and a staff member, then tick
at most four publications for the RAE and order them.</li>
<li>Add a publication: choose its type, fill in its details and the staff member's statement, attach its files.</li>
<li>Reports: publications per staff member, totals per school, and a spreadsheet of all metadata.</li>
<li>Administration (administrators only): users, departments, units of assessment, research groups, staff
records and imports.</li>
</ul>
<p><a href="${ctx}/contact_us.jsp">Contact us</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
