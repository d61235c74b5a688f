<%@ taglib uri="am-web" prefix="am-web" %><div id="rss">
<am-web:rssFeed var="inline"><rss version="2.0"><channel><title>Inline</title><link>http://127.0.0.1/</link><description>d</description><item><title>Only</title><link>http://127.0.0.1/only</link></item></channel></rss></am-web:rssFeed>
<p id="inline"><am-web:fn value="${inline.title}"/> <am-web:fn value="${inline.items}"/></p>
<am-web:rssFeed var="remote" url="${base}/tags/feed.xml"/>
<am-web:rssSort channel="${remote}" var="sorted" order="desc"/>
<am-web:rssSort channel="${nothing}" var="none"/>
<% if (request.getParameter("bad") != null) { %><am-web:rssFeed var="bad" url="${base}/css/svc.css"/><% } %>
<p id="sorted"><am-web:fn value="${remote.title}"/>: <am-web:fn value="${sorted[0].title}"/> <am-web:fn value="${sorted[1].title}"/> <am-web:fn value="${sorted[2].title}"/> <%= request.getAttribute("none") %></p>
</div>
