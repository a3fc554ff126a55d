<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Find a publication</h1>
<form method="post" action="${ctx}/action/findPublication">
<p>Title contains <input type="text" name="search" value="<c:out value="${search}"/>"> <input type="submit" value="Find"></p>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
