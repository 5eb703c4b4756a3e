/*
 * Turns a backtick-delimited command line into a TYPE plus a payload, and writes payloads back to
 * streams. The String constructor takes the first field as the command and, for the bridge, view
 * and send commands, the second field as the body; parse errors are logged, not thrown. For the
 * two send types the body is JSON naming a file path and a document name, which the two upload
 * methods pass to FileUploadBundle before reporting an analytics notification. As an INotifiable
 * it keeps the last web-service result once setListNotificationInterests has subscribed it.
 */
package com.ralsabex.core;

import com.ralsabex.core.analytics.AnalyticsTracker;
import com.ralsabex.core.exception.ApplicationException;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IWebServiceResponse;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage implements INotifiable {

	/**
	 * Field separator, used both for parsing and by write(out, value).
	 */
	private static final String DELIMITER = "`";
	/**
	 * Command words matched against the first field; the LAUNCH_* words are matched against the
	 * second field when the first is LAUNCH.
	 */
	private final String LAUNCH = "LAUNCH";
	private final String LAUNCH_GED_APPLICATION = "GED_APPLICATION";
	private final String LAUNCH_CYBBLE_APPLICATION = "CYBBLE_APPLICATION";
	private final String LAUNCH_OUTLOOK_APPLICATION = "OUTLOOK_APPLICATION";
	private final String KILL = "KILL";
	private final String DIR_REPO = "DIR_REPO";
	private final String GET_NAME_APP = "GET_NAME_APP";
	private final String GET_RECIPIENT = "GET_RECIPIENT";
	private final String SEND_FILE = "SEND_FILE";
	private final String SEND_FILE_TO_MAILEVA = "SEND_FILE_TO_MAILEVA";
	private final String BRIDGE_CYBBLE = "BRIDGE_CYBBLE";	
	private final String BRIDGE_GED = "BRIDGE_GED";
	private final String BRIDGE_FILE_GED = "BRIDGE_FILE_GED";
	private final String BRIDGE_FILE_CYBBLE = "BRIDGE_FILE_CYBBLE";	
	/**
	 * The wire word ADDRESS maps to TYPE.GET_ADDRESS.
	 */
	private final String ADDRESS = "ADDRESS";
	private final String GET_CONFIGURATION = "GET_CONFIGURATION";
	private final String CHANGE_VIEW = "CHANGE_VIEW";
	//INotifiable
	private final HashSet<Notify> listNotification = new HashSet<>();
    private IWebServiceResponse iWebServiceResponse;	
	private TYPE type;
	private String body;
	private String[] cmds;

	/**
	 * Builds an outgoing message whose body is the enum name; for example, TYPE.KILL gives "KILL",
	 * and cmds stays null.
	 */
	public SocketMessage(TYPE type) {
		this.type = type;
		body = type.name();
	}

	/**
	 * A null input throws NullPointerException, which is not caught here. After a logged
	 * ApplicationException the object still exists: type is null for an unknown command, or
	 * already set when only the body is missing, and body holds the whole input.
	 */
	public SocketMessage(String input) {
		body = input;
		try {
			// String.split drops trailing empty fields but always returns at least one element.
			// "SEND_FILE`" gives ["SEND_FILE"], which fails the length check, and empty input
			// gives [""], which reaches the default case. Only the second field becomes the body,
			// so "SEND_FILE`a`b" yields body "a".
			cmds = input.split(DELIMITER);
			switch (cmds[0]) {
				case LAUNCH: {
					// LAUNCH needs a known application word in the second field; otherwise type
					// stays null.
					if (cmds.length > 1) {
						switch (cmds[1]) {
							case LAUNCH_CYBBLE_APPLICATION: {
								type = TYPE.LAUNCH_CYBBLE_APPLICATION;
								break;
							}
							case LAUNCH_OUTLOOK_APPLICATION: {
								type = TYPE.LAUNCH_OUTLOOK_APPLICATION;
								break;
							}
							case LAUNCH_GED_APPLICATION: {
								type = TYPE.LAUNCH_GED_APPLICATION;
								break;
							}
							default:
								throw new ApplicationException("SocketMessage message TYPE for  " + cmds[1] + " not found");
						}
					} else
						throw new ApplicationException("SocketMessage message TYPE for  " + cmds[0] + " not found");
					break;
				}
				case BRIDGE_CYBBLE: {
					// type is set before the body check, so a missing body leaves the type set and
					// body equal to the whole input.
					type = TYPE.BRIDGE_CYBBLE;
					if (cmds.length > 1)
						body = cmds[1];
					else
						throw new ApplicationException("SocketMessage message body for  " + cmds[0] + " not found");
					break;
				}
				case BRIDGE_GED: {
					type = TYPE.BRIDGE_GED;
					if (cmds.length > 1)
						body = cmds[1];
					else
						throw new ApplicationException("SocketMessage message body for  " + cmds[0] + " not found");
					break;
				}
				case BRIDGE_FILE_GED: {
					type = TYPE.BRIDGE_FILE_GED;
					if (cmds.length > 1)
						body = cmds[1];
					else
						throw new ApplicationException("SocketMessage message body for  " + cmds[0] + " not found");
					break;
				}
				case BRIDGE_FILE_CYBBLE: {
					type = TYPE.BRIDGE_FILE_CYBBLE;
					if (cmds.length > 1)
						body = cmds[1];
					else
						throw new ApplicationException("SocketMessage message body for  " + cmds[0] + " not found");
					break;
				}
				case CHANGE_VIEW: {
					type = TYPE.CHANGE_VIEW;
					if (cmds.length > 1)
						body = cmds[1];
					else
						throw new ApplicationException("SocketMessage message body for  " + cmds[0] + " not found");
					break;
				}
				// These commands take no body; any extra fields stay only in cmds, and body keeps
				// the whole input.
				case KILL: {
					type = TYPE.KILL;
					break;
				}
				case DIR_REPO: {
					type = TYPE.DIR_REPO;
					break;
				}
				case GET_NAME_APP: {
					type = TYPE.GET_NAME_APP;
					break;
				}
				case GET_CONFIGURATION:{
					type =TYPE.GET_CONFIGURATION;
					break;
				}
				case ADDRESS: {
					type = TYPE.GET_ADDRESS;
					break;
				}
				case SEND_FILE: {
					type = TYPE.SEND_FILE;
					if (cmds.length > 1)
						body = cmds[1];
					else
						throw new ApplicationException("SocketMessage message body for  " + cmds[0] + " not found");
					break;
				}
				case SEND_FILE_TO_MAILEVA: {
					type = TYPE.SEND_FILE_TO_MAILEVA;
					if (cmds.length > 1)
						body = cmds[1];
					else
						throw new ApplicationException("SocketMessage message body for  " + cmds[0] + " not found");
					break;
				}
				default:
					throw new ApplicationException("SocketMessage message TYPE for  " + cmds[0] + " not found");
			}
		} catch (ApplicationException e) {
			// Errors end here, so callers must check getType for null.
			AppLogger.getInstance().logException(this, e);
		}

	}

	/**
	 * Appends permanently: body "GET_NAME_APP" with value "x" becomes "GET_NAME_APP`x", and a
	 * second call appends again.
	 */
	public void write(OutputStream out, String value) throws IOException {
		body = body.concat(DELIMITER).concat(value);
		write(out);
	}

	public void write(OutputStream out) throws IOException {
		// Encodes with the platform default charset and does not flush the stream.
		out.write(body.getBytes());
	}

	public void println(PrintWriter out, String value) throws IOException {
		// Replaces the body, unlike write(out, value), which appends to it.
		body = value;
		println(out);
	}

	public void println(PrintWriter out,JSONObject jsonObject) throws IOException {
		body = jsonObject.toString();
		println(out);
	}

	// uploads the file described by the JSON body
	public void sendFile() throws JSONException, NullAgentPointerException {		
		// The body must be JSON with filePath and documentName. Parse and agent errors propagate
		// to the caller, and the analytics event is sent only after uploadDirect returns.
		JsonParser jsonParser = new JsonParser(body);
		String path = jsonParser.getString("filePath");
		String documentName = jsonParser.getString("documentName");
		HashMap<String, Object> hashMap = new HashMap<>();
		FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(new File(path), AgentPeer.getInstance().getCybbleAgentActive());
		hashMap.put("name", documentName);
		fileUploadBundle.uploadDirect(hashMap);
		Facade.getInstance().sendNotification(new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker("INCOMING_VIRTUALPRINT_SCANNER_RESOPOST_PDF_FILE", fileUploadBundle.getName())));
	}

	// sendFileToMaileva
	public void sendFileToMaileva() throws JSONException, NullAgentPointerException {		
		// Same flow as sendFile, plus two upload options that set a flag and override the upload
		// route.
		JsonParser jsonParser = new JsonParser(body);
		String path = jsonParser.getString("filePath");
		String documentName = jsonParser.getString("documentName");
		HashMap<String, Object> hashMap = new HashMap<>();
		FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(new File(path), AgentPeer.getInstance().getCybbleAgentActive());
		hashMap.put("mailevaPostFile", true);
		hashMap.put("overridedRoute", "CYBBLE_POST_FILE_TO_MAILEVA");
		hashMap.put("name", documentName);
		fileUploadBundle.uploadDirect(hashMap);
		Facade.getInstance().sendNotification(new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker("INCOMING_VIRTUALPRINT_SCANNER_MAILEVA_PDF_FILE", fileUploadBundle.getName())));
	}

	private void println(PrintWriter out) throws IOException {
		out.println(body);
	}
	
	void sendConfiguration(PrintWriter out){
	}
	
	public HashSet<Notify> getListNotificationInterests() {
		return listNotification;
	}

	/**
	 * Stores the body of WS_SUCCESS or WS_FAIL in iWebServiceResponse, replacing any earlier
	 * value; other names are ignored.
	 */
	public void handleNotification(INotification note) {		
		switch (note.getName()) {
        case WS_SUCCESS:
            iWebServiceResponse = (IWebServiceResponse) note.getBody();
        break;
        case WS_FAIL:
            iWebServiceResponse = (WebServiceException) note.getBody();
        break;
		}
	}

	public void setListNotificationInterests() {
		// Adding to the set is idempotent, so repeated calls change nothing.
		listNotification.addAll(new HashSet<>(Arrays.asList(
                Notify.WS_SUCCESS,
                Notify.WS_FAIL
        )));		
	}

	public enum TYPE {
		LAUNCH, LAUNCH_OUTLOOK_APPLICATION, LAUNCH_CYBBLE_APPLICATION, LAUNCH_GED_APPLICATION, KILL, DIR_REPO, GET_NAME_APP, GET_CONFIGURATION, GET_ADDRESS, SEND_FILE, BRIDGE_CYBBLE, BRIDGE_GED, BRIDGE_FILE_GED, BRIDGE_FILE_CYBBLE, CHANGE_VIEW, SEND_FILE_TO_MAILEVA
	}

	/**
	 * Null when parsing met an unknown command or an incomplete LAUNCH.
	 */
	public TYPE getType() {
		return type;
	}

	/**
	 * The parsed payload; it is the whole input when parsing failed or the command takes no body,
	 * and it is whatever write or println last left.
	 */
	public String getBody() {
		return body;
	}
}
