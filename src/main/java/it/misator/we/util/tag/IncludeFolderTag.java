package it.misator.we.util.tag;

import it.misator.utils.Converter;
import it.misator.utils.ExtendedMap;
import it.misator.utils.Settings;
import it.misator.we.servlet.handler.RequestHandler;
import it.misator.we.servlet.handler.ScreenHandler;
import it.misator.we.util.AdvancedUtility;
import it.misator.we.util.Utility;
import it.misator.we.util.WebClient;
import it.misator.we.util.screen.CurrentScreen;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.lang.StringUtils;

/**
 * JSP tag che consente di includere uno o più file all'interno di una pagina e propagare gli argomenti
 * a una specifica action da associare a ciascuna estenzione.
 */
public class IncludeFolderTag extends BodyTagSupport {

    /**
     * The lists below are filled by nested am-web:param tags while the body runs and are read in
     * doEndTag. Each holds single-entry maps, keyed by extension or, for queryStringParams, by
     * parameter name.
     */
    private String              folder         = null;
    private String              filter         = null;
    private String              wrapper        = null;
    private String              order          = null;
    private String              singleFile     = null;
    private String              source         = null;

    private List<Map<String, String>> arguments = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> methods;
    private List<Map<String, String>> httpMethods = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> queryStringParams;
    
    
    public IncludeFolderTag() {
      methods = new ArrayList<Map<String, String>>();
      queryStringParams= new ArrayList<Map<String, String>>();
    }
    

    protected void addMethodArg(Map<String, String> arg) {
        methods.add(arg);
    }
    

    protected void addHttpMethodArg(Map<String, String> arg) {
        httpMethods.add(arg);
    }
   
    protected void addQueryStringArg(Map<String, String> arg){
   	 queryStringParams.add(arg);
   }
   
    protected void addArg(Map<String, String> arg) {
        arguments.add(arg);
    }

    
    
  
    
    /**
     * The attribute fields are overwritten with their EL-evaluated values. source is not
     * evaluated, so it has to be given as a literal.
     */
    public int doStartTag() throws JspException {
        // valorizzo gli attributi risolvendo le espressioni EL
    	folder = TagUtil.evaluate("folder", folder, this, pageContext);
        filter = TagUtil.evaluate("filter", filter, this, pageContext);
        wrapper = TagUtil.evaluate("wrapper", wrapper, this, pageContext);
        order = TagUtil.evaluate("order", order, this, pageContext);
        singleFile = TagUtil.evaluate("singleFile", singleFile, this, pageContext);

        // A pooled instance keeps these lists between uses. Without clearing, parameters from an
        // earlier use would be applied again.
        if (arguments != null) { 
            arguments.clear(); 
        }

        if (methods != null) { 
            methods.clear(); 
        }
        
        if (httpMethods!= null){
        	httpMethods.clear();
        }
        
        if (queryStringParams!=null){
        	queryStringParams.clear();
        }
        
        // valuto il body per raccogliere i parametri dei tag annidati,
        // il processamento è da fare al termine del tag 
        return EVAL_BODY_BUFFERED;
    }
    
    /**
     * The body is evaluated once, only so that the nested param tags run. Any text it produced is
     * discarded.
     */
    public int doAfterBody() throws JspException {
        // pulisco il body content perchè questo tag non deve visualizzare nulla
        bodyContent.clearBody();
       
        // forzo la terminazione dell'elaborazione del TAG
        return SKIP_BODY;
    }
    
    /**
     * When source is not "request" (null included), the folder's files are processed in name
     * order. For each file the tag writes the optional wrapper, then the output of the action, the
     * HTTP call or a plain include, then the closing wrapper. With source "request" no folder is
     * read, and each action in methods runs once with its extension key ignored.
     */
    public int doEndTag() throws JspException {
       
        String realFolder = null;
    	File folderFile = null;
        String ext = null;
        String file = null;
        String path = null;
        
        if (!StringUtils.equalsIgnoreCase(source,"request")){
        	if (StringUtils.isNotBlank(folder)) {
        		ServletRequest request = pageContext.getRequest();
        		String ord = "asc";

        		// Any order other than "asc", ignoring case and including null, sorts descending.
        		if (!StringUtils.equalsIgnoreCase("asc", order)){
        			ord = "desc";
        		}

        		// Normalizes folder so that folder + file forms a context path: "news" becomes
        		// "/news/".
        		if (!StringUtils.startsWith(folder,"/")){
        			folder = "/" + folder;
        		}

        		if (!StringUtils.endsWith(folder, "/")){
        			folder = folder + "/";
        		}


        		//prendo il riferimento alla directory cercata
        		realFolder = pageContext.getServletContext().getRealPath(folder);

        		folderFile = new File(realFolder);

        		if ((folderFile != null) && (folderFile.exists())) {
        			path = folderFile.getPath();

        			String[] files = null;
        			if (StringUtils.isNotBlank(filter)) {
        				
        				// filter is a comma separated list of extensions without the dot, such as
        				// "jsp,xml".
        				FolderFilter folderFilter = new FolderFilter(filter.split(","));
        				files = folderFile.list(folderFilter);
        			} 
        			else {
        				files = folderFile.list();
        			}
        			if ("asc".equals(ord)){
        				Arrays.sort(files);
        			}
        			else {
        				Arrays.sort(files,Collections.reverseOrder());
        			}

        			int pos=0;
        			String httpMethod = null;
        			WebClient wc = null;

        			for (int i = 0; i < files.length; i++) {

        				file = files[i];

        				// A blank singleFile processes every listed file. Otherwise only the file
        				// whose name equals it exactly is processed.
        				if (!StringUtils.isNotBlank(singleFile) || (StringUtils.equals(file, singleFile))) {
        					// Here the extension is the text after the last dot: "a.b.xml" gives
        					// "xml". A name without a dot has none.
        					pos = file.lastIndexOf(".");
        					ext = null;
        					if (pos != -1) {
        						ext = file.substring(pos + 1);
        					}

        					try {
        						// se sono impostati degli attributi per il wrapper li stampo 
        						// a video prima della chiamata alla action
        						if (StringUtils.isNotBlank(wrapper)) {
        							pageContext.getOut().print(wrapper);
        						}

        						// Both lookups return the first registered map that contains ext,
        						// so the first param tag for an extension wins.
        						httpMethod = getHttpMethodByExtension(ext);
        						String method = getMethodByExtension(ext);

        						//Nel caso httpMethod sia vuoto ma method contenga un indirizzo (//)
        						//lo si tratta come una chiamata http.
        						if (StringUtils.isBlank(httpMethod)){
        							int posServerName = StringUtils.indexOf(method,"//");
        							if (posServerName!=-1){
        								httpMethod = method;
        								method     = null;
        							}
        						}

        						//recupero l'impostazione globale che mi dice se dovrò usare il https o meno
        						//negli includes... quando sono impostato per usare un solo protocollo
        						boolean forceHttpInWebClient = Converter.toBoolean(Settings.get("main.forceHttpInWebClient"), Boolean.FALSE);

        						if (forceHttpInWebClient && httpMethod!=null) {
        							httpMethod=httpMethod.replaceFirst("https://","http://");
        						} 

        						HttpServletRequest  req = (HttpServletRequest) pageContext.getRequest();
        						HttpServletResponse res = (HttpServletResponse) pageContext.getResponse();

        						// Set before every file so that included pages and actions can
        						// read the document root.
        						req.setAttribute("documentRootPath", pageContext.getServletContext().getRealPath("/"));

        						if (StringUtils.isBlank(method) && StringUtils.isBlank(httpMethod)) {

        							// The state is captured before the include and restored after
        							// it, so changes made by the included page do not reach the
        							// next file or the rest of the page.
        							ExtendedMap state =  Utility.getState(request);

        							pageContext.include(folder + file);

        							Utility.setState(request,state);
        						} 
        						else {
        							// The file's full path is passed as parameter "path". The
        							// parameter map is removed afterwards so the next file starts
        							// without it.
        							if (StringUtils.isNotBlank(method)) {
        								// salvo lo stato della pagina
        								Utility.saveState(request);

        								// passo come parametro il file corrente
        								Utility.addStringParameter(req, "path", path + "/" + file);

        								// The action writes to the response, not to the page's writer: the page
        								// text buffered so far (the wrapper too) is flushed first, as an include does.
        								if (!(pageContext.getOut() instanceof BodyContent)) {
        									pageContext.getOut().flush();
        								}

        								// richiamo la action
        								CurrentScreen currentScreen = new CurrentScreen();
        								RequestHandler.processRequest(currentScreen, method, req, res);
        								currentScreen.setBox(true);

        								ScreenHandler.setNextScreenAndGo(currentScreen, req, res);

        								// elimino i parametri passati per il file corrente
        								req.removeAttribute("internalParamsMap");                                            
        							}
        							else if (StringUtils.isNotBlank(httpMethod)) {
        								// path is appended first, then every query string
        								// parameter in registration order. The URL is fetched with
        								// GET, forwarding the session id and cookies of the
        								// current request, and no extra parameters are sent.
        								NameValuePair[] params = new NameValuePair[0];
        								StringBuffer sb = new StringBuffer(httpMethod);

        								AdvancedUtility.appendFirstParam(sb, "path", path + "/" + file);

        								String key = null;
        								String val = null;
        								Iterator<String> keyIterator = null;
        								
        								for (Map<String,String> parameter : this.queryStringParams) {
        									keyIterator = parameter.keySet().iterator();

        									while (keyIterator.hasNext()) {
        										key = keyIterator.next();
        										val = parameter.get(key);

        										AdvancedUtility.appendNextParam(sb, key, val);
        									}
        								}


        								String sessionId = req.getSession().getId();

        								wc = new WebClient();
        								wc.setSessionId(sessionId);
        								wc.addCookies(req.getCookies());
        								

        								// The response text is written into the page as it is.
        								String output = wc.call(sb.toString(), "GET", params);

        								// stampo a video l'url richiesto
        								pageContext.getOut().print(output);
        							}
        						}

        						// se sono impostati degli attributi per il wrapper lo chiudo xml
        						if (StringUtils.isNotBlank(wrapper)) {
        							// trovo il nome del tag xml da chiudere
        							// lavoro sull'xml di apertura evitando il primo carattere (<)
        							String tagName = wrapper.substring(1);

        							// The closing tag comes from the wrapper: "<div class=\"x\">"
        							// yields "</div>". Without a space the closing ">" or "/>" is
        							// dropped, so "<div>" yields "</div>" and "<item/>" "</item>".
        							pos = tagName.indexOf(" ");
        							
        							if (pos > -1) {
        								// se ho trovato l'attributo che delimita il nome del tag risetto la variabile con il nome del tag
        								tagName = tagName.substring(0, pos);
        							}
        							else {
        								// se non ho trovato l'attributo che delimita il nome del tag il tag non ha attributi
        								// (<div> oppure <item/>): cancello la chiusura (> o />) per ottenere il nome del tag
        								tagName = tagName.replaceFirst("/?>$", "");
        							}

        							//scrivo il TAG xml di chiusura
        							String closeWrapper = "</" + tagName + ">";

        							pageContext.getOut().print(closeWrapper);
        						}
        					} 
        					catch(ServletException se) {
        						// A failure on one file is only printed. The loop continues with
        						// the next file and the page goes on.
        						se.printStackTrace();
        					} 
        					catch(IOException ioe) {
        						ioe.printStackTrace();
        					}
        				}
        			}
        		}
        	}
        }
        else if (StringUtils.isNotBlank(source) && StringUtils.equalsIgnoreCase(source,"request")) {
        	// Only the methods list is used here. Extensions, httpMethods and query string
        	// parameters play no part.
        	HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
        	HttpServletResponse res = (HttpServletResponse)pageContext.getResponse();
        	
        	List<String> key = null;
        	String method = null;
        	CurrentScreen currentScreen = null;
        	
        	for (Map<String,String> arg : methods ) {
        		key = new ArrayList<String>(arg.keySet());
        		for (String singleKey : key) {
        			method = arg.get(singleKey);
        			
        			if (StringUtils.isNotBlank(method)) {
        				
        				currentScreen = new CurrentScreen();
        				RequestHandler.processRequest(currentScreen, method, req, res);
        				currentScreen.setBox(true);

        				try {
        					ScreenHandler.setNextScreenAndGo(currentScreen, req, res);
        					 
        				} 
        				catch(ServletException se) {
        					se.printStackTrace();
        				} 
        			}
        		}
        	}
        }
        // proseguo l'elaborazione del resto della pagina
        return EVAL_PAGE;
    }

    /**
     * Returns null when no registered map has an entry for ext.
     */
    private String getMethodByExtension(String ext) {
      String method = null;

      for (Map<String,String> arg : methods) {
        method = arg.get(ext);
        if (method!=null) {
          break;
        }
      }

      return method;
      }
  
    private String getHttpMethodByExtension(String ext) {
        String method = null;

        for (Map<String,String> arg : httpMethods) {
          method = arg.get(ext);
          if (method!=null) {
            break;
          }
        }

        return method;
    }
    
    public void release() {
        super.release();
        folder     = null;
        filter     = null;
        wrapper    = null;
        order      = null;
        arguments  = null;
        queryStringParams = null;
        methods    = null;
        httpMethods= null;
        singleFile = null;
        source = null;
    }
    
    /*
     * (non Java-doc)
     * @return The folder.
     */
    public String getFolder() {
        return folder;
    }


    /*
     * (non Java-doc)
     * @param folder The folder to set.
     */
    public void setFolder(String folder) {
        this.folder = folder;
    }


    /*
     * (non Java-doc)
     * @return The filter.
     */
    public String getFilter() {
        return filter;
    }


    /*
     * (non Java-doc)
     * @param filter The filter to set.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }


    /*
     * (non Java-doc)
     * @return The wrapper.
     */
    public String getWrapper() {
        return wrapper;
    }


    /*
     * (non Java-doc)
     * @param wrapper The wrapper to set.
     */
    public void setWrapper(String wrapper) {
        this.wrapper = wrapper;
    }

    /*
     * (non Java-doc)
     * @return The order.
     */
    public String getOrder() {
        return order;
    }
    
    /*
     * (non Java-doc)
     * @return The singleFile.
     */
    public String getSingleFile() {
        return singleFile;
    }

    /*
     * (non Java-doc)
     * @param order The order to set.
     */
    public void setOrder(String order) {
        this.order = order;
    }
    
    /*
     * (non Java-doc)
     * @param singleFile The singleFile to set.
     */
    public void setSingleFile(String singleFile) {
        this.singleFile = singleFile;
    }
    
    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }
    
    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Accepts names whose text after the first dot is in the list. "a.tar.gz" matches "tar.gz" but
     * not "gz", and a name without a dot is compared whole. Entries are used exactly as given, so
     * in "jsp, xml" the second entry keeps its leading space.
     */
    class FolderFilter implements FilenameFilter {

      private List<String>   extensions = new ArrayList<String>();
      
      public FolderFilter(String ext) {
        this(new String[]{ext});
      }
      
      public FolderFilter(String[] exts) {
        if (exts != null) {
          for (String ext : exts) {
            extensions.add(ext);
          }
        }
      }
        
      public boolean accept(File dir, String name) {
        boolean ok = false;
          
        if (StringUtils.isNotBlank(name)) {
          int extStart = name.indexOf(".");
          String ext = name.substring(extStart + 1);
            
          ok = extensions.contains(ext);
        }
          
        return ok;
      }       
    } 
}
