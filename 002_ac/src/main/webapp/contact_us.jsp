<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html>
<head><title>RAE</title></head>
<body>
<p><a href="${ctx}/index.jsp">Home</a></p>
<h1>Contact us</h1>
<c:if test="${error == 'true'}"><p>Please fill in every field.</p></c:if>
<form method="post" action="${ctx}/sendFeedback">
<p>Name <input type="text" name="name" value="<c:out value="${param.name}"/>"></p>
<p>Email address <input type="text" name="emailaddress" value="<c:out value="${param.emailaddress}"/>"></p>
<p>Institution <input type="text" name="institution" value="<c:out value="${param.institution}"/>"></p>
<p>Feedback<br><textarea name="feedback" rows="6" cols="60"><c:out value="${param.feedback}"/></textarea></p>
<p><input type="submit" value="Send"></p>
</form>
</body>
</html>
