<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Import</h1>
<p>A .csv file (fields separated by |) or an XML file.</p>
<form method="post" action="${ctx}/action/addXmlFiles" enctype="multipart/form-data">
<p><select name="importtype">
<option>Departments</option><option>Units of Assessment</option><option>Research Groups</option><option>Users</option><option>Staff</option>
</select>
<input type="file" name="item"> <input type="submit" value="Import"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
