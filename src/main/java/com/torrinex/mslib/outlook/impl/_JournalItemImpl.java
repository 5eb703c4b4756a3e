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
import com.torrinex.mslib.outlook.OlDownloadState;
import com.torrinex.mslib.outlook.OlImportance;
import com.torrinex.mslib.outlook.OlInspectorClose;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook.OlRemoteStatus;
import com.torrinex.mslib.outlook.OlSensitivity;
import com.torrinex.mslib.outlook.PropertyAccessor;
import com.torrinex.mslib.outlook.Recipients;
import com.torrinex.mslib.outlook.UserProperties;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._Conversation;
import com.torrinex.mslib.outlook._Inspector;
import com.torrinex.mslib.outlook._JournalItem;
import com.torrinex.mslib.outlook._NameSpace;

import java.util.Date;

/**
 * Object representing a journal entry.
 * <br>coclass {C091A949-A463-DB41-5DAE-69E7A5F7FCBC}
 * <br>interface {00063022-0000-0000-C000-000000000046}
 */
@CoClass(guid="{C091A949-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _JournalItemImpl extends Dispatch implements _JournalItem {

	
	/**
	 * Returns an Application object which represents the Microsoft Outlook application. 
	 */
	@Override
	@DeclDISPID(61440)
	public _Application getApplication() throws ComException {
		Object result = this._dispatchCall(61440, "Application", DISPATCH_PROPERTYGET, null);
		// Dispatch.as wraps the returned dispatch object in _ApplicationImpl. A null result is
		// passed through instead of being wrapped.
		return result == null ? null : Dispatch.as(result, _ApplicationImpl.class);
	}
						
	/**
	 * Returns the object's class.
	 */
	@Override
	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException {
		Object result = this._dispatchCall(61450, "Class", DISPATCH_PROPERTYGET, null);
		// The raw class number is mapped to an OlObjectClass constant. A null result skips the
		// mapping and is returned as null.
		return result == null ? null : OlObjectClass.valueOf((Integer)result);
	}
						
	/**
	 * Returns the NameSpace object. 
	 */
	@Override
	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException {
		Object result = this._dispatchCall(61451, "Session", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, _NameSpaceImpl.class);
	}
						
	/**
	 * Returns the parent object of the specified object. 
	 */
	@Override
	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException {
		Object result = this._dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET, null);
		// Parent is returned as a raw IDispatch, not wrapped in a typed Impl. The caller has to
		// pick the wrapper for whatever object comes back.
		return (IDispatch)result;
	}
						
	/**
	 * Returns the Actions collection. 
	 */
	@Override
	@DeclDISPID(63511)
	public Actions getActions() throws ComException {
		Object result = this._dispatchCall(63511, "Actions", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, ActionsImpl.class);
	}
						
	/**
	 * Returns the attachments of the specified item.
	 */
	@Override
	@DeclDISPID(63509)
	public Attachments getAttachments() throws ComException {
		Object result = this._dispatchCall(63509, "Attachments", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, AttachmentsImpl.class);
	}
						
	/**
	 * Contains billing information associated with the item. 
	 */
	@Override
	@DeclDISPID(34101)
	public String getBillingInformation() throws ComException {
		Object result = this._dispatchCall(34101, "BillingInformation", DISPATCH_PROPERTYGET, null);
		// The cast assumes the property comes back as a String. A null result passes through the
		// cast unchanged.
		return (String)result;
	}

	@Override
	@DeclDISPID(34101)
	public void setBillingInformation(String value) throws ComException  {
		// This check only runs when assertions are enabled with -ea. Without it, a null value
		// reaches _dispatchCall unchecked. The same holds for every assert in this class.
		assert value != null;
		// Property puts use the same DISPID as the matching getter. Only DISPATCH_PROPERTYPUT
		// tells them apart, and the new value goes in the fourth argument slot.
		_dispatchCall(34101, "BillingInformation", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Returns or sets a String that represents the body of the Microsoft Outlook item. 
	 */
	@Override
	@DeclDISPID(37120)
	public String getBody() throws ComException {
		Object result = this._dispatchCall(37120, "Body", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}

	@Override
	@DeclDISPID(37120)
	public void setBody(String value) throws ComException  {
		assert value != null;
		_dispatchCall(37120, "Body", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * The categories associated with the item. 
	 */
	@Override
	@DeclDISPID(36865)
	public String getCategories() throws ComException {
		Object result = this._dispatchCall(36865, "Categories", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}

	@Override
	@DeclDISPID(36865)
	public void setCategories(String value) throws ComException  {
		assert value != null;
		_dispatchCall(36865, "Categories", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Contains the names of the companies associated with the item. 
	 */
	@Override
	@DeclDISPID(34107)
	public String getCompanies() throws ComException {
		Object result = this._dispatchCall(34107, "Companies", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}

	@Override
	@DeclDISPID(34107)
	public void setCompanies(String value) throws ComException  {
		assert value != null;
		_dispatchCall(34107, "Companies", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Returns a String that specifies the index of the conversation to which the item belongs. 
	 */
	@Override
	@DeclDISPID(64192)
	public String getConversationIndex() throws ComException {
		Object result = this._dispatchCall(64192, "ConversationIndex", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}
						
	/**
	 * Returns a String that represents the subject of the entire conversation.
	 */
	@Override
	@DeclDISPID(112)
	public String getConversationTopic() throws ComException {
		Object result = this._dispatchCall(112, "ConversationTopic", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}
						
	/**
	 * Returns the date and time when the item was created by using the server's time format. 
	 */
	@Override
	@DeclDISPID(12295)
	public Date getCreationTime() throws ComException {
		Object result = this._dispatchCall(12295, "CreationTime", DISPATCH_PROPERTYGET, null);
		// This relies on the dispatch layer converting the COM date into java.util.Date. Any other
		// result type throws ClassCastException here.
		return (Date)result;
	}
						
	/**
	 * Returns unique identifier for specified item within the message store. 
	 */
	@Override
	@DeclDISPID(61470)
	public String getEntryID() throws ComException {
		Object result = this._dispatchCall(61470, "EntryID", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}
						
	/**
	 * Returns the FormDescription object that represents the form information.
	 */
	@Override
	@DeclDISPID(61589)
	public FormDescription getFormDescription() throws ComException {
		Object result = this._dispatchCall(61589, "FormDescription", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, FormDescriptionImpl.class);
	}
						
	/**
	 * Returns the Inspector object for the item. 
	 */
	@Override
	@DeclDISPID(61502)
	public _Inspector getGetInspector() throws ComException {
		// GetInspector is read as a property (DISPATCH_PROPERTYGET), not called as a method. That
		// is why the Java name doubles the "Get".
		Object result = this._dispatchCall(61502, "GetInspector", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, _InspectorImpl.class);
	}
						
	/**
	 * Specifies the relative importance level for the item. 
	 */
	@Override
	@DeclDISPID(23)
	public OlImportance getImportance() throws ComException {
		Object result = this._dispatchCall(23, "Importance", DISPATCH_PROPERTYGET, null);
		// The null check keeps a missing value from reaching valueOf. Otherwise the raw number is
		// mapped to an OlImportance constant, and the cast assumes the dispatch layer hands back
		// an Integer.
		return result == null ? null : OlImportance.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(23)
	public void setImportance(OlImportance value) throws ComException  {
		assert value != null;
		// The enum's numeric value is sent, not the enum itself. getImportance maps the number
		// back with valueOf, so both directions must use the same numbering.
		_dispatchCall(23, "Importance", DISPATCH_PROPERTYPUT, value.value);
	}
	
	/**
	 * Returns the date and time when the item was last modified by the server. 
	 */
	@Override
	@DeclDISPID(12296)
	public Date getLastModificationTime() throws ComException {
		Object result = this._dispatchCall(12296, "LastModificationTime", DISPATCH_PROPERTYGET, null);
		return (Date)result;
	}
						
	/**
	 * Returns or sets a String that specifies the MessageClass of the object.
	 */
	@Override
	@DeclDISPID(26)
	public String getMessageClass() throws ComException {
		Object result = this._dispatchCall(26, "MessageClass", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}

	@Override
	@DeclDISPID(26)
	public void setMessageClass(String value) throws ComException  {
		assert value != null;
		_dispatchCall(26, "MessageClass", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Contains mileage information associated with the item. 
	 */
	@Override
	@DeclDISPID(34100)
	public String getMileage() throws ComException {
		Object result = this._dispatchCall(34100, "Mileage", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}

	@Override
	@DeclDISPID(34100)
	public void setMileage(String value) throws ComException  {
		assert value != null;
		_dispatchCall(34100, "Mileage", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Exists to support migration of Microsoft Exchange Server public folder replicas that contain items with the PR_NDR_REASON_CODE MAPI property set to NDR_REASON_AGED_MESSAGE or NDR_REASON_AGED_PER_RECIPENT. 
	 */
	@Override
	@DeclDISPID(34062)
	public Boolean getNoAging() throws ComException {
		Object result = this._dispatchCall(34062, "NoAging", DISPATCH_PROPERTYGET, null);
		// The result is a boxed Boolean and may be null. Callers that unbox it to boolean would
		// get a NullPointerException in that case.
		return (Boolean)result;
	}

	@Override
	@DeclDISPID(34062)
	public void setNoAging(Boolean value) throws ComException  {
		assert value != null;
		_dispatchCall(34062, "NoAging", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * The OutlookInternalVersion property returns a number that represents the Microsoft Outlook version. This is the primary version number that Microsoft Outlook uses internally. Values of OutlookInternalVersion can be compared to determine the sequence in which minor releases have been released and are therefore more useful than the values of OutlookVersion. 
	 */
	@Override
	@DeclDISPID(34130)
	public Integer getOutlookInternalVersion() throws ComException {
		Object result = this._dispatchCall(34130, "OutlookInternalVersion", DISPATCH_PROPERTYGET, null);
		// This is a boxed Integer that may be null. Compare two values numerically rather than
		// with ==, which compares references for Integer outside the small cached range.
		return (Integer)result;
	}
						
	/**
	 * The OutlookVersion property returns a string that represents the Microsoft Outlook version number that is typically displayed to users. 
	 */
	@Override
	@DeclDISPID(34132)
	public String getOutlookVersion() throws ComException {
		Object result = this._dispatchCall(34132, "OutlookVersion", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}
						
	/**
	 * Returns True if the item has been saved since the last modification. 
	 */
	@Override
	@DeclDISPID(61603)
	public Boolean getSaved() throws ComException {
		Object result = this._dispatchCall(61603, "Saved", DISPATCH_PROPERTYGET, null);
		// Reflects whether changes since the last save are stored. It is read fresh from the item
		// on every call.
		return (Boolean)result;
	}
						
	/**
	 * Returns a OlSensitivity indicating the sensitivity level of the item. 
	 */
	@Override
	@DeclDISPID(54)
	public OlSensitivity getSensitivity() throws ComException {
		Object result = this._dispatchCall(54, "Sensitivity", DISPATCH_PROPERTYGET, null);
		// Same mapping as Importance: a null result stays null, and any other result must be an
		// Integer for the cast to succeed.
		return result == null ? null : OlSensitivity.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(54)
	public void setSensitivity(OlSensitivity value) throws ComException  {
		assert value != null;
		// Sends the numeric sensitivity code that getSensitivity maps back with valueOf.
		_dispatchCall(54, "Sensitivity", DISPATCH_PROPERTYPUT, value.value);
	}
	
	/**
	 * Returns an estimated size (in bytes) indicating the amount of storage space that the item requires.
	 */
	@Override
	@DeclDISPID(3592)
	public Integer getSize() throws ComException {
		Object result = this._dispatchCall(3592, "Size", DISPATCH_PROPERTYGET, null);
		// The size is an estimate in bytes, returned as a boxed Integer that may be null.
		return (Integer)result;
	}
						
	/**
	 * Returns or sets a String indicating the subject of the message.
	 */
	@Override
	@DeclDISPID(55)
	public String getSubject() throws ComException {
		Object result = this._dispatchCall(55, "Subject", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}

	@Override
	@DeclDISPID(55)
	public void setSubject(String value) throws ComException  {
		assert value != null;
		_dispatchCall(55, "Subject", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Returns or sets a Boolean value specifying whether an item has been read or not. 
	 */
	@Override
	@DeclDISPID(61468)
	public Boolean getUnRead() throws ComException {
		Object result = this._dispatchCall(61468, "UnRead", DISPATCH_PROPERTYGET, null);
		return (Boolean)result;
	}

	@Override
	@DeclDISPID(61468)
	public void setUnRead(Boolean value) throws ComException  {
		assert value != null;
		_dispatchCall(61468, "UnRead", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Obtains the UserProperties collection of the specified object. 
	 */
	@Override
	@DeclDISPID(63510)
	public UserProperties getUserProperties() throws ComException {
		Object result = this._dispatchCall(63510, "UserProperties", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, UserPropertiesImpl.class);
	}
						
	/**
	 * Closes the item. 
	 * @param SaveMode OlInspectorClose to specify whether and how to save changes to the item before you close it
	 */
	@Override
	@DeclDISPID(61475)
	public void Close(OlInspectorClose SaveMode) throws ComException {
		assert SaveMode != null;
		// For methods, the fourth argument is the put value and stays null; real arguments follow
		// it in declared order. Here SaveMode travels as its numeric value, not as the enum.
		this._dispatchCall(61475, "Close", DISPATCH_METHOD, null, SaveMode.value);
	}
						
	/**
	 * Copies the item and returns a reference to the copy. 
	 */
	@Override
	@DeclDISPID(61490)
	public IDispatch Copy() throws ComException {
		Object result = this._dispatchCall(61490, "Copy", DISPATCH_METHOD, null);
		// Copy returns the new item untyped. The caller converts it, since the result is not
		// wrapped here.
		return (IDispatch)result;
	}
						
	/**
	 * Deletes the item. 
	 */
	@Override
	@DeclDISPID(61514)
	public void Delete() throws ComException {
		this._dispatchCall(61514, "Delete", DISPATCH_METHOD, null);
	}
						
	/**
	 * Displays the item. 
	 * @param Modal (optional, VARIANT_BOOL.NULL) 
	 */
	@Override
	@DeclDISPID(61606)
	public void Display(Object Modal) throws ComException {
		assert Modal != null;
		// Variant.param wraps the untyped Modal value so the dispatch layer can pass it as a
		// VARIANT.
		this._dispatchCall(61606, "Display", DISPATCH_METHOD, null, Variant.param(Modal));
	}
						
	/**
	 * Moves the item to another folder and returns a reference to the item's new location. 
	 * @param DestFldr 
	 */
	@Override
	@DeclDISPID(61492)
	public IDispatch Move(MAPIFolder DestFldr) throws ComException {
		// Dispatch.param converts the folder wrapper into a dispatch argument for the call.
		Object result = this._dispatchCall(61492, "Move", DISPATCH_METHOD, null, Dispatch.param(DestFldr));
		// The moved item is returned untyped, as the item at its new location. Callers should use
		// this reference rather than assuming this wrapper follows the move.
		return (IDispatch)result;
	}
						
	/**
	 * Prints the item. 
	 */
	@Override
	@DeclDISPID(61491)
	public void PrintOut() throws ComException {
		this._dispatchCall(61491, "PrintOut", DISPATCH_METHOD, null);
	}
						
	/**
	 * Saves the item. 
	 */
	@Override
	@DeclDISPID(61512)
	public void Save() throws ComException {
		this._dispatchCall(61512, "Save", DISPATCH_METHOD, null);
	}
						
	/**
	 * Saves the item to a file. 
	 * @param Path 
	 * @param Type (optional, VARIANT.NULL) 
	 */
	@Override
	@DeclDISPID(61521)
	public void SaveAs(String Path, Object Type) throws ComException {
		assert Path != null;
		assert Type != null;
		// Path is passed as a plain String. Type is wrapped with Variant.param because it is
		// declared as an untyped VARIANT.
		this._dispatchCall(61521, "SaveAs", DISPATCH_METHOD, null, Path, Variant.param(Type));
	}
						
	/**
	 * The ContactNames property returns a semicolon-delimited list of Microsoft Outlook item contacts, as specified by the PidLidContacts MAPI named property. The item must be a task, meeting, or journal item.
	 */
	@Override
	@DeclDISPID(3588)
	public String getContactNames() throws ComException {
		Object result = this._dispatchCall(3588, "ContactNames", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}

	@Override
	@DeclDISPID(3588)
	public void setContactNames(String value) throws ComException  {
		assert value != null;
		_dispatchCall(3588, "ContactNames", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 The DocPosted property returns a Boolean value that indicates whether a posted document initiated the journal item, as specified by the PidLidLogDocumentPosted MAPI named property.
	 */
	@Override
	@DeclDISPID(34577)
	public Boolean getDocPosted() throws ComException {
		Object result = this._dispatchCall(34577, "DocPosted", DISPATCH_PROPERTYGET, null);
		return (Boolean)result;
	}

	@Override
	@DeclDISPID(34577)
	public void setDocPosted(Boolean value) throws ComException  {
		assert value != null;
		_dispatchCall(34577, "DocPosted", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * The DocPrinted property returns a Boolean value that indicates whether a print action initiated the journal item, as specified by the PidLidLogDocumentPrinted MAPI named property.
	 */
	@Override
	@DeclDISPID(34574)
	public Boolean getDocPrinted() throws ComException {
		Object result = this._dispatchCall(34574, "DocPrinted", DISPATCH_PROPERTYGET, null);
		return (Boolean)result;
	}

	@Override
	@DeclDISPID(34574)
	public void setDocPrinted(Boolean value) throws ComException  {
		assert value != null;
		_dispatchCall(34574, "DocPrinted", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * The DocRouted property returns a Boolean value that indicates whether a routed document initiated the journal item, as specified by the PidLidLogDocumentRouted MAPI named property.
	 */
	@Override
	@DeclDISPID(34576)
	public Boolean getDocRouted() throws ComException {
		Object result = this._dispatchCall(34576, "DocRouted", DISPATCH_PROPERTYGET, null);
		return (Boolean)result;
	}

	@Override
	@DeclDISPID(34576)
	public void setDocRouted(Boolean value) throws ComException  {
		assert value != null;
		_dispatchCall(34576, "DocRouted", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * The DocSaved property returns a Boolean value that indicates whether a save action initiated the journal item, as specified by the PidLidLogDocumentSaved MAPI named property.
	 */
	@Override
	@DeclDISPID(34575)
	public Boolean getDocSaved() throws ComException {
		Object result = this._dispatchCall(34575, "DocSaved", DISPATCH_PROPERTYGET, null);
		return (Boolean)result;
	}

	@Override
	@DeclDISPID(34575)
	public void setDocSaved(Boolean value) throws ComException  {
		assert value != null;
		_dispatchCall(34575, "DocSaved", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * The Duration property returns or sets a long integer that specifies the duration, in minutes, of an Outlook item. The property returns 0xffffffff if the property is not specified.
	 */
	@Override
	@DeclDISPID(34567)
	public Integer getDuration() throws ComException {
		// Duration comes back as a 32-bit Integer, so the "not specified" value 0xffffffff reads
		// here as -1. Callers should test for -1 before treating the result as minutes.
		Object result = this._dispatchCall(34567, "Duration", DISPATCH_PROPERTYGET, null);
		return (Integer)result;
	}

	@Override
	@DeclDISPID(34567)
	public void setDuration(Integer value) throws ComException  {
		assert value != null;
		_dispatchCall(34567, "Duration", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * The End property returns or sets the end date and time of an Outlook item.
	 */
	@Override
	@DeclDISPID(34568)
	public Date getEnd() throws ComException {
		Object result = this._dispatchCall(34568, "End", DISPATCH_PROPERTYGET, null);
		return (Date)result;
	}

	@Override
	@DeclDISPID(34568)
	public void setEnd(Date value) throws ComException  {
		assert value != null;
		_dispatchCall(34568, "End", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * The Type property returns or sets a string that indicates the type of activity recorded by a Journal item. The property corresponds to the InfoType named property.
	 */
	@Override
	@DeclDISPID(34560)
	public String getType() throws ComException {
		Object result = this._dispatchCall(34560, "Type", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}

	@Override
	@DeclDISPID(34560)
	public void setType(String value) throws ComException  {
		assert value != null;
		_dispatchCall(34560, "Type", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Returns the Recipients collection for the item. 
	 */
	@Override
	@DeclDISPID(63508)
	public Recipients getRecipients() throws ComException {
		Object result = this._dispatchCall(63508, "Recipients", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, RecipientsImpl.class);
	}
						
	/**
	 * The Start property returns or sets the start date and time of an Outlook item.
	 */
	@Override
	@DeclDISPID(34566)
	public Date getStart() throws ComException {
		Object result = this._dispatchCall(34566, "Start", DISPATCH_PROPERTYGET, null);
		return (Date)result;
	}

	@Override
	@DeclDISPID(34566)
	public void setStart(Date value) throws ComException  {
		assert value != null;
		_dispatchCall(34566, "Start", DISPATCH_PROPERTYPUT, value);
	}
	
	/**
	 * Returns an item for forwarding. 
	 */
	@Override
	@DeclDISPID(63507)
	public MailItem Forward() throws ComException {
		Object result = this._dispatchCall(63507, "Forward", DISPATCH_METHOD, null);
		if (result == null) return null;
		Dispatch disp = (Dispatch)result;
		// Unlike most getters here, the result is cast to Dispatch and converted with the instance
		// as() to the interface MailItem, not to an Impl class. A non-null result that is not a
		// Dispatch throws ClassCastException.
		return disp.as(MailItem.class);
	}
						
	/**
	 * Returns an item for reply. 
	 */
	@Override
	@DeclDISPID(63504)
	public MailItem Reply() throws ComException {
		Object result = this._dispatchCall(63504, "Reply", DISPATCH_METHOD, null);
		if (result == null) return null;
		Dispatch disp = (Dispatch)result;
		// Same conversion as Forward: the raw result must be a Dispatch, and it is viewed through
		// the MailItem interface.
		return disp.as(MailItem.class);
	}
						
	/**
	 * Returns an item for a reply to sender and for all recipients. 
	 */
	@Override
	@DeclDISPID(63505)
	public MailItem ReplyAll() throws ComException {
		Object result = this._dispatchCall(63505, "ReplyAll", DISPATCH_METHOD, null);
		if (result == null) return null;
		Dispatch disp = (Dispatch)result;
		// Same conversion as Forward and Reply: a null result returns null before the cast is
		// attempted.
		return disp.as(MailItem.class);
	}
						
	/**
	 * The StartTimer method makes Microsoft Outlook create an entry in the Journal automatically based on your work on a particular file. The method internally sets the MAPI property PidLidLogStart. The log entry type that Outlook creates is determined by the parent location of the item. If you want to control the InfoType value, call StartTimer on an item in the Mail or Other folder and then set the Type property of the item to the InfoType value that you want before you save the item.
	 */
	@Override
	@DeclDISPID(63269)
	public void StartTimer() throws ComException {
		// Start the timer before StopTimer, so that StopTimer has a log start to complete.
		this._dispatchCall(63269, "StartTimer", DISPATCH_METHOD, null);
	}
						
	/**
	 * The StopTimer method stops the timer and Outlook writes the MAPI properties PidLidLogStart and PidLidLogEnd, if not previously were set, to finish the journal entry. 
	 */
	@Override
	@DeclDISPID(63270)
	public void StopTimer() throws ComException {
		// Stops the timer started by StartTimer and completes the journal entry's timing
		// properties.
		this._dispatchCall(63270, "StopTimer", DISPATCH_METHOD, null);
	}
						
	/**
	 * The download status of a mail item. 
	 */
	@Override
	@DeclDISPID(64077)
	public OlDownloadState getDownloadState() throws ComException {
		Object result = this._dispatchCall(64077, "DownloadState", DISPATCH_PROPERTYGET, null);
		// The download state arrives as a number and is mapped to OlDownloadState. Null is passed
		// through without mapping.
		return result == null ? null : OlDownloadState.valueOf((Integer)result);
	}
						
	/**
	 * ShowCategoriesDialog displays the category picker dialog box.
	 */
	@Override
	@DeclDISPID(64011)
	public void ShowCategoriesDialog() throws ComException {
		this._dispatchCall(64011, "ShowCategoriesDialog", DISPATCH_METHOD, null);
	}
						
	/**
	 * Returns a collection that represents the properties of an item.
	 */
	@Override
	@DeclDISPID(64009)
	public ItemProperties getItemProperties() throws ComException {
		Object result = this._dispatchCall(64009, "ItemProperties", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, ItemPropertiesImpl.class);
	}
						
	/**
	 * Represents the REMOTE_STATUS value for an item in Cached Exchange Mode. This can be one of the OlRemoteStatus constants. 
	 */
	@Override
	@DeclDISPID(34161)
	public OlRemoteStatus getMarkForDownload() throws ComException {
		Object result = this._dispatchCall(34161, "MarkForDownload", DISPATCH_PROPERTYGET, null);
		// The remote status number is mapped to OlRemoteStatus. The setter below sends the same
		// number back through value.
		return result == null ? null : OlRemoteStatus.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(34161)
	public void setMarkForDownload(OlRemoteStatus value) throws ComException  {
		assert value != null;
		// Sends the constant's numeric value under the same DISPID that the getter reads.
		_dispatchCall(34161, "MarkForDownload", DISPATCH_PROPERTYPUT, value.value);
	}
	
	/**
	 * Indicates if there is an unresolved conflict for this item. 
	 */
	@Override
	@DeclDISPID(64164)
	public Boolean getIsConflict() throws ComException {
		Object result = this._dispatchCall(64164, "IsConflict", DISPATCH_PROPERTYGET, null);
		return (Boolean)result;
	}
						
	/**
	 * Indicates that this item won AutoResolve. This property is only available in an ItemAdd/ItemChange event sink at AutoResolve time. 
	 */
	@Override
	@DeclDISPID(64186)
	public Boolean getAutoResolvedWinner() throws ComException {
		Object result = this._dispatchCall(64186, "AutoResolvedWinner", DISPATCH_PROPERTYGET, null);
		return (Boolean)result;
	}
						
	/**
	 * All Conflicting Items for the given item 
	 */
	@Override
	@DeclDISPID(64187)
	public Conflicts getConflicts() throws ComException {
		Object result = this._dispatchCall(64187, "Conflicts", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, ConflictsImpl.class);
	}
						
	/**
	 * Returns the PropertyAccessor object for the item. 
	 */
	@Override
	@DeclDISPID(64253)
	public PropertyAccessor getPropertyAccessor() throws ComException {
		Object result = this._dispatchCall(64253, "PropertyAccessor", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		Dispatch disp = (Dispatch)result;
		// PropertyAccessor follows the Forward pattern. It casts to Dispatch and converts to the
		// interface type, so a non-Dispatch result fails at the cast.
		return disp.as(PropertyAccessor.class);
	}
						
	/**
	 * Returns the Conversation object associated with this item.
	 */
	@Override
	@DeclDISPID(64596)
	public _Conversation GetConversation() throws ComException {
		// GetConversation is invoked as a method (DISPATCH_METHOD), unlike the property getters
		// around it, so the flag must stay as it is.
		Object result = this._dispatchCall(64596, "GetConversation", DISPATCH_METHOD, null);
		return result == null ? null : Dispatch.as(result, _ConversationImpl.class);
	}
						
	/**
	 * Gets the Conversation ID of the item.
	 */
	@Override
	@DeclDISPID(64629)
	public String getConversationID() throws ComException {
		Object result = this._dispatchCall(64629, "ConversationID", DISPATCH_PROPERTYGET, null);
		return (String)result;
	}
						
	/**
	 * For internal use only.
	 * @param progId For internal use only.
	 */
	public _JournalItemImpl(String progId) throws ComException {
		// Creates a new COM object from the ProgID and binds it to the _JournalItem interface ID.
		// That ID matches the interface GUID in the class comment.
		super(progId, "{00063022-0000-0000-C000-000000000046}");
	}
	
	/**
	 * For internal use only.
	 * @param ndisp For internal use only.
	 */
	protected _JournalItemImpl(long ndisp) {
		// Wraps an existing native dispatch handle instead of creating a new object.
		super(ndisp);
	}

	@Override
	public String toString() {
		// Wraps the base description in brackets so log output shows which wrapper class holds the
		// handle.
		return "[_JournalItemImpl" + super.toString() + "]";
	}
}
