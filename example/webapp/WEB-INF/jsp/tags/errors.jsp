<%@ taglib uri="am-web" prefix="am-web" %><div id="errors">
<div id="name"><am-web:error zone="method" property="name" type="form" style="${cls}"/></div>
<div id="new"><am-web:error zone="method" mode="new"/></div>
<div id="flag"><am-web:error zone="method" property="name" flag="ok"/></div>
<div id="block"><am-web:errorBlock zone="method" property="age"><p>Correggi:</p></am-web:errorBlock></div>
<div id="none"><am-web:errorBlock zone="global"/></div>
</div>
