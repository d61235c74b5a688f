<%@ taglib uri="am-web" prefix="am-web" %><div id="basic">
<am-web:choose><am-web:when screen="tags" option="form"><p>form</p></am-web:when><am-web:when screen="tags" option="basic"><p id="when">basic</p></am-web:when></am-web:choose>
<p id="arg"><am-web:message key="tags.hello"><am-web:arg value="${who}"/><am-web:arg value="3"/></am-web:message></p>
<p id="args"><am-web:message key="tags.hello" args='<%= new Object[] {"Bea", 2} %>'/></p>
<p id="body"><am-web:message key="tags.none">testo del body</am-web:message></p>
<p id="prefix"><am-web:message key="saved" prefix="tags"/></p>
<am-web:property key="main.language" var="lang"/><am-web:property key="tags.none" var="dflt">it</am-web:property>
<p id="property"><%= request.getAttribute("lang") %> <%= request.getAttribute("dflt") %></p>
</div>
