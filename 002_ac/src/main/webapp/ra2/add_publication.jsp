<%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Add a publication</h1>
<form method="post" action="${ctx}/action/addPublication" enctype="multipart/form-data">
<c:choose>
<c:when test="${not empty staff}"><p>Staff member: <c:out value="${staff.name}"/>
<input type="hidden" name="staffId" value="${staff.id}"></p></c:when>
<c:otherwise><p><%@ include file="/WEB-INF/jspf/staffpicker.jspf" %></p></c:otherwise>
</c:choose>
<p>Publication type
<select name="publicationType" id="publicationType" onchange="loadTypes(this.value)">
<option value="">--</option>
<c:forEach var="type" items="${publicationTypes}">
<option value="${type.id}"<c:if test="${type.id == pubType.id}"> selected</c:if>><c:out value="${type.name}"/></option>
</c:forEach>
</select></p>
<table id="metadata"></table>
<p>Statement<br><textarea name="statement" rows="6" cols="60"></textarea></p>
<p>Files <input type="file" name="item1"> <input type="file" name="item2"> <input type="file" name="item3"></p>
<p><input type="submit" value="Add"></p>
</form>
<script type="text/javascript">
// One input metadata_<id> for each metadata type of the chosen publication type (* = mandatory).
function loadTypes(value) {
  var table = document.getElementById('metadata');
  table.innerHTML = '';
  if (value == '') { return; }
  var r = new XMLHttpRequest();
  r.open('GET', '${ctx}/action/getPublicationTypes?itemId=undefined&publicationType=' + value, true);
  r.onload = function () {
    var list = r.responseXML ? r.responseXML.getElementsByTagName('metadata') : [];
    for (var i = 0; i < list.length; i++) {
      var m = list[i];
      var text = function (tag) { var e = m.getElementsByTagName(tag)[0]; return e && e.firstChild ? e.firstChild.nodeValue : ''; };
      var row = table.insertRow(-1);
      row.insertCell(0).appendChild(document.createTextNode(text('name') + (text('mandatory') == 'true' ? ' *' : '')));
      var input = document.createElement('input');
      input.type = 'text';
      input.name = 'metadata_' + text('id');
      input.size = 60;
      row.insertCell(1).appendChild(input);
    }
  };
  r.send(null);
}
var chosen = document.getElementById('publicationType').value;
if (chosen != '') { loadTypes(chosen); }
</script>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
