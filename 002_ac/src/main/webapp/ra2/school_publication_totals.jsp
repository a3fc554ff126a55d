<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Publication totals by school</h1>
<form method="post" action="${ctx}/action/schoolsReport">
<p><%@ include file="/WEB-INF/jspf/unitselect.jspf" %>
<input type="submit" value="Show"> <input type="submit" name="Excel" value="Spreadsheet"></p>
</form>
<c:if test="${not empty reportData}"><%@ include file="/WEB-INF/jspf/schooltotals.jspf" %></c:if>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
