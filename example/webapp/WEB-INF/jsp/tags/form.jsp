<%@ taglib uri="am-web" prefix="am-web" %><%@ taglib tagdir="/WEB-INF/tags" prefix="t" %><div id="form">
<am-web:a href="/app/tags/basic?who=Ada Byron&amp;n=1" titleKey="tags.link" escapeHTML="true" attributes="id='link'">link</am-web:a>
<am-web:a attributes="id='nohref'">no href</am-web:a>
<am-web:img src="/img/logo.png" altKey="tags.logo"/>
<am-web:image src="/img/go.png?v=a b" titleKey="tags.send"/>
<am-web:form action="/app/tags/form" bean="person" attributes="method='get'">
<am-web:select property="colors" multiple="true"><t:option value="red"/><t:option value="green"/><t:option value="blue"/></am-web:select>
<am-web:select name="size"><t:option value="S"/><t:option value="M"/></am-web:select>
<am-web:submit valueKey="tags.send"/>
</am-web:form>
<am-web:form action="/app/tags/form" bean="other"><am-web:select property="colors" multiple="true"><t:option value="red"/><t:option value="green"/></am-web:select></am-web:form>
<am-web:select bean="person" property="colors" attributes="id='p'"><t:option value="red"/></am-web:select><am-web:select bean="nobody" property="colors" attributes="id='n'"><t:option value="red"/></am-web:select>
</div>
