<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Publication metadata (spreadsheet)</h1>
<form method="post" action="${ctx}/action/publicationsMetadataReport">
<p><%@ include file="/WEB-INF/jspf/unitselect.jspf" %> <input type="submit" value="Spreadsheet"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
