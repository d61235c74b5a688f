package it.misator.we.util;

/** Interfaccia di static key. */
public interface WebKeys {

	/**
	 * Fields of an interface are implicit compile-time constants, so their text is copied into
	 * every class that reads them. After changing a value, recompile all users or they keep the
	 * old text.
	 */
	public final static String JAVASCRIPTS = "javascripts";

	/***************************/
	/** FILE DI PROPERTIES */
	/***************************/
	public final static String APP_PARAMETER = "amweb_"; // prefisso di tutti i parametri
	// inseriti nell'application (e cioè accessibili da tutto il contesto dell'applicazione)
	// - dei metodi delle classi Controller
	// - dei metodi statici utilizzati nelle stringhe dei template

	public final static String MAIN_PROPERTIES = "main";
	public final static String ROOTWEBAPP = "rootWebApp"; // contiene la root dell'applicazione web
	public final static String DEFAULT_ROOTWEBAPP = "/";

	/***************************/
	/** LINGUA */
	/***************************/
	public final static String LANGUAGE = "language"; // lingua dell'applicazione; metodi della LanguageEP
	public final static String DEFAULT = "default"; // lingua dell'applicazione; metodi della LanguageEP
	public final static String DEFAULT_LOCALE = "default_locale"; // lingua dell'applicazione; metodi della LanguageEP
	public final static String LOCALE = "locale"; // lingua dell'applicazione; metodi della LanguageEP

	/***************************/
	/** MESSAGGI */
	/***************************/
	public final static String MESSAGES = "messages"; // chiave per resourceBundle presenti sotto la directory MESSAGES_FOLDER
	/**
	 * Same text as MESSAGES, but the two are separate constants, so changing one does not change
	 * the other.
	 */
	public final static String MESSAGES_FOLDER = "messages"; // folder all'interno del quale sono conservati i resourceBundle con nomiti MESSAGES_*.properties
	/**
	 * Keys built on APP_PARAMETER share the "amweb_" prefix, so this one is
	 * "amweb_resourceBundle". Changing the prefix renames every such key at once.
	 */
	public final static String RESOURCEBUNDLE = APP_PARAMETER + "resourceBundle";
	public final static String ERRORMESSAGES = APP_PARAMETER + "errorMessages";
	public final static String SUCCESSMESSAGES = APP_PARAMETER + "successMessages";

	/***************************/
	/** NOMI STANDARD */
	/***************************/
	public final static String CONTROLLER = "Controller";
	public final static String BEAN = "Bean";
	public final static String SESSIONBEAN = "SessionBean";
	public final static String SERVICE = "app";

	/*******************************************/
	/** RELATIVE A CONTROLLER DEFINITIONS */
	/*******************************************/
	public final static String CONTROLLER_DEFINITIONS = "controllerdefinitions.xml";
	/**
	 * This matches the package prefix of this code. basePackage below is a key name, not a
	 * package.
	 */
	public final static String PACKAGE_BASE = "it.misator.we";
	public final static String basePackage = "basePackage";
	public final static String PACKAGE_BEAN = "bean";
	public final static String PACKAGE_CONTROLLER = "controller";
	public final static String PACKAGE_SESSION = "session";

	/*****************************/
	/** RELATIVE AGLI SCOPE */
	/*****************************/
	public final static String REQUEST = "request";
	/**
	 * Same text as PACKAGE_SESSION. A rename aimed at the scope must not touch the package name,
	 * and the reverse.
	 */
	public final static String SESSION = "session";

	/*****************************/
	/** RELATIVE AI SEGNALI */
	/*****************************/
	public final static String GLOBAL_ERROR = "GLOBAL_ERROR";
	public final static String ACTION = "action";
	public final static String TODO = "todo";
	public final static String RICARICA = "ricarica";
	public final static String VAR_ROOT = "dirRoot";
	public final static String VAR_CONFIG = "config";

	public final static String ERROR_SCREEN_BOX = "box_errore";

	public final static String ERROR_SCREEN = "errore";

	/**
	 * These codes are strings, so they match only as text, never as numbers.
	 */
	public final static String ERROR = "99";
	public final static String UNDEFINED_SCREEN = "98";
	/**
	 * TEMPLATE_SCREEN, sKeyTemplate and SCREEN_VARIABLE_TEMPLATE all hold "template", so a lookup
	 * by any of them reaches the same entry.
	 */
	public final static String TEMPLATE_SCREEN = "template";
	/**
	 * This is "amweb_CURRENT_SCREEN". It carries the prefix, so it belongs to the application-wide
	 * key set.
	 */
	public final static String CURRENT_SCREEN = APP_PARAMETER + "CURRENT_SCREEN";
	public final static String SCREEN_KEY = APP_PARAMETER + "SCREEN_KEY";
	public final static String PROFILE = "profile";
	/**
	 * This is "amweb_profile", while PROFILE is the bare "profile". The two are different keys.
	 */
	public final static String SESSION_PROFILE = APP_PARAMETER + "profile";
	public final static String PROFILE_HANDLER_BASIC = "basic";
	public final static String PROFILE_HANDLER = "profileHandler";
	/**
	 * This is "amweb_profileHandler", which is kept apart from the bare PROFILE_HANDLER key.
	 */
	public final static String APP_PROFILE_HANDLER = APP_PARAMETER + "profileHandler";
	public final static String SESSION_TOKEN = "sessionToken";

	// Inserisco per passare dalla Pagina corrente al "controller" tramite un ajax 
	public final static String NO_SCREEN = "no_screen";

	/*****************************/
	/** SCREEN */
	/*****************************/

	public final static String sKeyHMScreen = APP_PARAMETER + "HMScreen";
	public final static String SCREEN_PARAMETERS_MAP = APP_PARAMETER + "screenParametersMap";

	public final static String sKeyTemplate = "template";
	public final static String sKeyHtmlInclude = "content";
	public final static String sKeyTitle = "title";

	/*****************************************/
	/** SELETTORI */
	/*****************************************/
	public final static String SELECTOR_NONE = "";

	/*************************/
	/** ALTRE COSTANTI */
	/*************************/
	public final static String HTTP_REQUEST_RESOLVER = "HttpRequestResolver";

	/**************************************************************/
	/** COSTANTI RELATIVE AI FILE XML DELLE VALIDAZIONI */
	/**************************************************************/
	// rule
	public final static String VALIDATION_RULE_NODE = "rule"; // nodo della regola di validazione
	public final static String VALIDATION_RULE_FIELD = "field";
	/**
	 * The XML attribute is "kind", while the constant is named TYPE. Keep the attribute text, not
	 * the constant name, in line with the XML files.
	 */
	public final static String VALIDATION_RULE_TYPE = "kind";
	public final static String VALIDATION_RULE_EMPTY = "empty";
	public final static String VALIDATION_RULE_TRIM = "trim";
	public final static String VALIDATION_RULE_ERROR = "error";
	public final static String VALIDATION_RULE_ERROR_ARG = "errorArg";
	public final static String VALIDATION_RULE_ERROR_ARGS = "errorArgs";
	public final static String VALIDATION_RULE_DATA_ARGS = "dataArgs";
	public final static String VALIDATION_RULE_DATA_ARG = "dataArg";
	public final static String VALIDATION_RULE_ARGS = "args";
	public final static String VALIDATION_RULE_ARG = "arg";
	public final static String VALIDATION_ARG_NAME = "name";
	public final static String VALIDATION_ARG_TYPE = "type";
	public final static String VALIDATION_ARG_VALUE = "value";

	// conditions
	public final static String VALIDATION_CONDITIONS = "conditions"; // elenco delle condizioni di validazione
	public final static String VALIDATION_CONDITION = "condition"; // nodo della condizione di validazione
	/**
	 * This attribute belongs on the "conditions" node, not on a single "condition".
	 */
	public final static String VALIDATION_CONDITION_VALIDATE_ON = "validateOn"; // attributo posto sotto il nodo "conditions"
	public final static String VALIDATION_CONDITION_REMOVE = "remove";
	public final static String VALIDATION_CONDITION_OPERATOR = "operator";
	public final static String VALIDATION_CONDITION_STRING = "conditionString";
	public final static String VALIDATION_CONDITION_FIELD = "conditionField";
	public final static String VALIDATION_REMOVE_CURRENT = "removeCurrent";
	public final static String CONDITIONSTRING_OPOR = "OR";
	public final static String CONDITIONSTRING_OPAND = "AND";
	public final static String CONDITIONSTRING_SEPEQUAL = "=";
	public final static String CONDITIONSTRING_SEPREMOVE = "--";
	public final static String CONDITIONSTRING_SEPNAME = "..";

	// ATTRIBUTI della forma amweb_attributo_nomeAttributo sono disponibili in
	// request, in session e in application
	// per cui devono essere trattati in modo speciale (non possono essere considerati alla stessa stregua degli altri)
	public final static String PREFISSO_ATTRIBUTO = "attributo_";

	/***************************************************************/
	/** COSTANTI RELATIVE AGLI STATI DEGLI ERROR */
	/***************************************************************/
	public final static int CONTROLLER_STATE_SKIP_NONE = 0; // valore di default
	/**
	 * Each skip state has its own negative value and SKIP_NONE is zero. Any new state needs a
	 * value not already used here.
	 */
	public final static int CONTROLLER_STATE_SKIP_END = -1; // salta la fase finale
	public final static int CONTROLLER_STATE_SKIP_METHOD = -2; // salta la fase del metodo (salta tutto : validazioni e metodo)
	public final static int CONTROLLER_STATE_SKIP_METHOD_END = -3; // salta la fase finale relativa all'elaborazione del metodo (salta solo la parte che elabora il metodo)
	public final static int CONTROLLER_STATE_SKIP_BEGIN = -4; // salta tutta la fase iniziale
	public final static int CONTROLLER_STATE_SKIP_BEGIN_END = -5; // salta la parte finale della fase iniziale
	public final static int CONTROLLER_STATE_SKIP_BEGIN_METHOD = -6; // salta la parte iniziale del metodo (caricamento parametri)
	public final static int CONTROLLER_STATE_SKIP_BEGIN_METHOD_END = -7; // salta la parte di pulizia del validation al termine del metodo

	/***************************/
	/** ALTRE COSTANTI */
	/***************************/
	public final static String CODIFICA_UTF8 = "UTF-8";

	/***************************************************************/
	/** COSTANTI RELATIVE ALLE ZONE DEGLI ERROR */
	/***************************************************************/
	public final static String ERROR_ZONE_GLOBAL = "global";
	public final static String ERROR_ZONE_INFO = "info";
	public final static String ERROR_ZONE_MESSAGE = "message";
	public final static String ERROR_ZONE_METHOD = "method";
	public final static String ERROR_ZONE_SUCCESS = "success";
	public final static String ERROR_ZONE_VALIDATION = "validation";
	public final static String ERROR_ZONE_WARNING = "warning";

	/***************************/
	/** COSTANTI RELATIVE AI TOKEN */
	/***************************/
	public final static String ATTRIBUTE_TOKEN_URI = "tokenUri";
	public final static String ATTRIBUTE_TOKEN_URI_METHOD = "tokenUriMethod";
	public final static String ATTRIBUTE_TOKEN_URI_CONTROLLER = "tokenUriController";
	public final static String ATTRIBUTE_TOKEN_URI_PACKAGE = "tokenUriPackage";

	/***************************/
	/** COSTANTI RELATIVE ALLA FRAMEWORK (UTILIZZATE NELLE ViewFilter) */
	/***************************/
	public final static String ATTRIBUTE_FRAMEWORK_STATE = "framework_state"; // rimane in request; in particolare, viene conservato il valore del messaggio inviato dal ViewFilter allo ScreenHandler
	public final static String ATTRIBUTE_IS_AJAX = "isAjax"; // permette di distinguere una request ajax da una normale

	/*************************************************/
	/** COSTANTI RELATIVE AL SET DI this.varSubstitution e this.templateStandard */
	/*************************************************/

	public final static String TEMPLATE_STANDARD = "standard";
	public final static String SCREEN_VARIABLE_TEMPLATE = "template";

	/**************************************************/
	/** COSTANTI RELATIVE ALLA RISPOSTA IN FORMATO JSON */
	/**************************************************/
	public final static String VALUE_RESPONSE_JSON = "json"; // valore che, preso da un parametro nella request, identifica la situazione in cui si desidera
	// avere una risposta in formato JSON; questo valore viene collocato dalla ControllerEP nell'application con la chiave PARAM_RESPONSE

	public final static String ATTRIBUTE_OUTPUT_JSON = "jout";
	public final static String PARAM_RESPONSE = "response";
	public final static String PARAM_NOW = "now";

	/****************************************/
	/** COSTANTI RELATIVE AI COOKIE */
	/****************************************/
	public final static String COOKIE_PARAMS = "recoveredParam";
	/**
	 * "JSESSIONID" is the standard servlet session cookie name. Editing this constant does not
	 * rename the cookie the container sends.
	 */
	public final static String COOKIE_SESSION_NAME = "JSESSIONID";

	/****************************************/
	/** COSTANTI RELATIVE AL FRAMEWORK */
	/****************************************/
	public final static String FORMAT_DATE = "dd/MM/yyyy";
	public final static String ATTRIBUTE_INTERNAL_PARAMS_MAP = "internalParamsMap";

	/**
	 * The counter is stored under this key, which has no APP_PARAMETER prefix.
	 */
	public final static String APPLICATION_SESSIONCOUNTER = "sessionCounter";

	/****************************************/
	/** COSTANTI RELATIVE AI PATTERN PER LE VALIDAZIONI */
	/****************************************/
	public final static String NUMERIC = "numeric";
	public final static String DATE = "date";
	public final static String PATTERN = "pattern";

	/****************************************/
	/** COSTANTI RELATIVE AI NAVIGATOR */
	/****************************************/
	public final static String USER_AGENT_WEB_CLIENT = "WebClient";
	/**
	 * This is the standard HTTP header name. Header lookups through the Servlet API ignore case.
	 */
	public final static String HEADER_USER_AGENT = "User-Agent";

	public final static String INVALID_SESSION_TOKEN = "invalidSessionToken";

	/****************************************/
	/** COSTANTI PER MIME TYPE */
	/****************************************/
	public final static String MIME_TYPE_APPLICATION_JSON = "application/json"; //$NON-NLS-1$
}
