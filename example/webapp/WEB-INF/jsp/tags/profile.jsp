<%@ taglib uri="am-web" prefix="am-web" %><div id="profile">
<am-web:guard role="admin"><p id="admin">admin</p></am-web:guard>
<am-web:guard role="admin" rule="delete"><p id="delete">delete</p></am-web:guard>
<am-web:notGuard role="admin"><p id="notadmin">not admin</p></am-web:notGuard>
<am-web:notGuard rule="delete"><p id="nodelete">no delete</p></am-web:notGuard>
<p id="name"><am-web:profile username="true" var="p"/> <am-web:fn value="${p.name}" uppercase="true"/> <am-web:profile profiler="nobody" username="true"/></p>
</div>
