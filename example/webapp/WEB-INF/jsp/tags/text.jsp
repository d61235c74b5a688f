<%@ taglib uri="am-web" prefix="am-web" %><div id="text">
<p id="replace"><am-web:fn value="${text}" replace="o" with="0" uppercase="true" trim="true"/></p>
<p id="truncate"><am-web:fn value="hello wonderful world" truncate="12" hellip="true"/></p>
<p id="linkable"><am-web:fn value="hello world" truncate="7" hellip="true" linkable="true"/></p>
<p id="strip"><am-web:fn value="${html}" stripHtml="true"/></p>
<p id="capitalize"><am-web:fn value="mario ROSSI" capitalize="true" capitalizeSeparator=" "/></p>
<p id="urlencode"><am-web:fn value="a b&c" urlencode="true"/></p>
<p id="clean"><am-web:clean regex="[0-9]" replacement="#">room 101</am-web:clean></p>
<p id="out"><am-web:out bean="person" value="colors" separator=" | "/> <am-web:out value="q"/></p>
<am-web:set bean="person" property="colors" var="cols"/><p id="set"><am-web:out value="cols" separator="+"/></p>
<p id="outs"><am-web:out value="none"/>|<am-web:out value="word"/></p>
<p id="compare"><am-web:compare type="text" left="a" right="c"/> <am-web:compare type="date" left="02/01/2020" right="01/01/2020"/> <am-web:compare type="text" left="a"/></p>
<am-web:date var="plus" date="28/02/2020" operator="+"><am-web:dateArg key="numeric" value="2"/></am-web:date>
<am-web:date var="days" date="10/03/2020" operator="-"><am-web:dateArg key="date" value="01/03/2020"/></am-web:date>
<am-web:date var="minus" date="10/03/2020" operator="-"><am-web:dateArg key="numeric" value="1"/></am-web:date>
<p id="date"><am-web:fn value="${plus}"/> <am-web:fn value="${days}"/> <am-web:fn value="${minus}"/></p>
<am-web:date var="dst" date="30/03/2020" operator="-"><am-web:dateArg key="date" value="28/03/2020"/></am-web:date><p id="dst"><am-web:fn value="${dst}"/></p>
</div>
