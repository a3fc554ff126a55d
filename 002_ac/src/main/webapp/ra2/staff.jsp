<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Staff members</h1>
<form method="get" action="${ctx}/action/searchDSpace">
<%@ include file="/WEB-INF/jspf/staffpicker.jspf" %>
<p>
<button type="submit">Publications</button>
<button type="submit" formaction="${ctx}/action/setupPublication">Add a publication</button>
<button type="submit" formaction="${ctx}/action/viewEsteem">Esteem</button>
</p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
