<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Files of the publication</h1>
<table border="1">
<c:forEach var="file" items="${item.files}">
<tr><td><a href="${ctx}/action/downloadFile?fileId=${file.id}"><c:out value="${file.fileDisplayName}"/></a></td>
<td><c:out value="${file.mimetype}"/></td>
<td><a href="${ctx}/action/deleteFile?itemId=${item.id}&fileId=${file.id}&staffId=${staff.id}">Delete</a></td></tr>
</c:forEach>
</table>
<form method="post" action="${ctx}/action/addFiles" enctype="multipart/form-data">
<input type="hidden" name="itemId" value="${item.id}">
<input type="hidden" name="staffId" value="${staff.id}">
<p><input type="file" name="item1"> <input type="file" name="item2"> <input type="submit" value="Upload"></p>
</form>
<p><a href="${ctx}/action/viewMetadata?staffId=${staff.id}&itemId=${item.id}">Back to the publication</a></p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
