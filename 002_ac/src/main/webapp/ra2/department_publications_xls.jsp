<%@ page contentType="application/vnd.ms-excel; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<%@ include file="/WEB-INF/jspf/staffitems.jspf" %>
</body></html>
