<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Import staff and publications</h1>
<form method="post" action="${ctx}/action/addSchoolFiles" enctype="multipart/form-data">
<p>Delimiter <input type="text" name="delimiter" value="|" size="2"></p>
<p>Staff and publications in one file <input type="file" name="staffandpubsfile"></p>
<p>or staff <input type="file" name="stafffile"> and publications <input type="file" name="pubfile"></p>
<p><input type="submit" value="Import"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
