<%@ taglib uri="am-web" prefix="am-web" %><div class="box"><am-web:template key="content"/></div>
