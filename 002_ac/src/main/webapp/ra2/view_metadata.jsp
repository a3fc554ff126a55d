<%@ include file="/WEB-INF/jspf/header.jspf" %>
<c:set var="i" value="staffId=${staff.id}&itemId=${item.id}"/>
<h1>Publication details</h1>
<p>Staff member: <c:out value="${staff.name}"/>. Type: <c:out value="${item.publicationType.name}"/>.
<c:if test="${item.ir}">In the repository.</c:if></p>
<table border="1">
<c:forEach var="metadata" items="${item.metadataList}">
<tr><td><c:out value="${metadata.type.displayName}"/></td><td><c:out value="${metadata.value}"/></td></tr>
</c:forEach>
</table>
<p>Statement: <c:out value="${staffItem.statement}"/></p>
<h2>Files</h2>
<ul>
<c:forEach var="file" items="${item.files}"><li><a href="${ctx}/action/downloadFile?fileId=${file.id}"><c:out value="${file.fileDisplayName}"/></a></li>
</c:forEach></ul>
<p>
<a href="${ctx}/action/viewMetadata?${i}&action=Edit">Edit</a> |
<a href="${ctx}/action/setupFiles?${i}">Files</a> |
<a href="${ctx}/action/downloadFile?${i}">Download all files</a> |
<a href="${ctx}/action/validateMetadata?${i}">Validate against the catalogues</a> |
<a href="${ctx}/action/addItemToDSpace?${i}">Deposit in the repository</a> |
<a href="${ctx}/action/getItemDSpaceHandle?${i}">Repository handle</a> |
<a href="${ctx}/action/searchDSpace?staffId=${staff.id}">Publications of this staff member</a>
</p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
