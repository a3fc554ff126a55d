<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><c:choose><c:when test="${empty staffMember}">New staff member</c:when><c:otherwise>Staff member <c:out value="${staffMember.name}"/></c:otherwise></c:choose></h1>
<form method="post" action="${ctx}/action/editStaffMember">
<input type="hidden" name="staffMemberId" id="staffMemberId" value="${staffMember.id}">
<table>
<tr><td>Staff No</td><td><input type="text" name="staffNo" value="<c:out value="${empty staffMember ? param.staffNo : staffMember.staffNo}"/>"></td></tr>
<tr><td>Username</td><td><input type="text" name="uun" value="<c:out value="${empty staffMember ? param.uun : staffMember.uun}"/>"></td></tr>
<tr><td>Initials</td><td><input type="text" name="forename" value="<c:out value="${empty staffMember ? param.forename : staffMember.forename}"/>"></td></tr>
<tr><td>Surname</td><td><input type="text" name="surname" value="<c:out value="${empty staffMember ? param.surname : staffMember.surname}"/>"></td></tr>
<tr><td>Birth Year</td><td><input type="text" name="birthyear" value="<c:out value="${empty staffMember ? param.birthyear : staffMember.birthyear}"/>"></td></tr>
<c:set var="gender">${empty staffMember ? param.gender : staffMember.gender}</c:set>
<tr><td>Gender</td><td><input type="radio" name="gender" value="M"<c:if test="${gender == 'M'}"> checked</c:if>> M
<input type="radio" name="gender" value="F"<c:if test="${gender == 'F'}"> checked</c:if>> F</td></tr>
<tr><td>Department</td><td><select name="deptId" id="deptId" onchange="loadUoas()"><option value="">--</option>
<c:forEach var="dept" items="${departments}"><option value="${dept.id}"<c:forEach var="id" items="${staffMember.departmentIds}"><c:if test="${id == dept.id}"> selected</c:if></c:forEach>><c:out value="${dept.name}"/></option>
</c:forEach></select></td></tr>
<tr><td>Unit of assessment</td><td><select name="uoaId" id="uoaId" onchange="loadGroups()"></select></td></tr>
<tr><td>Research group</td><td><select name="researchId" id="researchId"></select></td></tr>
</table>
<p><input type="submit" value="Save"></p>
</form>
<script type="text/javascript">
// Fill a select from the XML of getUoaForDepartment or getResearchForUoa (record tag, text tag).
function fill(select, url, record, text, then) {
  var r = new XMLHttpRequest();
  r.open('GET', url + '&staffId=' + document.getElementById('staffMemberId').value, true);
  r.onload = function () {
    var s = document.getElementById(select);
    s.innerHTML = '<option value="">--</option>';
    var list = r.responseXML ? r.responseXML.getElementsByTagName(record) : [];
    for (var i = 0; i < list.length; i++) {
      var get = function (tag) { var e = list[i].getElementsByTagName(tag)[0]; return e && e.firstChild ? e.firstChild.nodeValue : ''; };
      var o = new Option(get(text), get('id'));
      o.selected = get('selected') == 'true';
      s.options[s.options.length] = o;
    }
    if (then) { then(); }
  };
  r.send(null);
}
function loadUoas() {
  fill('uoaId', '${ctx}/action/getUoaForDepartment?deptId=' + document.getElementById('deptId').value, 'uoa', 'description', loadGroups);
}
function loadGroups() {
  fill('researchId', '${ctx}/action/getResearchForUoa?uoaId=' + document.getElementById('uoaId').value, 'research', 'name', null);
}
loadUoas();
</script>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
