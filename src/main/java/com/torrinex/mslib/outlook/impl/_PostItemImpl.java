/*
 * Exposes a COM post item to Java through the _PostItem interface. Every accessor forwards to the
 * inherited _dispatchCall with a fixed DISPID, the member's name and a dispatch kind (property
 * get, property put or method), then turns the returned Object into the declared Java type.
 * Results come back in one of four ways: a direct cast for strings, numbers, booleans and dates;
 * an enum lookup through valueOf on an int; a typed wrapper built by Dispatch.as; or a raw
 * IDispatch. The class declares no fields of its own, so each call reads or writes the live object
 * and nothing is cached between calls. Instances come from either the progId constructor or the
 * protected long constructor.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.com.Variant;
import com.torrinex.mslib.outlook.Actions;
import com.torrinex.mslib.outlook.Attachments;
import com.torrinex.mslib.outlook.Conflicts;
import com.torrinex.mslib.outlook.FormDescription;
import com.torrinex.mslib.outlook.ItemProperties;
import com.torrinex.mslib.outlook.MAPIFolder;
import com.torrinex.mslib.outlook.MailItem;
import com.torrinex.mslib.outlook.OlBodyFormat;
import com.torrinex.mslib.outlook.OlDownloadState;
import com.torrinex.mslib.outlook.OlImportance;
import com.torrinex.mslib.outlook.OlInspectorClose;
import com.torrinex.mslib.outlook.OlMarkInterval;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook.OlRemoteStatus;
import com.torrinex.mslib.outlook.OlSensitivity;
import com.torrinex.mslib.outlook.PropertyAccessor;
import com.torrinex.mslib.outlook.UserProperties;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._Conversation;
import com.torrinex.mslib.outlook._Inspector;
import com.torrinex.mslib.outlook._NameSpace;
import com.torrinex.mslib.outlook._PostItem;

import java.util.Date;

/**
 * The GUID in this annotation differs from the interface GUID that the progId constructor passes
 * to super, so the two values are not interchangeable.
 */
@CoClass(guid = "{C091A94F-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _PostItemImpl extends Dispatch implements _PostItem {

		
	/**
	 * Every property read in this class has the same shape: a DISPATCH_PROPERTYGET call with a
	 * null value slot, an early return of null when the call yields null, and then a conversion.
	 * Because of the null check, a conversion step never receives null.
	 */
	@DeclDISPID(61440)
	public _Application getApplication() throws ComException {
		Object result = _dispatchCall(61440, "Application", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// The raw result is handed to Dispatch.as together with _ApplicationImpl.class, so the
		// caller gets a typed wrapper rather than the bare dispatch object.
		return Dispatch.as(result, _ApplicationImpl.class);
	}
	
	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException {
		Object result = _dispatchCall(61450, "Class", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// The (int) cast unboxes an Integer, and any other boxed type throws ClassCastException.
		// Which constant comes back, and what happens for a number with no matching constant, is
		// decided by OlObjectClass.valueOf.
		return OlObjectClass.valueOf((int) result);
	}
	
	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException {
		Object result = _dispatchCall(61451, "Session", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return Dispatch.as(result, _NameSpaceImpl.class);
	}
	
	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException {
		Object result = _dispatchCall(61441, "Parent", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// The parent is returned as a plain IDispatch cast, not through Dispatch.as, so the caller
		// must narrow it to a concrete type.
		return (IDispatch) result;
	}
	

		
	@DeclDISPID(63511)
	public Actions getActions() throws ComException {
		Object result = _dispatchCall(63511, "Actions", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return Dispatch.as(result, ActionsImpl.class);
	}
	
	@DeclDISPID(63509)
	public Attachments getAttachments() throws ComException {
		Object result = _dispatchCall(63509, "Attachments", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return Dispatch.as(result, AttachmentsImpl.class);
	}
	
	@DeclDISPID(34101)
	public String getBillingInformation() throws ComException {
		Object result = _dispatchCall(34101, "BillingInformation", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	/**
	 * Each setter reuses its getter's DISPID and member name and changes only the kind to
	 * DISPATCH_PROPERTYPUT. The value goes in the fourth argument slot, which property reads leave
	 * null.
	 */
	@DeclDISPID(34101)
	public void setBillingInformation(String value) throws ComException {
		// The null check runs only when assertions are enabled with -ea. Without that flag, a null
		// value reaches _dispatchCall unchanged.
		assert(value != null);
		_dispatchCall(34101, "BillingInformation", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(37120)
	public String getBody() throws ComException {
		Object result = _dispatchCall(37120, "Body", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(37120)
	public void setBody(String value) throws ComException {
		assert(value != null);
		_dispatchCall(37120, "Body", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(36865)
	public String getCategories() throws ComException {
		Object result = _dispatchCall(36865, "Categories", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(36865)
	public void setCategories(String value) throws ComException {
		assert(value != null);
		_dispatchCall(36865, "Categories", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(34107)
	public String getCompanies() throws ComException {
		Object result = _dispatchCall(34107, "Companies", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(34107)
	public void setCompanies(String value) throws ComException {
		assert(value != null);
		_dispatchCall(34107, "Companies", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * No setter exists for this property. The only way this class can change it is the
	 * ClearConversationIndex method.
	 */
	@DeclDISPID(64192)
	public String getConversationIndex() throws ComException {
		Object result = _dispatchCall(64192, "ConversationIndex", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(112)
	public String getConversationTopic() throws ComException {
		Object result = _dispatchCall(112, "ConversationTopic", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(12295)
	public Date getCreationTime() throws ComException {
		Object result = _dispatchCall(12295, "CreationTime", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// The cast needs _dispatchCall to have already produced a java.util.Date. A result of any
		// other type throws ClassCastException rather than being converted here.
		return (Date) result;
	}
	
	@DeclDISPID(61470)
	public String getEntryID() throws ComException {
		Object result = _dispatchCall(61470, "EntryID", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(61589)
	public FormDescription getFormDescription() throws ComException {
		Object result = _dispatchCall(61589, "FormDescription", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return Dispatch.as(result, FormDescriptionImpl.class);
	}
	
	@DeclDISPID(61502)
	public _Inspector getGetInspector() throws ComException {
		Object result = _dispatchCall(61502, "GetInspector", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return Dispatch.as(result, _InspectorImpl.class);
	}
	
	@DeclDISPID(23)
	public OlImportance getImportance() throws ComException {
		Object result = _dispatchCall(23, "Importance", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// This enum round-trips with setImportance. A constant whose value field is 2 is written
		// as the int 2, and reading back 2 goes through OlImportance.valueOf(2).
		return OlImportance.valueOf((int) result);
	}
	
	@DeclDISPID(23)
	public void setImportance(OlImportance value) throws ComException {
		assert(value != null);
		// Only the enum's int value field crosses the call, never the enum object itself.
		_dispatchCall(23, "Importance", Dispatch.DISPATCH_PROPERTYPUT, value.value);
	}
	
	@DeclDISPID(12296)
	public Date getLastModificationTime() throws ComException {
		Object result = _dispatchCall(12296, "LastModificationTime", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Date) result;
	}
	
	@DeclDISPID(26)
	public String getMessageClass() throws ComException {
		Object result = _dispatchCall(26, "MessageClass", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(26)
	public void setMessageClass(String value) throws ComException {
		assert(value != null);
		_dispatchCall(26, "MessageClass", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(34100)
	public String getMileage() throws ComException {
		Object result = _dispatchCall(34100, "Mileage", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(34100)
	public void setMileage(String value) throws ComException {
		assert(value != null);
		_dispatchCall(34100, "Mileage", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(34062)
	public Boolean getNoAging() throws ComException {
		Object result = _dispatchCall(34062, "NoAging", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Boolean) result;
	}
	
	@DeclDISPID(34062)
	public void setNoAging(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(34062, "NoAging", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(34130)
	public Integer getOutlookInternalVersion() throws ComException {
		Object result = _dispatchCall(34130, "OutlookInternalVersion", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// A direct Integer cast with no conversion, so a result of another numeric type, such as
		// Short or Long, throws ClassCastException.
		return (Integer) result;
	}
	
	@DeclDISPID(34132)
	public String getOutlookVersion() throws ComException {
		Object result = _dispatchCall(34132, "OutlookVersion", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	/**
	 * This flag is read-only here. Save is the method in this class that writes the item.
	 */
	@DeclDISPID(61603)
	public Boolean getSaved() throws ComException {
		Object result = _dispatchCall(61603, "Saved", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Boolean) result;
	}
	
	@DeclDISPID(54)
	public OlSensitivity getSensitivity() throws ComException {
		Object result = _dispatchCall(54, "Sensitivity", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// The lookup path matches getImportance: the int result goes through
		// OlSensitivity.valueOf, and setSensitivity writes back the value field.
		return OlSensitivity.valueOf((int) result);
	}
	
	@DeclDISPID(54)
	public void setSensitivity(OlSensitivity value) throws ComException {
		assert(value != null);
		_dispatchCall(54, "Sensitivity", Dispatch.DISPATCH_PROPERTYPUT, value.value);
	}
	
	@DeclDISPID(3592)
	public Integer getSize() throws ComException {
		Object result = _dispatchCall(3592, "Size", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Integer) result;
	}
	
	@DeclDISPID(55)
	public String getSubject() throws ComException {
		Object result = _dispatchCall(55, "Subject", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(55)
	public void setSubject(String value) throws ComException {
		assert(value != null);
		_dispatchCall(55, "Subject", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(61468)
	public Boolean getUnRead() throws ComException {
		Object result = _dispatchCall(61468, "UnRead", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Boolean) result;
	}
	
	@DeclDISPID(61468)
	public void setUnRead(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(61468, "UnRead", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(63510)
	public UserProperties getUserProperties() throws ComException {
		Object result = _dispatchCall(63510, "UserProperties", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return Dispatch.as(result, UserPropertiesImpl.class);
	}
	
	@DeclDISPID(61475)
	public void Close(OlInspectorClose SaveMode) throws ComException {
		assert(SaveMode != null);
		_dispatchCall(61475, "Close", Dispatch.DISPATCH_METHOD, null, SaveMode.value);
	}
	
	@DeclDISPID(61490)
	public IDispatch Copy() throws ComException {
		// A method call with no arguments. The copy is returned as a raw IDispatch, so the caller
		// decides what type to treat it as.
		Object result = _dispatchCall(61490, "Copy", Dispatch.DISPATCH_METHOD, null);
		if (result == null) { return null; }
		return (IDispatch) result;
	}
	
	@DeclDISPID(61514)
	public void Delete() throws ComException {
		// The result of this call is ignored, and any failure surfaces only as the declared
		// ComException.
		_dispatchCall(61514, "Delete", Dispatch.DISPATCH_METHOD, null);
	}
	
	@DeclDISPID(61606)
	public void Display(Object Modal) throws ComException {
		assert(Modal != null);
		// Modal is typed as Object, so it is wrapped by Variant.param instead of being passed as a
		// primitive or an enum value.
		_dispatchCall(61606, "Display", Dispatch.DISPATCH_METHOD, null, Variant.param(Modal));
	}
	
	@DeclDISPID(61492)
	public IDispatch Move(MAPIFolder DestFldr) throws ComException {
		// The folder is passed through Dispatch.param, the dispatch counterpart of Variant.param.
		// The moved item comes back as a raw IDispatch, just as Copy returns its result.
		Object result = _dispatchCall(61492, "Move", Dispatch.DISPATCH_METHOD, null, Dispatch.param(DestFldr));
		if (result == null) { return null; }
		return (IDispatch) result;
	}
	
	@DeclDISPID(61491)
	public void PrintOut() throws ComException {
		_dispatchCall(61491, "PrintOut", Dispatch.DISPATCH_METHOD, null);
	}
	
	@DeclDISPID(61512)
	public void Save() throws ComException {
		_dispatchCall(61512, "Save", Dispatch.DISPATCH_METHOD, null);
	}
	
	@DeclDISPID(61521)
	public void SaveAs(String Path, Object Type) throws ComException {
		// Both arguments are asserted non-null. Path is passed as a plain String, while Type goes
		// through Variant.param because it is an untyped Object.
		assert(Path != null);
		assert(Type != null);
		_dispatchCall(61521, "SaveAs", Dispatch.DISPATCH_METHOD, null, Path, Variant.param(Type));
	}

		
	/**
	 * This read and setExpiryTime share a DISPID and differ only in dispatch kind. The setter
	 * passes the Date object directly as the put value.
	 */
	@DeclDISPID(21)
	public Date getExpiryTime() throws ComException {
		Object result = _dispatchCall(21, "ExpiryTime", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Date) result;
	}
	
	@DeclDISPID(21)
	public void setExpiryTime(Date value) throws ComException {
		assert(value != null);
		_dispatchCall(21, "ExpiryTime", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * HTMLBody and Body are separate properties with separate DISPIDs. getBodyFormat reports which
	 * format the item uses.
	 */
	@DeclDISPID(62468)
	public String getHTMLBody() throws ComException {
		Object result = _dispatchCall(62468, "HTMLBody", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(62468)
	public void setHTMLBody(String value) throws ComException {
		assert(value != null);
		_dispatchCall(62468, "HTMLBody", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * ReceivedTime, SenderName and SentOn are exposed only as reads, with no matching setters in
	 * this class.
	 */
	@DeclDISPID(3590)
	public Date getReceivedTime() throws ComException {
		Object result = _dispatchCall(3590, "ReceivedTime", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Date) result;
	}
	
	@DeclDISPID(3098)
	public String getSenderName() throws ComException {
		Object result = _dispatchCall(3098, "SenderName", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(57)
	public Date getSentOn() throws ComException {
		Object result = _dispatchCall(57, "SentOn", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Date) result;
	}

		
	@DeclDISPID(63522)
	public void ClearConversationIndex() throws ComException {
		// Takes no arguments and returns nothing. After this call, getConversationIndex reflects
		// whatever the COM object now reports.
		_dispatchCall(63522, "ClearConversationIndex", Dispatch.DISPATCH_METHOD, null);
	}
	
	@DeclDISPID(63507)
	public MailItem Forward() throws ComException {
		Object result = _dispatchCall(63507, "Forward", Dispatch.DISPATCH_METHOD, null);
		if (result == null) { return null; }
		// The result is cast to Dispatch, which throws ClassCastException if the returned object
		// is not one. The cast is needed because the instance form of as is used here.
		Dispatch disp = (Dispatch) result;
		// Unlike the static Dispatch.as calls elsewhere, this converts through the interface
		// MailItem.class rather than an Impl class.
		return disp.as(MailItem.class);
	}
	
	@DeclDISPID(61557)
	public void Post() throws ComException {
		// Post takes no arguments and returns nothing. Any failure surfaces only as ComException.
		_dispatchCall(61557, "Post", Dispatch.DISPATCH_METHOD, null);
	}
	
	@DeclDISPID(63504)
	public MailItem Reply() throws ComException {
		Object result = _dispatchCall(63504, "Reply", Dispatch.DISPATCH_METHOD, null);
		if (result == null) { return null; }
		// Same conversion path as Forward: a cast to Dispatch, then the instance as() with
		// MailItem.class.
		Dispatch disp = (Dispatch) result;
		return disp.as(MailItem.class);
	}

		
	@DeclDISPID(64009)
	public ItemProperties getItemProperties() throws ComException {
		Object result = _dispatchCall(64009, "ItemProperties", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return Dispatch.as(result, ItemPropertiesImpl.class);
	}
	
	@DeclDISPID(64073)
	public OlBodyFormat getBodyFormat() throws ComException {
		Object result = _dispatchCall(64073, "BodyFormat", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// Round-trips with setBodyFormat through the int value field and OlBodyFormat.valueOf.
		return OlBodyFormat.valueOf((int) result);
	}
	
	@DeclDISPID(64073)
	public void setBodyFormat(OlBodyFormat value) throws ComException {
		assert(value != null);
		_dispatchCall(64073, "BodyFormat", Dispatch.DISPATCH_PROPERTYPUT, value.value);
	}
	
	@DeclDISPID(64077)
	public OlDownloadState getDownloadState() throws ComException {
		Object result = _dispatchCall(64077, "DownloadState", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// Read-only enum property. setMarkForDownload is the setter that sits closest to it in
		// this class.
		return OlDownloadState.valueOf((int) result);
	}
	
	@DeclDISPID(64011)
	public void ShowCategoriesDialog() throws ComException {
		// A method call with neither arguments nor a result.
		_dispatchCall(64011, "ShowCategoriesDialog", Dispatch.DISPATCH_METHOD, null);
	}

		
	@DeclDISPID(16350)
	public Integer getInternetCodepage() throws ComException {
		Object result = _dispatchCall(16350, "InternetCodepage", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// Read and write both use boxed Integer. The setter sends the Integer as is, without
		// extracting an enum value.
		return (Integer) result;
	}
	
	@DeclDISPID(16350)
	public void setInternetCodepage(Integer value) throws ComException {
		assert(value != null);
		_dispatchCall(16350, "InternetCodepage", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(34161)
	public OlRemoteStatus getMarkForDownload() throws ComException {
		Object result = _dispatchCall(34161, "MarkForDownload", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// Converted through OlRemoteStatus.valueOf. The setter below sends value.value, so both
		// directions use the same int.
		return OlRemoteStatus.valueOf((int) result);
	}
	
	@DeclDISPID(34161)
	public void setMarkForDownload(OlRemoteStatus value) throws ComException {
		assert(value != null);
		_dispatchCall(34161, "MarkForDownload", Dispatch.DISPATCH_PROPERTYPUT, value.value);
	}

		
	/**
	 * IsConflict, AutoResolvedWinner and Conflicts are read-only here.
	 */
	@DeclDISPID(64164)
	public Boolean getIsConflict() throws ComException {
		Object result = _dispatchCall(64164, "IsConflict", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Boolean) result;
	}
	
	@DeclDISPID(64186)
	public Boolean getAutoResolvedWinner() throws ComException {
		Object result = _dispatchCall(64186, "AutoResolvedWinner", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Boolean) result;
	}
	
	@DeclDISPID(64187)
	public Conflicts getConflicts() throws ComException {
		Object result = _dispatchCall(64187, "Conflicts", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// The collection is wrapped with ConflictsImpl through the static Dispatch.as, unlike
		// PropertyAccessor, which goes through the instance as().
		return Dispatch.as(result, ConflictsImpl.class);
	}

		
	@DeclDISPID(3103)
	public String getSenderEmailAddress() throws ComException {
		// Read-only. Both this and getSenderEmailType return whatever String the call yields.
		Object result = _dispatchCall(3103, "SenderEmailAddress", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(3102)
	public String getSenderEmailType() throws ComException {
		Object result = _dispatchCall(3102, "SenderEmailType", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(64253)
	public PropertyAccessor getPropertyAccessor() throws ComException {
		Object result = _dispatchCall(64253, "PropertyAccessor", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		// As in Forward and Reply, the cast to Dispatch throws ClassCastException when the result
		// is some other type.
		Dispatch disp = (Dispatch) result;
		// Converted through the PropertyAccessor interface class rather than an Impl class.
		return disp.as(PropertyAccessor.class);
	}

		
	@DeclDISPID(64543)
	public String getTaskSubject() throws ComException {
		Object result = _dispatchCall(64543, "TaskSubject", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	/**
	 * TaskSubject can be read and written, and it has its own DISPID, separate from Subject.
	 */
	@DeclDISPID(64543)
	public void setTaskSubject(String value) throws ComException {
		assert(value != null);
		_dispatchCall(64543, "TaskSubject", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Each Task date property pairs a Date getter with a Date setter on the same DISPID. The
	 * setters assert non-null only when assertions are enabled.
	 */
	@DeclDISPID(33029)
	public Date getTaskDueDate() throws ComException {
		Object result = _dispatchCall(33029, "TaskDueDate", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Date) result;
	}
	
	@DeclDISPID(33029)
	public void setTaskDueDate(Date value) throws ComException {
		assert(value != null);
		_dispatchCall(33029, "TaskDueDate", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(33028)
	public Date getTaskStartDate() throws ComException {
		Object result = _dispatchCall(33028, "TaskStartDate", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Date) result;
	}
	
	@DeclDISPID(33028)
	public void setTaskStartDate(Date value) throws ComException {
		assert(value != null);
		_dispatchCall(33028, "TaskStartDate", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(33039)
	public Date getTaskCompletedDate() throws ComException {
		Object result = _dispatchCall(33039, "TaskCompletedDate", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Date) result;
	}
	
	@DeclDISPID(33039)
	public void setTaskCompletedDate(Date value) throws ComException {
		assert(value != null);
		_dispatchCall(33039, "TaskCompletedDate", Dispatch.DISPATCH_PROPERTYPUT, value);
	}

		
	/**
	 * This property is typed as Date in both directions, and the setter passes the Date straight
	 * through as the put value.
	 */
	@DeclDISPID(34208)
	public Date getToDoTaskOrdinal() throws ComException {
		Object result = _dispatchCall(34208, "ToDoTaskOrdinal", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Date) result;
	}
	
	@DeclDISPID(34208)
	public void setToDoTaskOrdinal(Date value) throws ComException {
		assert(value != null);
		_dispatchCall(34208, "ToDoTaskOrdinal", Dispatch.DISPATCH_PROPERTYPUT, value);
	}

		
	/**
	 * Each reminder property follows the get/put pair pattern, with Boolean, String or Date values
	 * passed without conversion.
	 */
	@DeclDISPID(34076)
	public Boolean getReminderOverrideDefault() throws ComException {
		Object result = _dispatchCall(34076, "ReminderOverrideDefault", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Boolean) result;
	}
	
	@DeclDISPID(34076)
	public void setReminderOverrideDefault(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(34076, "ReminderOverrideDefault", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(34078)
	public Boolean getReminderPlaySound() throws ComException {
		Object result = _dispatchCall(34078, "ReminderPlaySound", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Boolean) result;
	}
	
	@DeclDISPID(34078)
	public void setReminderPlaySound(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(34078, "ReminderPlaySound", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(34051)
	public Boolean getReminderSet() throws ComException {
		// Read and write share a DISPID. The boxed Boolean from the getter can be passed back to
		// the setter unchanged.
		Object result = _dispatchCall(34051, "ReminderSet", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Boolean) result;
	}
	
	@DeclDISPID(34051)
	public void setReminderSet(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(34051, "ReminderSet", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(34079)
	public String getReminderSoundFile() throws ComException {
		Object result = _dispatchCall(34079, "ReminderSoundFile", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}
	
	@DeclDISPID(34079)
	public void setReminderSoundFile(String value) throws ComException {
		assert(value != null);
		_dispatchCall(34079, "ReminderSoundFile", Dispatch.DISPATCH_PROPERTYPUT, value);
	}
	
	@DeclDISPID(34050)
	public Date getReminderTime() throws ComException {
		// The getter casts to Date, and the setter below passes a Date, so the two use the same
		// type.
		Object result = _dispatchCall(34050, "ReminderTime", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Date) result;
	}
	
	@DeclDISPID(34050)
	public void setReminderTime(Date value) throws ComException {
		assert(value != null);
		_dispatchCall(34050, "ReminderTime", Dispatch.DISPATCH_PROPERTYPUT, value);
	}

		
	@DeclDISPID(64510)
	public void MarkAsTask(OlMarkInterval MarkInterval) throws ComException {
		assert(MarkInterval != null);
		_dispatchCall(64510, "MarkAsTask", Dispatch.DISPATCH_METHOD, null, MarkInterval.value);
	}
	
	@DeclDISPID(64521)
	public void ClearTaskFlag() throws ComException {
		// Takes no arguments. getIsMarkedAsTask reports the resulting flag state.
		_dispatchCall(64521, "ClearTaskFlag", Dispatch.DISPATCH_METHOD, null);
	}
	
	@DeclDISPID(64522)
	public Boolean getIsMarkedAsTask() throws ComException {
		Object result = _dispatchCall(64522, "IsMarkedAsTask", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (Boolean) result;
	}

		
	/**
	 * Although its name reads like a getter, this is invoked as DISPATCH_METHOD, not as a property
	 * get. The result is wrapped with _ConversationImpl.
	 */
	@DeclDISPID(64596)
	public _Conversation GetConversation() throws ComException {
		Object result = _dispatchCall(64596, "GetConversation", Dispatch.DISPATCH_METHOD, null);
		if (result == null) { return null; }
		return Dispatch.as(result, _ConversationImpl.class);
	}

		
	@DeclDISPID(64629)
	public String getConversationID() throws ComException {
		// Read-only String. It has a DISPID separate from ConversationIndex and ConversationTopic.
		Object result = _dispatchCall(64629, "ConversationID", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return (String) result;
	}

		
	@DeclDISPID(64644)
	public Object getRTFBody() throws ComException {
		// The result is returned with no cast at all, so its runtime type is whatever
		// _dispatchCall produced. The null check returns null either way.
		Object result = _dispatchCall(64644, "RTFBody", Dispatch.DISPATCH_PROPERTYGET, null);
		if (result == null) { return null; }
		return result;
	}
	
	@DeclDISPID(64644)
	public void setRTFBody(Object value) throws ComException {
		// The value is passed as given, not through Variant.param, so its runtime type decides how
		// it is sent.
		assert(value != null);
		_dispatchCall(64644, "RTFBody", Dispatch.DISPATCH_PROPERTYPUT, value);
	}

	public _PostItemImpl(String progId) throws ComException {
		// Hands the progId and the fixed interface GUID to the Dispatch constructor, which may
		// throw ComException.
		super(progId, "{00063024-0000-0000-C000-000000000046}");
	}

	/**
	 * Protected, so only subclasses and classes in this package can build an instance from a long
	 * value.
	 */
	protected _PostItemImpl(long ndisp) {
		super(ndisp);
	}
	
	public String toString() {
		// Wraps the inherited string in brackets tagged with this class name, for example
		// "[_PostItemImpl" followed by super.toString() and "]".
		return "[_PostItemImpl" + super.toString() + "]";
	}


}
