<p id="page">page</p><jsp:include page="/app/home/index?response=box" flush="true"/>
