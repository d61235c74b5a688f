<%@ taglib uri="am-web" prefix="am-web" %><form id="contact" method="post" action="/app/form/send">
<p><label>Nome <input name="name"></label> <span id="name-error"><am-web:error zone="validation" property="name"/></span></p>
<p><label>E-mail <input name="email"></label> <span id="email-error"><am-web:error zone="validation" property="email"/></span></p>
<p><label>CAP <input name="cap"></label> <select name="province"><option>MI</option><option>RM</option></select> <span id="cap-error"><am-web:error zone="validation" property="cap"/></span></p>
<p><input type="submit" value="Invia"></p>
</form>
