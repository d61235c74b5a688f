<%@ taglib uri="am-web" prefix="am-web" %><html>
<head><title><am-web:template key="title"/></title></head>
<body>
<h1><am-web:message key="site.title"/></h1>
<p id="started"><%= application.getAttribute("example.started") %></p>
<am-web:choose><am-web:when screen="errore"><p id="errore">errore</p></am-web:when></am-web:choose>
<% if (request.getAttribute("err_code") != null) { %><p id="err"><am-web:message key="${err_code}"/></p><% } %>
<am-web:error zone="message"/><am-web:error zone="success"/>
<am-web:template key="content"/>
</body>
</html>
