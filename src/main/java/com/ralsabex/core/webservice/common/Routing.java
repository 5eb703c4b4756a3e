/*
 * Maps symbolic route keys to URL path templates and turns a key into a typed Route object.
 * Templates live in small maps split by access (public or authenticated), by family (GED, CYBBLE,
 * external) and by payload kind (simple call, JSON, file), and these are merged into combined maps
 * for lookup. The caller-aware getRoute first checks that the caller holds a token for
 * authenticated keys, then fills the session path and adds an Auth-Token parameter. The private
 * getRoute then substitutes the remaining placeholders from the parameter map and picks the Route
 * subclass from whichever family map holds the key. Static fields initialise in declaration order,
 * so each merged map must be declared after every map it copies.
 */
package com.ralsabex.core.webservice.common;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.interfaces.ISessionPath;
import com.mashape.unirest.http.utils.URLParamEncoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Routing {

    /**
     * Each constant is a route key. The same string is looked up in the maps below and appears in
     * RoutingException messages, so a new key resolves only once it is also placed in at least one
     * family map.
     */
    public static final String HELLO = "HELLO";
    public static final String AUTH = "AUTH";
    public static final String GET_PROFILES_LIST = "GET_PROFILES_LIST";
    public static final String AUTH_WITH_PROFILE = "AUTH_WITH_PROFILE";

    public static final String AGENT = "AGENT";

    public static final String POST_FILE = "POST_FILE";
    public static final String CYBBLE_POST_FILE = "CYBBLE_POST_FILE";
    public static final String CYBBLE_POST_FILE_WITH_NOTEPAPER = "CYBBLE_POST_FILE_WITH_NOTEPAPER";
    public static final String CYBBLE_POST_FILE_WITH_VIRTUAL_PRINT_WORKFLOW = "CYBBLE_POST_FILE_WITH_VIRTUAL_PRINT_WORKFLOW";
    public static final String CYBBLE_POST_FILE_TO_COMPANY = "CYBBLE_POST_FILE_TO_COMPANY";
    public static final String CYBBLE_POST_FILE_CONFIDENTIAL_TO_USER = "CYBBLE_POST_FILE_CONFIDENTIAL_TO_USER";
    public static final String CYBBLE_POST_FILE_TO_MAILEVA = "CYBBLE_POST_FILE_TO_MAILEVA";
    public static final String CYBBLE_PATCH_FILE_TO_USER = "CYBBLE_PATCH_FILE_TO_USER";

    public static final String FOLDER = "FOLDER";
    public static final String GET_FOLDERS_ALLOWED_BY_PARENT_ID = "GET_FOLDERS_ALLOWED_BY_PARENT_ID";
    public static final String GET_FOLDERS_ALLOWED_BY_PARENT_ID_V2 = "GET_FOLDERS_ALLOWED_BY_PARENT_ID_V2";
    public static final String GET_FOLDERS_IN_SENT_ALLOWED_BY_PARENT_ID = "GET_FOLDERS_IN_SENT_ALLOWED_BY_PARENT_ID";
    public static final String FOLDER_SEARCH = "FOLDER_SEARCH";
    public static final String FOLDER_CREATE = "FOLDER_CREATE";
    public static final String FOLDER_DELETE = "FOLDER_DELETE";
    public static final String FOLDER_MOVE = "FOLDER_MOVE";
    
    public static final String LINKAGE_CREATE = "LINKAGE_CREATE";
    public static final String LINKAGE_LIST = "LINKAGE_LIST";
    public static final String ALARM_LIST = "ALARM_LIST";
    
    public static final String GET_SPECIAL_FOLDERS = "GET_SPECIAL_FOLDERS";
    public static final String GET_DOCUMENTS_BY_FOLDER_ID = "GET_DOCUMENTS_BY_FOLDER_ID";
    public static final String GET_DOCUMENTS_BY_FULLTEXT = "GET_DOCUMENTS_BY_FULLTEXT";
    public static final String CYBBLE_GET_DOCUMENTS_BY_FOLDER_ID = "CYBBLE_GET_DOCUMENTS_BY_FOLDER_ID";
    public static final String CYBBLE_GET_DOCUMENTS_BY_FOLDER_OUTBOX_USER_ID = "CYBBLE_GET_DOCUMENTS_BY_FOLDER_OUTBOX_USER_ID"; //outbox
    public static final String CYBBLE_GET_DOCUMENTS_BY_FULLTEXT = "CYBBLE_GET_DOCUMENTS_BY_FULLTEXT";
    public static final String CYBBLE_DOCUMENT_UPDATE = "CYBBLE_DOCUMENT_UPDATE";
    public static final String DOCUMENT_DOWNLOAD = "DOCUMENT_DOWNLOAD";
    public static final String CYBBLE_DOCUMENT_DOWNLOAD = "CYBBLE_DOCUMENT_DOWNLOAD";
    public static final String SIGNED_DOCUMENT_DOWNLOAD = "SIGNED_DOCUMENT_DOWNLOAD";
    public static final String SIGNED_BY_ME_DOCUMENT_DOWNLOAD = "SIGNED_BY_ME_DOCUMENT_DOWNLOAD";
    public static final String DOCUMENT_MOVE = "DOCUMENT_MOVE";
    public static final String DOCUMENT_RENAME = "DOCUMENT_RENAME";
    public static final String DOCUMENT_UPDATE = "DOCUMENT_UPDATE";
    public static final String DOCUMENT_DELETE = "DOCUMENT_DELETE";
    public static final String DOCUMENT_SEND_VERSION = "DOCUMENT_SEND_VERSION";
    public static final String DOCUMENT_SEND_VALIDATE = "DOCUMENT_SEND_VALIDATE";
    public static final String DOCUMENT_SEND_INVALIDATE = "DOCUMENT_SEND_INVALIDATE";
    public static final String GET_INBOX_NOTREAD = "GET_INBOX_NOTREAD";
    public static final String GET_OUTBOX_NOTREAD = "GET_OUTBOX_NOTREAD";
    public static final String GET_TO_PRINT = "GET_TO_PRINT";
    public static final String SET_PRINTED = "SET_PRINTED";
    public static final String SET_TO_PRINT = "SET_TO_PRINT";
    public static final String SEND_TO_PRINT = "SEND_TO_PRINT";
    public static final String CONCAT = "CONCAT";
    public static final String PRINT_NOW = "PRINT_NOW";
    public static final String SIGN_TO_SIGN = "SIGN_TO_SIGN";
    public static final String SIGN_IN = "SIGN_IN";
    public static final String SIGN_OUT = "SIGN_OUT";
    public static final String GET_SIRET_INFORMATIONS = "GET_SIRET_INFORMATIONS";

    public static final String DOCUMENT_THUMB_SMALL = "DOCUMENT_THUMB_SMALL";
    public static final String DOCUMENT_THUMB_LARGE = "DOCUMENT_THUMB_LARGE";

    public static final String MY_PROFILE = "MY_PROFILE";
    public static final String USERS_LIST = "USERS_LIST";
    public static final String AGENCES_LIST = "AGENCES_LIST";
    public static final String MY_PARTNERS = "MY_PARTNERS";
    public static final String PARTNER_USERS_DIRECT_RECEIVED = "PARTNER_USERS_DIRECT_RECEIVED";
    public static final String PARTNER_DELETE = "PARTNER_DELETE";
    public static final String MY_COMPANY = "MY_COMPANY";
    public static final String SWITCH_LANGUAGE = "SWITCH_LANGUAGE";
    public static final String ALL_WORKFLOW_LIST = "ALL_WORKFLOW_LIST";

    public static final String GET_DOCUMENTS_IN_TRASH = "GET_DOCUMENTS_IN_TRASH";
    public static final String DOCUMENT_CYBBLE_DELETE = "DOCUMENT_CYBBLE_DELETE";
    public static final String DOCUMENT_CYBBLE_TRASH_RESTORE = "DOCUMENT_CYBBLE_TRASH_RESTORE";
    public static final String GET_NOTE_PAPER = "GET_NOTE_PAPER";
    public static final String HAS_NOTE_PAPER = "HAS_NOTE_PAPER";
    public static final String VIRTUAL_PRINT_WORKFLOWS = "VIRTUAL_PRINT_WORKFLOWS";
    public static final String GET_THUMB = "GET_THUMB";

    public static final String AGENT_LOG = "AGENT_LOG";
    public static final String GOOGLE_ANALYTICS = "GOOGLE_ANALYTICS";

    /**
     * Uses a %name% placeholder rather than {name}. The private getRoute inserts %-delimited
     * values unencoded, while it URL-encodes {name} values.
     */
    private static final HashMap<String, String> PUBLIC_ROUTES_EXTERNAL_SIMPLE_CALL = new HashMap<String, String>() {{
        put(GOOGLE_ANALYTICS, "http://www.google-analytics.com/__utm.gif?%utm_args%");
    }};
    /**
     * Empty family maps still take part in the merges and in the dispatch chain. Putting a
     * template into any of them is enough to make its key resolve to that family's Route type.
     */
    private static final HashMap<String, String> PUBLIC_ROUTES_GED_SIMPLE_CALL = new HashMap<String, String>() {{
    }};
    private static final HashMap<String, String> PUBLIC_ROUTES_CYBBLE_SIMPLE_CALL = new HashMap<String, String>() {{
    }};
    private static final HashMap<String, String> PUBLIC_ROUTES_EXTERNAL_FILE = new HashMap<String, String>() {{
    }};
    private static final HashMap<String, String> PUBLIC_ROUTES_GED_FILE = new HashMap<String, String>() {{
    }};
    private static final HashMap<String, String> PUBLIC_ROUTES_CYBBLE_FILE = new HashMap<String, String>() {{
    }};
    private static final HashMap<String, String> PUBLIC_ROUTES_EXTERNAL_JSON = new HashMap<String, String>() {{
    }};
    /**
     * When getRoute is given an ISessionPath, {session_type} is replaced with the caller's session
     * path. The caller-less overloads fill it only if the parameters hold an entry named
     * session_type.
     */
    private static final HashMap<String, String> PUBLIC_ROUTES_GED_JSON = new HashMap<String, String>() {{
        put(AUTH, "/{session_type}/auth");
        put(Routing.HELLO,"/hello");
    }};
    /**
     * These CYBBLE templates carry no {session_type}, so only parameter placeholders are filled
     * for them.
     */
    private static final HashMap<String, String> PUBLIC_ROUTES_CYBBLE_JSON = new HashMap<String, String>() {{
        put(AGENT_LOG, "/agent/log");
    }};
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_EXTERNAL_SIMPLE_CALL = new HashMap<String, String>() {{
    }};
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_GED_SIMPLE_CALL = new HashMap<String, String>() {{
    }};
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_CYBBLE_SIMPLE_CALL = new HashMap<String, String>() {{
    }};
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_EXTERNAL_FILE = new HashMap<String, String>() {{
    }};
    /**
     * A key in this map or in any other AUTHENTICATED_ROUTES_* map makes isAllowedForRoute demand
     * a token, and the caller-aware getRoute adds an Auth-Token parameter for it.
     */
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_GED_FILE = new HashMap<String, String>() {{
        put(DOCUMENT_DOWNLOAD, "/{session_type}/document/{id}/download");
        put(SIGNED_BY_ME_DOCUMENT_DOWNLOAD, "/{session_type}/module/cybble/document/{id}/signedByMe/downloadWithCertificate");
        put(SIGNED_DOCUMENT_DOWNLOAD, "/{session_type}/module/cybble/document/{id}/signed/downloadWithCertificate");
        put(PRINT_NOW, "/{session_type}/module/cybble/documents/print");
        put(CONCAT, "/{session_type}/module/cybble/documents/concat");
        put(DOCUMENT_THUMB_SMALL, "/{session_type}/thumb/{id}/small");
        put(DOCUMENT_THUMB_LARGE, "/{session_type}/thumb/{id}/large");
    }};
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_CYBBLE_FILE = new HashMap<String, String>() {{
        put(GET_NOTE_PAPER, "/user/myNotePaper");
        put(CYBBLE_DOCUMENT_DOWNLOAD, "/document/{id}/download");
        put(GET_THUMB, "/virtualPrint/file/get/thumb/{id}");
    }};
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_EXTERNAL_JSON = new HashMap<String, String>() {{
    }};
    /**
     * Some templates carry query strings, and their placeholders are filled like path segments.
     * For example, LINKAGE_LIST with id 7 ends in listOfAssociatedDocuments?documentId=7, and
     * DOCUMENT_RENAME URL-encodes the name value.
     */
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_GED_JSON = new HashMap<String, String>() {{
        put(Routing.MY_PROFILE, "/{session_type}/myProfile");
        put(AGENT, "/{session_type}/agent");
        put(POST_FILE, "/{session_type}/document");
        put(CYBBLE_PATCH_FILE_TO_USER, "/{session_type}/module/cybble/moduleCybbleDocument/shareOut/{documentId}/{userId}");
        put(FOLDER, "/{session_type}/folder/{id}");
        put(GET_FOLDERS_ALLOWED_BY_PARENT_ID, "/{session_type}/folder/{id}/listChildrenByRight");
        put(GET_FOLDERS_ALLOWED_BY_PARENT_ID_V2, "/{session_type}/folders/list/{id}");
        put(GET_FOLDERS_IN_SENT_ALLOWED_BY_PARENT_ID, "/{session_type}/module/cybble/sent/folder/list/{id}");
        put(FOLDER_SEARCH, "/{session_type}/folder/listSearchByNameAndRight");
        put(FOLDER_CREATE, "/{session_type}/folder");
        put(FOLDER_DELETE, "/{session_type}/folder/{id}/trash");
        put(FOLDER_MOVE, "/{session_type}/folder/{id}/move");        
        put(LINKAGE_CREATE, "/{session_type}/module/fileAssociation");
        put(LINKAGE_LIST, "/{session_type}/module/fileAssociation.document/listOfAssociatedDocuments?documentId={id}");
        put(ALARM_LIST, "/{session_type}/module/documentAlarm/list");
        put(GET_SPECIAL_FOLDERS, "/{session_type}/module/cybble/folder/specials");
        put(GET_DOCUMENTS_BY_FOLDER_ID, "/{session_type}/document/listInFolder");
        put(GET_DOCUMENTS_BY_FULLTEXT, "/{session_type}/document/listByIndex");
        put(CYBBLE_GET_DOCUMENTS_BY_FOLDER_ID, "/{session_type}/module/cybble/document/{folderId}/listInFolder");
        put(CYBBLE_GET_DOCUMENTS_BY_FOLDER_OUTBOX_USER_ID, "/{session_type}/module/cybble/sent/folder/{folderId}/document/list");
        put(CYBBLE_GET_DOCUMENTS_BY_FULLTEXT, "/{session_type}/module/cybble/document/searchByIndex");
        put(CYBBLE_DOCUMENT_UPDATE, "/{session_type}/module/cybble/document/{id}");
        put(DOCUMENT_MOVE, "/{session_type}/document/{id}/move");
        put(DOCUMENT_RENAME, "/{session_type}/document/{id}/rename?name={name}");
        put(DOCUMENT_UPDATE, "/{session_type}/document/{id}");
        put(DOCUMENT_DELETE, "/{session_type}/document/{id}/trash");
        put(DOCUMENT_SEND_VERSION, "/{session_type}/module/documentRevision/{id}");
        put(DOCUMENT_CYBBLE_DELETE, "/{session_type}/module/trash/document/{id}");
        put(DOCUMENT_CYBBLE_TRASH_RESTORE, "/{session_type}/module/trash/restore/document/{id}");
        put(GET_DOCUMENTS_IN_TRASH, "/{session_type}/module/trash/list");
        put(USERS_LIST, "/{session_type}/user/list?withProfiles=true");
        put(DOCUMENT_SEND_VALIDATE, "/{session_type}/module/cybble/document/{id}/validate");
        put(DOCUMENT_SEND_INVALIDATE, "/{session_type}/module/cybble/document/{id}/invalidate");
        put(GET_INBOX_NOTREAD, "/{session_type}/module/cybble/documents/notRead");
        put(GET_OUTBOX_NOTREAD, "/{session_type}/module/cybble/documents/sent/notRead");
        put(GET_TO_PRINT, "/{session_type}/module/cybble/documents/toPrint");
        put(SET_PRINTED, "/{session_type}/module/cybble/documents/printed");
        put(SEND_TO_PRINT, "/{session_type}/module/cybble/documents/sendToPrint");
        put(SWITCH_LANGUAGE, "/{session_type}/user/{userId}/account?lang={lang}");
        put(ALL_WORKFLOW_LIST, "/{session_type}/module/workflow/list");
        put(GET_PROFILES_LIST, "/{session_type}/account/profile/list");
        put(AUTH_WITH_PROFILE, "/{session_type}/account/profile/select/legacy");
    }};
    /**
     * No template here has {session_type}, so the caller's session path is never inserted. Because
     * these keys are authenticated, they still receive an Auth-Token parameter.
     */
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_CYBBLE_JSON = new HashMap<String, String>() {{
        put(CYBBLE_POST_FILE, "/document/send");
        put(CYBBLE_POST_FILE_WITH_NOTEPAPER, "/document/send?withNotePaper=true");
        put(CYBBLE_POST_FILE_WITH_VIRTUAL_PRINT_WORKFLOW, "/document/send?virtualPrintWorflow={virtualPrintWorFlowId}");
        put(CYBBLE_POST_FILE_CONFIDENTIAL_TO_USER, "/document/{recipientCybbleCompanyId}/{recipientCybbleUserId}/confidential");
        put(CYBBLE_POST_FILE_TO_COMPANY, "/document/send/direct/toCompany/{recipientCybbleCompanyId}");
        put(CYBBLE_POST_FILE_TO_MAILEVA, "/document/prepareToSend");
        put(AGENCES_LIST, "/myAgencies");
        put(MY_PARTNERS, "/myPartners");
        put(PARTNER_DELETE, "/myPartner/{id}");
        put(PARTNER_USERS_DIRECT_RECEIVED, "/users/directReceiver/byCompany/{companyId}");
        put(GET_SIRET_INFORMATIONS, "/siret/{siret}");
        put(MY_COMPANY, "/user/myProfile");
        put(SIGN_IN, "/postsign/workflows/notMine/mySignatoryIsRequired");
        put(SIGN_TO_SIGN, "/postsign/workflows/mySignatoryIsTheNextNeeded");
        put(SIGN_OUT, "/postsign/myWorkflows");
        put(HAS_NOTE_PAPER, "/user/hasNotePaper");
        put(VIRTUAL_PRINT_WORKFLOWS, "/virtualPrint/model/list");
    }};

    /**
     * Per-kind merges across the three families. putAll copies entries, so these maps reflect the
     * family maps only as they stood when this initialiser ran.
     */
    private static final HashMap<String, String> PUBLIC_ROUTES_SIMPLE_CALL = new HashMap<String, String>() {{
        putAll(PUBLIC_ROUTES_EXTERNAL_SIMPLE_CALL);
        putAll(PUBLIC_ROUTES_GED_SIMPLE_CALL);
        putAll(PUBLIC_ROUTES_CYBBLE_SIMPLE_CALL);
    }};
    private static final HashMap<String, String> PUBLIC_ROUTES_JSON = new HashMap<String, String>() {{
        putAll(PUBLIC_ROUTES_EXTERNAL_JSON);
        putAll(PUBLIC_ROUTES_GED_JSON);
        putAll(PUBLIC_ROUTES_CYBBLE_JSON);
    }};
    private static final HashMap<String, String> PUBLIC_ROUTES_FILE = new HashMap<String, String>() {{
        putAll(PUBLIC_ROUTES_EXTERNAL_FILE);
        putAll(PUBLIC_ROUTES_GED_FILE);
        putAll(PUBLIC_ROUTES_CYBBLE_FILE);
    }};

    private static final HashMap<String, String> AUTHENTICATED_ROUTES_SIMPLE_CALL = new HashMap<String, String>() {{
        putAll(AUTHENTICATED_ROUTES_EXTERNAL_SIMPLE_CALL);
        putAll(AUTHENTICATED_ROUTES_GED_SIMPLE_CALL);
        putAll(AUTHENTICATED_ROUTES_CYBBLE_SIMPLE_CALL);
    }};
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_JSON = new HashMap<String, String>() {{
        putAll(AUTHENTICATED_ROUTES_EXTERNAL_JSON);
        putAll(AUTHENTICATED_ROUTES_GED_JSON);
        putAll(AUTHENTICATED_ROUTES_CYBBLE_JSON);
    }};
    private static final HashMap<String, String> AUTHENTICATED_ROUTES_FILE = new HashMap<String, String>() {{
        putAll(AUTHENTICATED_ROUTES_EXTERNAL_FILE);
        putAll(AUTHENTICATED_ROUTES_GED_FILE);
        putAll(AUTHENTICATED_ROUTES_CYBBLE_FILE);
    }};

    /**
     * Union of every authenticated map. isAllowedForRoute and the caller-aware getRoute consult it
     * to decide whether a token is required and sent.
     */
    private static final HashMap<String, String> AUTHENTICATED_ROUTES = new HashMap<String, String>() {{
        putAll(AUTHENTICATED_ROUTES_SIMPLE_CALL);
        putAll(AUTHENTICATED_ROUTES_JSON);
        putAll(AUTHENTICATED_ROUTES_FILE);
    }};
    private static final HashMap<String, String> PUBLIC_ROUTES = new HashMap<String, String>() {{
        putAll(PUBLIC_ROUTES_SIMPLE_CALL);
        putAll(PUBLIC_ROUTES_JSON);
        putAll(PUBLIC_ROUTES_FILE);
    }};
    /**
     * Template lookup for every key. Authenticated entries go in first and public ones after, so a
     * key present in both groups would resolve to its public template.
     */
    private static final HashMap<String, String> ROUTES = new HashMap<String, String>() {{
        putAll(AUTHENTICATED_ROUTES);
        putAll(PUBLIC_ROUTES);
    }};

    /**
     * Resolves a key with no caller: no access check is made, no Auth-Token is added, and
     * placeholders stay as written. The key must be one held in ROUTES.
     */
    public static Route getRoute(String key) throws RoutingException {
        return getRoute(key, ROUTES.get(key), new HashMap<String, Object>());
    }

    /**
     * Like the overload above, but placeholders are filled from parameters. The given map is
     * modified: each substituted entry is removed, and what remains is handed to the Route.
     */
    public static Route getRoute(String key, HashMap<String, Object> parameters) throws RoutingException {
        return getRoute(key, ROUTES.get(key), parameters);
    }

    /**
     * Caller-aware resolution with a freshly created, empty parameter map, so only Auth-Token can
     * end up in it.
     */
    public static Route getRoute(String key, ISessionPath caller) throws RoutingException {
        return getRoute(key, caller, new HashMap<String, Object>());
    }

    /**
     * Main entry for session-bound calls. An authenticated key with neither token on the caller
     * ends in RoutingException. The caller's parameters map receives Auth-Token before the
     * template is substituted.
     */
    public static Route getRoute(String key, ISessionPath caller, HashMap<String, Object> parameters) throws RoutingException {
        if (isAllowedForRoute(key, caller)) {
            String route = ROUTES.get(key);
            // Profile-scoped templates take precedence: when this placeholder is present, the
            // {session_type} branch is skipped, so the profile path and the profile token are used
            // together.
            if (route.contains("{session_profile_type}")) {
                route = route.replace("{session_profile_type}", caller.getProfileSessionPath());
                if(AUTHENTICATED_ROUTES.containsKey(key)) {
                    parameters.put("Auth-Token", caller.getProfileToken());
                }
            } else {
                // Templates without {session_type}, such as every CYBBLE one, pass through
                // unchanged here.
                if (route.contains("{session_type}")) {
                    route = route.replace("{session_type}", caller.getSessionPath());
                }
                // Public keys never get an Auth-Token, even when the caller holds one.
                if(AUTHENTICATED_ROUTES.containsKey(key)) {
                    parameters.put("Auth-Token", caller.getToken());
                }
            }
            // Example: DOCUMENT_DOWNLOAD with session path s and parameters {id=42} becomes
            // /s/document/42/download. The id entry is consumed, and only Auth-Token remains in
            // the map passed to the Route.
            return getRoute(key, route, parameters);
        }
        // The message names the key, unlike the one thrown by the private overload.
        throw new RoutingException("Not Allowed for route " + key);
    }

    /**
     * Fills placeholders and chooses the Route type. A parameter whose name appears as {name} is
     * replaced by its URL-encoded toString value; one that appears only as %name% is replaced by
     * the raw value. Placeholders with no matching parameter stay in the path as written.
     */
    private static Route getRoute(String key, String route, HashMap<String, Object> parameters) throws RoutingException {
        // Skips the loop when the path holds neither brace nor percent sign, leaving parameters
        // untouched.
        if (route.contains("{") || route.contains("%")) {
            Iterator it = parameters.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                // String.replace substitutes every occurrence of the placeholder. The entry is
                // then removed through the iterator, so only parameters that matched no
                // placeholder, such as Auth-Token, reach the Route.
                if (route.contains("{" + pair.getKey() + "}")) {
                    route = route.replace("{" + pair.getKey() + "}", URLParamEncoder.encode(pair.getValue().toString()));
                    it.remove(); // avoids a ConcurrentModificationException
                } else if (route.contains("%" + pair.getKey() + "%")) {
                    // The % form is tried only when the {name} form is absent, so a parameter
                    // fills at most one placeholder style.
                    route = route.replace("%" + pair.getKey() + "%", pair.getValue().toString());
                    it.remove(); // avoids a ConcurrentModificationException
                }
            }
        }

        // The first family map holding the key decides the Route subclass, in this fixed order. A
        // key listed in two families would get the earlier branch's type.
        if (PUBLIC_ROUTES_GED_JSON.containsKey(key) || AUTHENTICATED_ROUTES_GED_JSON.containsKey(key)) {
            return new com.ralsabex.core.webservice.ged.json.Route(route, parameters);
        } else if (PUBLIC_ROUTES_GED_FILE.containsKey(key) || AUTHENTICATED_ROUTES_GED_FILE.containsKey(key)) {
            return new com.ralsabex.core.webservice.ged.file.Route(route, parameters);
        } else if (PUBLIC_ROUTES_CYBBLE_JSON.containsKey(key) || AUTHENTICATED_ROUTES_CYBBLE_JSON.containsKey(key)) {
            return new com.ralsabex.core.webservice.cybble.json.Route(route, parameters);
        } else if (PUBLIC_ROUTES_CYBBLE_FILE.containsKey(key) || AUTHENTICATED_ROUTES_CYBBLE_FILE.containsKey(key)) {
            return new com.ralsabex.core.webservice.cybble.file.Route(route, parameters);
        } else if (PUBLIC_ROUTES_EXTERNAL_SIMPLE_CALL.containsKey(key) || AUTHENTICATED_ROUTES_EXTERNAL_SIMPLE_CALL.containsKey(key)) {
            return new com.ralsabex.core.webservice.external.simpleCall.Route(route, parameters);
        } else if (PUBLIC_ROUTES_GED_SIMPLE_CALL.containsKey(key) || AUTHENTICATED_ROUTES_GED_SIMPLE_CALL.containsKey(key)) {
            return new com.ralsabex.core.webservice.ged.simpleCall.Route(route, parameters);
        } else if (PUBLIC_ROUTES_CYBBLE_SIMPLE_CALL.containsKey(key) || AUTHENTICATED_ROUTES_CYBBLE_SIMPLE_CALL.containsKey(key)) {
            return new com.ralsabex.core.webservice.cybble.simpleCall.Route(route, parameters);
        } else if (PUBLIC_ROUTES_EXTERNAL_JSON.containsKey(key) || AUTHENTICATED_ROUTES_EXTERNAL_JSON.containsKey(key)) {
            return new com.ralsabex.core.webservice.external.json.Route(route, parameters);
        } else if (PUBLIC_ROUTES_EXTERNAL_FILE.containsKey(key) || AUTHENTICATED_ROUTES_EXTERNAL_FILE.containsKey(key)) {
            return new com.ralsabex.core.webservice.external.file.Route(route, parameters);
        }
        // Reached only when the key is in no family map. The message shows the substituted path,
        // not the key.
        throw new RoutingException("No service allowed for route " + route);
    }

    /**
     * Public keys are always allowed. An authenticated key needs at least one of the two tokens,
     * whichever path its template uses.
     */
    private static Boolean isAllowedForRoute(String routes, ISessionPath caller) {
        if (AUTHENTICATED_ROUTES.containsKey(routes) ) {
            return caller.getToken() != null || caller.getProfileToken() != null;
        }
        return true;
    }


}
