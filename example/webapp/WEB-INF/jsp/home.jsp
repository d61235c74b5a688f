<%@ taglib uri="am-web" prefix="am-web" %><p id="home">home <%= request.getAttribute("tokenUriMethod") %> <am-web:message key="home.greeting"/></p>
