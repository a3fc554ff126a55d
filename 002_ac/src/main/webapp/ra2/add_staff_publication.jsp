<%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ page import="uk.ac.welrolor.Item" %>
<h1>Add a publication to a staff member</h1>
<form method="post" action="${ctx}/action/addPublicationToStaff">
<input type="hidden" name="search" value="<c:out value="${search}"/>">
<table border="1">
<c:forEach var="item" items="${matchingItems}" varStatus="row">
<% Item item = (Item) pageContext.getAttribute("item"); %>
<c:set var="title"><%= item.getMetadataList().getValueAsString("title") %></c:set>
<tr><td><input type="radio" name="itemId" value="${item.id}"<c:if test="${row.first}"> checked</c:if>></td><td><c:out value="${title}"/></td></tr>
</c:forEach>
</table>
<p><%@ include file="/WEB-INF/jspf/staffpicker.jspf" %></p>
<p>Statement<br><textarea name="statement" rows="6" cols="60"></textarea></p>
<p><input type="submit" value="Add"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
