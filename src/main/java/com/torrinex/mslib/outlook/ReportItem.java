package com.torrinex.mslib.outlook;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.com.Variant;
import com.torrinex.mslib.outlook.impl.ActionsImpl;
import com.torrinex.mslib.outlook.impl.AttachmentsImpl;
import com.torrinex.mslib.outlook.impl.ConflictsImpl;
import com.torrinex.mslib.outlook.impl.FormDescriptionImpl;
import com.torrinex.mslib.outlook.impl.ItemPropertiesImpl;
import com.torrinex.mslib.outlook.impl.UserPropertiesImpl;
import com.torrinex.mslib.outlook.impl._ApplicationImpl;
import com.torrinex.mslib.outlook.impl._ConversationImpl;
import com.torrinex.mslib.outlook.impl._InspectorImpl;
import com.torrinex.mslib.outlook.impl._NameSpaceImpl;

import java.util.Date;

/**
 * Report object that has no direct form representation in the Microsoft
 * Office Outlook window.
 */
@CoClass(guid = "{00061035-0000-0000-C000-000000000046}")
public class ReportItem extends Dispatch implements _ReportItem {

	/**
	 * Initializing this field calls __TypeLib.load() once, when the class is first initialized,
	 * before any constructor or dispatch call in this class runs.
	 */
	static boolean __typelib__loaded = __TypeLib.load();

	public ReportItem() throws ComException {
		// The first GUID must stay equal to the @CoClass guid above. Creation failure surfaces as
		// ComException from this constructor.
		super("{00061035-0000-0000-C000-000000000046}", "{00063026-0000-0000-C000-000000000046}");
	}

	/**
	 * Wraps an already obtained dispatch handle instead of creating a new instance. Protected, so
	 * only subclasses and this package can reach it.
	 */
	protected ReportItem(long ndisp) {
		super(ndisp);
	}

	/**
	 * Returns the Application object.
	 */
	@Override
	@DeclDISPID(61440)
	public _Application getApplication() throws ComException {
		// Every member passes its DISPID twice, once in @DeclDISPID and once here, and both must
		// agree with the name string. A null result means the property came back empty, and the
		// getter returns null instead of throwing.
		Object ret = _dispatchCall(61440, "Application", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return Dispatch.as(ret, _ApplicationImpl.class);
	}

	/**
	 * Returns an OlObjectClass value indicating the object's type.
	 */
	@Override
	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException {
		Object ret = _dispatchCall(61450, "Class", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		// The raw result must be an Integer; any other boxed type throws ClassCastException before
		// valueOf is reached.
		return OlObjectClass.valueOf((Integer)ret);
	}

	/**
	 * Returns the current session.
	 */
	@Override
	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException {
		Object ret = _dispatchCall(61451, "Session", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return Dispatch.as(ret, _NameSpaceImpl.class);
	}

	/**
	 * Returns an Object that represents the parent object of the specified object.
	 */
	@Override
	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException {
		Object ret = _dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		// No wrapper class is applied, so the caller gets the bare IDispatch and must convert it
		// to the concrete parent type itself.
		return (IDispatch) ret;
	}

	/**
	 * Returns an Actions collection that represents all actions available for the specified item.
	 * Read-only.
	 */
	@Override
	@DeclDISPID(63511)
	public Actions getActions() throws ComException {
		Object ret = _dispatchCall(63511, "Actions", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return Dispatch.as(ret, ActionsImpl.class);
	}

	/**
	 * Returns an Attachments object. Read-only.
	 */
	@Override
	@DeclDISPID(63509)
	public Attachments getAttachments() throws ComException {
		Object ret = _dispatchCall(63509, "Attachments", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return Dispatch.as(ret, AttachmentsImpl.class);
	}

	/**
	 * Text that specifies how billing for this item should be allocated to a client.
	 */
	@Override
	@DeclDISPID(34101)
	public String getBillingInformation() throws ComException {
		Object ret = _dispatchCall(34101, "BillingInformation", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	@Override
	@DeclDISPID(34101)
	public void setBillingInformation(String value) throws ComException {
		// The null check only runs when assertions are enabled with -ea; otherwise a null value
		// reaches the put call unchecked. The same applies to every setter and method below.
		assert(value != null);
		_dispatchCall(34101, "BillingInformation", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The clear-text body of the Outlook item.
	 */
	@Override
	@DeclDISPID(37120)
	public String getBody() throws ComException {
		Object ret = _dispatchCall(37120, "Body", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	@Override
	@DeclDISPID(37120)
	public void setBody(String value) throws ComException {
		assert(value != null);
		_dispatchCall(37120, "Body", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The categories associated with the Outlook item.
	 */
	@Override
	@DeclDISPID(36865)
	public String getCategories() throws ComException {
		Object ret = _dispatchCall(36865, "Categories", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	@Override
	@DeclDISPID(36865)
	public void setCategories(String value) throws ComException {
		assert(value != null);
		_dispatchCall(36865, "Categories", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The names of the companies associated with the item.
	 */
	@Override
	@DeclDISPID(34107)
	public String getCompanies() throws ComException {
		Object ret = _dispatchCall(34107, "Companies", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	@Override
	@DeclDISPID(34107)
	public void setCompanies(String value) throws ComException {
		assert(value != null);
		_dispatchCall(34107, "Companies", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * A binary value that contains the unique identifier for the top-level parent of 
	 * the message and the time the message was received. Read-only.
	 */
	@Override
	@DeclDISPID(64192)
	public String getConversationIndex() throws ComException {
		// Although the index is described as binary, it is handed back through a String cast; a
		// result of any other type throws ClassCastException.
		Object ret = _dispatchCall(64192, "ConversationIndex", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	/**
	 * The conversation topic. Read-only.
	 */
	@Override
	@DeclDISPID(112)
	public String getConversationTopic() throws ComException {
		Object ret = _dispatchCall(112, "ConversationTopic", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	/**
	 * The date and time the item was created. Read-only.
	 */
	@Override
	@DeclDISPID(12295)
	public Date getCreationTime() throws ComException {
		Object ret = _dispatchCall(12295, "CreationTime", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		// The returned value is cast straight to Date, so no time-zone conversion happens here.
		return (Date) ret;
	}

	/**
	 * Returns a String that uniquely identifies an item. Read-only.
	 */
	@Override
	@DeclDISPID(61470)
	public String getEntryID() throws ComException {
		Object ret = _dispatchCall(61470, "EntryID", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	/**
	 * Returns a FormDescription object that represents a custom form for the specified item.
	 * Read-only.
	 */
	@Override
	@DeclDISPID(61589)
	public FormDescription getFormDescription() throws ComException {
		Object ret = _dispatchCall(61589, "FormDescription", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return Dispatch.as(ret, FormDescriptionImpl.class);
	}

	/**
	 * Returns the Inspector object associated with the item. Read-only.
	 */
	@Override
	@DeclDISPID(61502)
	public _Inspector getGetInspector() throws ComException {
		// The doubled "Get" comes from the member name GetInspector, which is read as a property
		// get, not invoked as a method.
		Object ret = _dispatchCall(61502, "GetInspector", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return Dispatch.as(ret, _InspectorImpl.class);
	}

	/**
	 * An OlImportance value that sets the importance.
	 */
	@Override
	@DeclDISPID(23)
	public OlImportance getImportance() throws ComException {
		Object ret = _dispatchCall(23, "Importance", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return OlImportance.valueOf((Integer)ret);
	}

	@Override
	@DeclDISPID(23)
	public void setImportance(OlImportance value) throws ComException {
		assert(value != null);
		// The enum's numeric code is sent, not the enum object. For example, an OlImportance whose
		// value field is 2 goes out as the integer 2.
		_dispatchCall(23, "Importance", DISPATCH_PROPERTYPUT, value.value);
	}

	/**
	 * Returns the date and time Outlook marked the item as being modified. Read-only.
	 */
	@Override
	@DeclDISPID(12296)
	public Date getLastModificationTime() throws ComException {
		Object ret = _dispatchCall(12296, "LastModificationTime", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (Date) ret;
	}

	/**
	 * The message class of the Outlook item.
	 */
	@Override
	@DeclDISPID(26)
	public String getMessageClass() throws ComException {
		Object ret = _dispatchCall(26, "MessageClass", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	@Override
	@DeclDISPID(26)
	public void setMessageClass(String value) throws ComException {
		assert(value != null);
		_dispatchCall(26, "MessageClass", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The mileage for the Outlook item. Use this property when billing for time. 
	 * The string doesn't need to be a number, e.g. can be "A200378" or similar reference identifier.
	 */
	@Override
	@DeclDISPID(34100)
	public String getMileage() throws ComException {
		Object ret = _dispatchCall(34100, "Mileage", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	@Override
	@DeclDISPID(34100)
	public void setMileage(String value) throws ComException {
		assert(value != null);
		_dispatchCall(34100, "Mileage", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * True if the item should not be AutoArchived by Outlook. 
	 * If NoAging is false, then Outlook's archiving process will be allowed to archive this item.
	 */
	@Override
	@DeclDISPID(34062)
	public Boolean getNoAging() throws ComException {
		Object ret = _dispatchCall(34062, "NoAging", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (Boolean) ret;
	}

	@Override
	@DeclDISPID(34062)
	public void setNoAging(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(34062, "NoAging", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * Returns the internal version of Outlook for the item. Read-only.
	 */
	@Override
	@DeclDISPID(34130)
	public Integer getOutlookInternalVersion() throws ComException {
		Object ret = _dispatchCall(34130, "OutlookInternalVersion", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (Integer) ret;
	}

	/**
	 * Returns a string representing the version of Outlook in which the item has been saved. 
	 * Read-only.
	 */
	@Override
	@DeclDISPID(34132)
	public String getOutlookVersion() throws ComException {
		Object ret = _dispatchCall(34132, "OutlookVersion", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	/**
	 * Returns whether the item has been changed since it was last saved. Read-only.
	 */
	@Override
	@DeclDISPID(61603)
	public Boolean getSaved() throws ComException {
		Object ret = _dispatchCall(61603, "Saved", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (Boolean) ret;
	}

	/**
	 * The OlSensitivity value that sets the sensitivity of the item. 
	 */
	@Override
	@DeclDISPID(54)
	public OlSensitivity getSensitivity() throws ComException {
		Object ret = _dispatchCall(54, "Sensitivity", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return OlSensitivity.valueOf((Integer)ret);
	}

	@Override
	@DeclDISPID(54)
	public void setSensitivity(OlSensitivity value) throws ComException {
		assert(value != null);
		_dispatchCall(54, "Sensitivity", DISPATCH_PROPERTYPUT, value.value);
	}

	/**
	 * The size of the item in bytes. Read-only.
	 */
	@Override
	@DeclDISPID(3592)
	public Integer getSize() throws ComException {
		Object ret = _dispatchCall(3592, "Size", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (Integer) ret;
	}

	/**
	 * The subject of the item.
	 */
	@Override
	@DeclDISPID(55)
	public String getSubject() throws ComException {
		Object ret = _dispatchCall(55, "Subject", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	@Override
	@DeclDISPID(55)
	public void setSubject(String value) throws ComException {
		assert(value != null);
		_dispatchCall(55, "Subject", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * True if the item has not been viewed or has been modified since it was last saved.
	 */
	@Override
	@DeclDISPID(61468)
	public Boolean getUnRead() throws ComException {
		Object ret = _dispatchCall(61468, "UnRead", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (Boolean) ret;
	}

	@Override
	@DeclDISPID(61468)
	public void setUnRead(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(61468, "UnRead", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * Allows you to return a collection of UserProperty objects associated with the item. 
	 * Use the UserProperties property to add custom properties to Microsoft Outlook items. 
	 */
	@Override
	@DeclDISPID(63510)
	public UserProperties getUserProperties() throws ComException {
		Object ret = _dispatchCall(63510, "UserProperties", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return Dispatch.as(ret, UserPropertiesImpl.class);
	}

	/**
	 * Closes an item. SaveMode is one of the OlInspectorClose constants.
	 */
	@Override
	@DeclDISPID(61475)
	public void Close(OlInspectorClose SaveMode) throws ComException {
		assert(SaveMode != null);
		// Close takes its single argument as the numeric code of SaveMode, placed after the null
		// fourth parameter like every other method argument here.
		_dispatchCall(61475, "Close", DISPATCH_METHOD, null, SaveMode.value);
	}

	/**
	 * Returns a copy of the selected item. The source item remains unchanged.
	 */
	@Override
	@DeclDISPID(61490)
	public IDispatch Copy() throws ComException {
		// The copy is a separate item; it is returned untyped, so the caller must convert it.
		Object ret = _dispatchCall(61490, "Copy", DISPATCH_METHOD, null);
		if (ret == null) return null;
		return (IDispatch) ret;
	}

	/**
	 * Deletes an item.
	 */
	@Override
	@DeclDISPID(61514)
	public void Delete() throws ComException {
		_dispatchCall(61514, "Delete", DISPATCH_METHOD, null);
	}

	/**
	 * Displays an item. Modal is True or False specifying whether the item will be opened modally or modelessly. 
	 */
	@Override
	@DeclDISPID(61606)
	public void Display(Object Modal) throws ComException {
		assert(Modal != null);
		// Modal is typed Object, so it goes through Variant.param rather than being passed
		// directly like the String arguments.
		_dispatchCall(61606, "Display", DISPATCH_METHOD, null, Variant.param(Modal));
	}

	/**
	 * Moves an item to a different folder. Returns a moved item object.
	 */
	@Override
	@DeclDISPID(61492)
	public IDispatch Move(MAPIFolder DestFldr) throws ComException {
		// DestFldr goes through Dispatch.param, unlike the other arguments. The result is the
		// moved item as returned, which the caller should use from here on.
		Object ret = _dispatchCall(61492, "Move", DISPATCH_METHOD, null, Dispatch.param(DestFldr));
		if (ret == null) return null;
		return (IDispatch) ret;
	}

	/**
	 * Prints an item.
	 */
	@Override
	@DeclDISPID(61491)
	public void PrintOut() throws ComException {
		_dispatchCall(61491, "PrintOut", DISPATCH_METHOD, null);
	}

	/**
	 * Saves an item. If the item has been previously saved, Save applies the changes; 
	 * for a new item, the item is saved to Outlook's default location.
	 */
	@Override
	@DeclDISPID(61512)
	public void Save() throws ComException {
		_dispatchCall(61512, "Save", DISPATCH_METHOD, null);
	}

	/**
	 * Saves an item to a file. Type is one of the OlSaveAsType constants. 
	 */
	@Override
	@DeclDISPID(61521)
	public void SaveAs(String Path, Object Type) throws ComException {
		assert(Path != null);
		assert(Type != null);
		// Path is passed as a plain String, while Type, typed Object, goes through Variant.param.
		// Argument order must match the method's parameter order.
		_dispatchCall(61521, "SaveAs", DISPATCH_METHOD, null, Path, Variant.param(Type));
	}

	/**
	 * Returns the current status of a ReportItem, indicating whether its download
	 * has been completed.
	 * Read-only.
	 */
	@Override
	@DeclDISPID(64077)
	public OlDownloadState getDownloadState() throws ComException {
		Object ret = _dispatchCall(64077, "DownloadState", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return OlDownloadState.valueOf((Integer)ret);
	}

	/**
	 * Displays the Categories dialog box, allowing users to assign color categories
	 * to the item.
	 */
	@Override
	@DeclDISPID(64011)
	public void ShowCategoriesDialog() throws ComException {
		_dispatchCall(64011, "ShowCategoriesDialog", DISPATCH_METHOD, null);
	}

	/**
	 * Returns an ItemProperties collection that represents all properties of the item.
	 * Read-only.
	 */
	@Override
	@DeclDISPID(64009)
	public ItemProperties getItemProperties() throws ComException {
		Object ret = _dispatchCall(64009, "ItemProperties", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return Dispatch.as(ret, ItemPropertiesImpl.class);
	}

	/**
	 * The OlRemoteStatus value that sets the download mark for the item. 
	 */
	@Override
	@DeclDISPID(34161)
	public OlRemoteStatus getMarkForDownload() throws ComException {
		Object ret = _dispatchCall(34161, "MarkForDownload", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return OlRemoteStatus.valueOf((Integer)ret);
	}

	@Override
	@DeclDISPID(34161)
	public void setMarkForDownload(OlRemoteStatus value) throws ComException {
		assert(value != null);
		_dispatchCall(34161, "MarkForDownload", DISPATCH_PROPERTYPUT, value.value);
	}

	/**
	 * Returns True if the item is in conflict. Read-only.
	 */
	@Override
	@DeclDISPID(64164)
	public Boolean getIsConflict() throws ComException {
		Object ret = _dispatchCall(64164, "IsConflict", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (Boolean) ret;
	}

	/**
	 * Returns True if the item in conflict was automatically resolved.
	 * Read-only.
	 */
	@Override
	@DeclDISPID(64186)
	public Boolean getAutoResolvedWinner() throws ComException {
		Object ret = _dispatchCall(64186, "AutoResolvedWinner", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (Boolean) ret;
	}

	/**
	 * Returns the collection of items that are in conflict with an offline item. Read-only.
	 */
	@Override
	@DeclDISPID(64187)
	public Conflicts getConflicts() throws ComException {
		Object ret = _dispatchCall(64187, "Conflicts", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return Dispatch.as(ret, ConflictsImpl.class);
	}

	/**
	 * Provides access to all the properties available for an item. Read-only.
	 */
	@Override
	@DeclDISPID(64253)
	public PropertyAccessor getPropertyAccessor() throws ComException {
		Object ret = _dispatchCall(64253, "PropertyAccessor", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		Dispatch disp = (Dispatch)ret;
		// Unlike the other object getters, this one requires the raw result to already be a
		// Dispatch, or it throws ClassCastException. It converts through the instance method as
		// with PropertyAccessor.class rather than the static Dispatch.as with an Impl class.
		return disp.as(PropertyAccessor.class);
	}

	/**
	 * Returns the Conversation object to which the item or group of items belongs.
	 */
	@Override
	@DeclDISPID(64596)
	public _Conversation GetConversation() throws ComException {
		// GetConversation is invoked with DISPATCH_METHOD, not read as a property, so it keeps its
		// verb name instead of a get prefix.
		Object ret = _dispatchCall(64596, "GetConversation", DISPATCH_METHOD, null);
		if (ret == null) return null;
		return Dispatch.as(ret, _ConversationImpl.class);
	}

	/**
	 * Returns the ConversationID for the current item. Read-only.
	 */
	@Override
	@DeclDISPID(64629)
	public String getConversationID() throws ComException {
		Object ret = _dispatchCall(64629, "ConversationID", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	/**
	 * Returns the retention policy name of the item. Read-only.
	 */
	@Override
	@DeclDISPID(64651)
	public String getRetentionPolicyName() throws ComException {
		Object ret = _dispatchCall(64651, "RetentionPolicyName", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (String) ret;
	}

	/**
	 * Returns the date the retention period for the item will expire. Read-only.
	 */
	@Override
	@DeclDISPID(64650)
	public Date getRetentionExpirationDate() throws ComException {
		Object ret = _dispatchCall(64650, "RetentionExpirationDate", DISPATCH_PROPERTYGET, null);
		if (ret == null) return null;
		return (Date) ret;
	}

	@Override
	public String toString() {
		return "[ReportItem" + super.toString() + "]";
	}



}
