<%@ taglib uri="am-web" prefix="am-web" %><div id="folder">
<ul id="include"><am-web:folder folder="/WEB-INF/jsp/tags/folder" filter="html" order="desc" wrapper="<li class='f'>"/></ul>
<div id="method"><am-web:folder folder="/WEB-INF/jsp/tags/folder" wrapper="<p class='m'>"><am-web:param extension="html" method="/app/tags/file"/></am-web:folder></div>
<div id="http"><am-web:folder folder="/WEB-INF/jsp/tags/folder" singleFile="3.txt"><am-web:param extension="txt" httpMethod="${base}/app/tags/file"/><am-web:param name="response" value="json"/></am-web:folder></div>
<div id="plain"><am-web:folder folder="/WEB-INF/jsp/tags/folder" singleFile="3.txt" wrapper="<span>"/></div>
<div id="missing"><am-web:folder folder="/WEB-INF/jsp/tags/none"/></div>
</div>
