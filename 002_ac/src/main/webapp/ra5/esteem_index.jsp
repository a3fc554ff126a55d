<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Esteem</h1>
<form method="get" action="${ctx}/action/viewEsteem">
<%@ include file="/WEB-INF/jspf/staffpicker.jspf" %>
<input type="submit" value="Show">
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
