/*
 * Exposes a COM report item to Java as a typed wrapper: each getter, setter and action method
 * sends one late-bound IDispatch call through the inherited _dispatchCall, naming both a numeric
 * DISPID and the member name, plus a property-get, property-put or method flag. Raw results are
 * then shaped on the way out: object results go through Dispatch.as with a matching Impl class,
 * enum-backed integers go through the enum's valueOf, and strings, booleans, integers and dates
 * are plain casts. The members share no state beyond the dispatch handle held by the superclass,
 * so calls may come in any order once an instance exists.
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
import com.torrinex.mslib.outlook.OlDownloadState;
import com.torrinex.mslib.outlook.OlImportance;
import com.torrinex.mslib.outlook.OlInspectorClose;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook.OlRemoteStatus;
import com.torrinex.mslib.outlook.OlSensitivity;
import com.torrinex.mslib.outlook.PropertyAccessor;
import com.torrinex.mslib.outlook.UserProperties;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._Conversation;
import com.torrinex.mslib.outlook._Inspector;
import com.torrinex.mslib.outlook._NameSpace;
import com.torrinex.mslib.outlook._ReportItem;

import java.util.Date;

/**
 * The CoClass annotation carries the class GUID for this wrapper, while the constructor passes a
 * separate interface id to the superclass; each method's DeclDISPID value matches the first
 * argument it gives _dispatchCall, so when adding a member both numbers must be kept equal.
 */
@CoClass(guid = "{C091A94D-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _ReportItemImpl extends Dispatch implements _ReportItem {

	/**
	 * Every object-valued getter here follows the same shape: a null from the dispatch call is
	 * passed straight back as null rather than wrapped, and only a non-null result is handed to
	 * Dispatch.as with the concrete Impl class before the cast to the interface type.
	 */
	@DeclDISPID(61440)
	public _Application getApplication() throws ComException {
		Object result = _dispatchCall(61440,"Application", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (_Application) Dispatch.as(result, _ApplicationImpl.class);
	}

	/**
	 * Named with a trailing underscore because Object.getClass() is final and cannot be redeclared
	 * with a different return type; the COM property is still requested by its real name "Class",
	 * and the returned integer is mapped through OlObjectClass.valueOf, so a non-Integer result
	 * would throw ClassCastException.
	 */
	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException {
		Object result = _dispatchCall(61450,"Class", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return OlObjectClass.valueOf((Integer) result);
	}

	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException {
		Object result = _dispatchCall(61451,"Session", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (_NameSpace) Dispatch.as(result, _NameSpaceImpl.class);
	}

	/**
	 * Unlike the typed getters, the parent is returned as a bare IDispatch without any Dispatch.as
	 * step, so callers must convert it themselves to whatever container type they expect.
	 */
	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException {
		Object result = _dispatchCall(61441,"Parent", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (IDispatch) result;
	}

	@DeclDISPID(63511)
	public Actions getActions() throws ComException {
		Object result = _dispatchCall(63511,"Actions", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Actions) Dispatch.as(result, ActionsImpl.class);
	}

	@DeclDISPID(63509)
	public Attachments getAttachments() throws ComException {
		Object result = _dispatchCall(63509,"Attachments", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Attachments) Dispatch.as(result, AttachmentsImpl.class);
	}

	@DeclDISPID(34101)
	public String getBillingInformation() throws ComException {
		Object result = _dispatchCall(34101,"BillingInformation", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	/**
	 * Setters share one id with their getter and differ only by the DISPATCH_PROPERTYPUT flag; the
	 * null check is a Java assert, so it fires only when assertions are enabled, and otherwise a
	 * null is forwarded to the dispatch call unchanged.
	 */
	@DeclDISPID(34101)
	public void setBillingInformation(String value) throws ComException {
		assert (value != null);
		_dispatchCall(34101,"BillingInformation", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(37120)
	public String getBody() throws ComException {
		Object result = _dispatchCall(37120,"Body", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(37120)
	public void setBody(String value) throws ComException {
		assert (value != null);
		_dispatchCall(37120,"Body", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(36865)
	public String getCategories() throws ComException {
		Object result = _dispatchCall(36865,"Categories", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(36865)
	public void setCategories(String value) throws ComException {
		assert (value != null);
		_dispatchCall(36865,"Categories", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(34107)
	public String getCompanies() throws ComException {
		Object result = _dispatchCall(34107,"Companies", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(34107)
	public void setCompanies(String value) throws ComException {
		assert (value != null);
		_dispatchCall(34107,"Companies", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The conversation index is read-only here: there is no matching put method, and the value is
	 * cast to String as delivered.
	 */
	@DeclDISPID(64192)
	public String getConversationIndex() throws ComException {
		Object result = _dispatchCall(64192,"ConversationIndex", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(112)
	public String getConversationTopic() throws ComException {
		Object result = _dispatchCall(112,"ConversationTopic", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	/**
	 * Date-typed properties rely on the dispatch layer already having converted the COM date into
	 * java.util.Date; the cast fails with ClassCastException if any other type comes back.
	 */
	@DeclDISPID(12295)
	public Date getCreationTime() throws ComException {
		Object result = _dispatchCall(12295,"CreationTime", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Date) result;
	}

	@DeclDISPID(61470)
	public String getEntryID() throws ComException {
		Object result = _dispatchCall(61470,"EntryID", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(61589)
	public FormDescription getFormDescription() throws ComException {
		Object result = _dispatchCall(61589,"FormDescription", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (FormDescription) Dispatch.as(result, FormDescriptionImpl.class);
	}

	/**
	 * Although named like a method, this is issued as a property get under the member name
	 * "GetInspector", and the result is shaped into an _Inspector through _InspectorImpl.
	 */
	@DeclDISPID(61502)
	public _Inspector getGetInspector() throws ComException {
		Object result = _dispatchCall(61502,"GetInspector", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (_Inspector) Dispatch.as(result, _InspectorImpl.class);
	}

	@DeclDISPID(23)
	public OlImportance getImportance() throws ComException {
		Object result = _dispatchCall(23,"Importance", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return OlImportance.valueOf((Integer) result);
	}

	/**
	 * Enum setters send the enum's numeric value field rather than the enum object, so the round
	 * trip is setImportance(x) followed by getImportance() rebuilding the enum from that integer
	 * through valueOf.
	 */
	@DeclDISPID(23)
	public void setImportance(OlImportance value) throws ComException {
		assert (value != null);
		_dispatchCall(23,"Importance", DISPATCH_PROPERTYPUT, value.value);
	}

	@DeclDISPID(12296)
	public Date getLastModificationTime() throws ComException {
		Object result = _dispatchCall(12296,"LastModificationTime", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Date) result;
	}

	@DeclDISPID(26)
	public String getMessageClass() throws ComException {
		Object result = _dispatchCall(26,"MessageClass", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(26)
	public void setMessageClass(String value) throws ComException {
		assert (value != null);
		_dispatchCall(26,"MessageClass", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(34100)
	public String getMileage() throws ComException {
		Object result = _dispatchCall(34100,"Mileage", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(34100)
	public void setMileage(String value) throws ComException {
		assert (value != null);
		_dispatchCall(34100,"Mileage", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(34062)
	public Boolean getNoAging() throws ComException {
		Object result = _dispatchCall(34062,"NoAging", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Boolean) result;
	}

	@DeclDISPID(34062)
	public void setNoAging(Boolean value) throws ComException {
		assert (value != null);
		_dispatchCall(34062,"NoAging", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * Read-only integer property; the boxed Integer is returned so a null from the dispatch call
	 * reaches the caller instead of failing on unboxing.
	 */
	@DeclDISPID(34130)
	public Integer getOutlookInternalVersion() throws ComException {
		Object result = _dispatchCall(34130,"OutlookInternalVersion", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Integer) result;
	}

	@DeclDISPID(34132)
	public String getOutlookVersion() throws ComException {
		Object result = _dispatchCall(34132,"OutlookVersion", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(61603)
	public Boolean getSaved() throws ComException {
		Object result = _dispatchCall(61603,"Saved", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Boolean) result;
	}

	@DeclDISPID(54)
	public OlSensitivity getSensitivity() throws ComException {
		Object result = _dispatchCall(54,"Sensitivity", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return OlSensitivity.valueOf((Integer) result);
	}

	@DeclDISPID(54)
	public void setSensitivity(OlSensitivity value) throws ComException {
		assert (value != null);
		_dispatchCall(54,"Sensitivity", DISPATCH_PROPERTYPUT, value.value);
	}

	@DeclDISPID(3592)
	public Integer getSize() throws ComException {
		Object result = _dispatchCall(3592,"Size", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Integer) result;
	}

	@DeclDISPID(55)
	public String getSubject() throws ComException {
		Object result = _dispatchCall(55,"Subject", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(55)
	public void setSubject(String value) throws ComException {
		assert (value != null);
		_dispatchCall(55,"Subject", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(61468)
	public Boolean getUnRead() throws ComException {
		Object result = _dispatchCall(61468,"UnRead", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Boolean) result;
	}

	@DeclDISPID(61468)
	public void setUnRead(Boolean value) throws ComException {
		assert (value != null);
		_dispatchCall(61468,"UnRead", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(63510)
	public UserProperties getUserProperties() throws ComException {
		Object result = _dispatchCall(63510,"UserProperties", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (UserProperties) Dispatch.as(result, UserPropertiesImpl.class);
	}

	/**
	 * SaveMode is sent as its numeric value after the null argument slot, which every method call
	 * here passes before its real arguments.
	 */
	@DeclDISPID(61475)
	public void Close(OlInspectorClose SaveMode) throws ComException {
		assert (SaveMode != null);
		_dispatchCall(61475,"Close", DISPATCH_METHOD, null, SaveMode.value);
	}

	/**
	 * Copy returns the new item as a raw IDispatch, not a _ReportItem wrapper, so the copy must be
	 * converted by the caller before typed access.
	 */
	@DeclDISPID(61490)
	public IDispatch Copy() throws ComException {
		Object result = _dispatchCall(61490,"Copy", DISPATCH_METHOD, null);
		if (result == null) return null;
		return (IDispatch) result;
	}

	@DeclDISPID(61514)
	public void Delete() throws ComException {
		 _dispatchCall(61514,"Delete", DISPATCH_METHOD, null);
	}

	/**
	 * Modal is declared as Object and wrapped with Variant.param so that a Boolean or any other
	 * supplied value is sent as a COM variant.
	 */
	@DeclDISPID(61606)
	public void Display(Object Modal) throws ComException {
		assert (Modal != null);
		_dispatchCall(61606,"Display", DISPATCH_METHOD, null, Variant.param(Modal));
	}

	/**
	 * The destination folder is passed through Dispatch.param rather than as a plain Java object,
	 * and the moved item comes back as a raw IDispatch.
	 */
	@DeclDISPID(61492)
	public IDispatch Move(MAPIFolder DestFldr) throws ComException {
		Object result = _dispatchCall(61492,"Move", DISPATCH_METHOD, null, Dispatch.param(DestFldr));
		if (result == null) return null;
		return (IDispatch) result;
	}

	@DeclDISPID(61491)
	public void PrintOut() throws ComException {
		 _dispatchCall(61491,"PrintOut", DISPATCH_METHOD, null);
	}

	@DeclDISPID(61512)
	public void Save() throws ComException {
		 _dispatchCall(61512,"Save", DISPATCH_METHOD, null);
	}

	/**
	 * Path is sent as a plain String while Type goes through Variant.param; both are asserted
	 * non-null, so callers wanting the default format still have to supply a value.
	 */
	@DeclDISPID(61521)
	public void SaveAs(String Path, Object Type) throws ComException {
		assert (Path != null);
		assert (Type != null);
		_dispatchCall(61521,"SaveAs", DISPATCH_METHOD, null, Path, Variant.param(Type));
	}

	/**
	 * Read-only download state, mapped from its integer code through OlDownloadState.valueOf, with
	 * null passed back when the call yields nothing.
	 */
	@DeclDISPID(64077)
	public OlDownloadState getDownloadState() throws ComException {
		Object result = _dispatchCall(64077,"DownloadState", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return OlDownloadState.valueOf((Integer) result);
	}

	@DeclDISPID(64011)
	public void ShowCategoriesDialog() throws ComException {
		 _dispatchCall(64011,"ShowCategoriesDialog", DISPATCH_METHOD, null);
	}

	@DeclDISPID(64009)
	public ItemProperties getItemProperties() throws ComException {
		Object result = _dispatchCall(64009,"ItemProperties", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (ItemProperties) Dispatch.as(result, ItemPropertiesImpl.class);
	}

	/**
	 * Getter and setter pair on one id: the get maps the integer through OlRemoteStatus.valueOf,
	 * and the put below sends the enum's value field.
	 */
	@DeclDISPID(34161)
	public OlRemoteStatus getMarkForDownload() throws ComException {
		Object result = _dispatchCall(34161,"MarkForDownload", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return OlRemoteStatus.valueOf((Integer) result);
	}

	@DeclDISPID(34161)
	public void setMarkForDownload(OlRemoteStatus value) throws ComException {
		assert (value != null);
		_dispatchCall(34161,"MarkForDownload", DISPATCH_PROPERTYPUT, value.value);
	}

	@DeclDISPID(64164)
	public Boolean getIsConflict() throws ComException {
		Object result = _dispatchCall(64164,"IsConflict", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Boolean) result;
	}

	@DeclDISPID(64186)
	public Boolean getAutoResolvedWinner() throws ComException {
		Object result = _dispatchCall(64186,"AutoResolvedWinner", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Boolean) result;
	}

	/**
	 * Conflicts follows the common wrapping path, unlike the property accessor further down, which
	 * is converted a different way.
	 */
	@DeclDISPID(64187)
	public Conflicts getConflicts() throws ComException {
		Object result = _dispatchCall(64187,"Conflicts", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Conflicts) Dispatch.as(result, ConflictsImpl.class);
	}

	/**
	 * This getter departs from the shared pattern: it casts the result itself to Dispatch and
	 * calls the instance method as with the PropertyAccessor interface, so a result that is not
	 * already a Dispatch fails with ClassCastException here instead of inside Dispatch.as.
	 */
	@DeclDISPID(64253)
	public PropertyAccessor getPropertyAccessor() throws ComException {
		Object result = _dispatchCall(64253,"PropertyAccessor", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		Dispatch disp = (Dispatch) result;
		return disp.as(PropertyAccessor.class);
	}

	/**
	 * Retrieved as a method call, not a property get, and the result is shaped into a
	 * _Conversation through _ConversationImpl.
	 */
	@DeclDISPID(64596)
	public _Conversation GetConversation() throws ComException {
		Object result = _dispatchCall(64596,"GetConversation", DISPATCH_METHOD, null);
		if (result == null) return null;
		return (_Conversation) Dispatch.as(result, _ConversationImpl.class);
	}

	@DeclDISPID(64629)
	public String getConversationID() throws ComException {
		Object result = _dispatchCall(64629,"ConversationID", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	@DeclDISPID(64651)
	public String getRetentionPolicyName() throws ComException {
		Object result = _dispatchCall(64651,"RetentionPolicyName", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String) result;
	}

	/**
	 * Read-only date property; like the other date getters it depends on the dispatch layer
	 * delivering a java.util.Date.
	 */
	@DeclDISPID(64650)
	public Date getRetentionExpirationDate() throws ComException {
		Object result = _dispatchCall(64650,"RetentionExpirationDate", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Date) result;
	}
	/**
	 * Builds a wrapper from a ProgID, handing the superclass both that ProgID and the interface id
	 * used for dispatch; any failure surfaces as ComException.
	 */
	public _ReportItemImpl(String progId) throws ComException
	{
		super(progId, "{00063026-0000-0000-C000-000000000046}");
	}

	/**
	 * Protected constructor that adopts an existing dispatch handle given as a native long, for
	 * use when an instance is made around a pointer that is already held.
	 */
	protected _ReportItemImpl(long ndisp) {
		super(ndisp);
	}

	/**
	 * Wraps the superclass text in a tagged bracket so log output shows which wrapper class holds
	 * the handle.
	 */
	public String toString() {
		return "[_ReportItemImpl" + super.toString() + "]";
	}
}
