<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Publications of staff</h1>
<form method="post" action="${ctx}/action/publicationsReport">
<p><%@ include file="/WEB-INF/jspf/unitselect.jspf" %>
<select name="rae"><option value="rae">RAE publications</option><option value="all"<c:if test="${rae == 'all'}"> selected</c:if>>All publications</option></select>
<input type="submit" value="Show"> <input type="submit" name="Excel" value="Spreadsheet"></p>
</form>
<c:if test="${not empty staffMembers}"><%@ include file="/WEB-INF/jspf/staffitems.jspf" %></c:if>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
