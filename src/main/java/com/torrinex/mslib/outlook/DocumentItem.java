/*
 * Wraps a COM document item so Java code can read and set its properties and call its actions
 * through late-bound dispatch. Each getter makes a property-get call with a fixed DISPID and
 * member name and returns null when the call yields null. Otherwise it casts the result to a boxed
 * Java type, turns an integer code into an enum through that enum's valueOf(int), or wraps a
 * dispatch result in the matching Impl class. Setters reuse their getter's DISPID with a
 * property-put call, and the actions use method calls. Instances come from the public constructor,
 * which passes a pair of GUIDs to Dispatch, or from the protected one, which takes a long value.
 */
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
import com.torrinex.mslib.outlook.impl._InspectorImpl;
import com.torrinex.mslib.outlook.impl._NameSpaceImpl;

import java.util.Date;

@CoClass(guid="{00061061-0000-0000-C000-000000000046}")
public class DocumentItem extends Dispatch implements _DocumentItem {
	
	/**
	 * Set when the class is initialised, so __TypeLib.load() has run before the first DocumentItem
	 * is constructed or any static member here is touched.
	 */
	static boolean __typelib__loaded = __TypeLib.load();

	@Override
	@DeclDISPID(61440)
	public _Application getApplication() throws ComException {
		// The DISPID passed here matches the @DeclDISPID value above it. A property's getter and
		// setter share one DISPID and differ only in the DISPATCH_PROPERTYGET or
		// DISPATCH_PROPERTYPUT flag, so changing one number means changing it in every place it
		// appears.
		Object obj = _dispatchCall(61440,"Application",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		// Dispatch.as turns the raw result into the typed _ApplicationImpl wrapper. Every
		// object-valued getter below follows this same pattern: a null check, then a wrap in its
		// own Impl class.
		return Dispatch.as(obj, _ApplicationImpl.class);
	}

	/**
	 * The trailing underscore is needed because Object.getClass() is final and cannot be
	 * overridden, so the COM Class property is exposed under this name instead.
	 */
	@Override
	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException {
		Object obj = _dispatchCall(61450,"Class",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		// The result must arrive as an Integer code; any other boxed type fails the cast with
		// ClassCastException before OlObjectClass.valueOf(int) maps the code.
		return OlObjectClass.valueOf(((Integer) obj).intValue());
	}

	@Override
	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException {
		Object obj = _dispatchCall(61451,"Session",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return Dispatch.as(obj, _NameSpaceImpl.class);
	}

	@Override
	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException {
		Object obj = _dispatchCall(61441,"Parent",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		// Parent has no fixed type here, so it is returned as a plain IDispatch with no typed
		// wrapper, and the cast fails if the result is not an IDispatch.
		return (IDispatch)obj;
	}

	@Override
	@DeclDISPID(63511)
	public Actions getActions() throws ComException {
		Object obj = _dispatchCall(63511,"Actions",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return Dispatch.as(obj, ActionsImpl.class);
	}

	@Override
	@DeclDISPID(63509)
	public Attachments getAttachments() throws ComException {
		Object obj = _dispatchCall(63509,"Attachments",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return Dispatch.as(obj, AttachmentsImpl.class);
	}

	@Override
	@DeclDISPID(34101)
	public String getBillingInformation() throws ComException {
		Object obj = _dispatchCall(34101,"BillingInformation",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		// A non-String result fails this cast with ClassCastException instead of being converted.
		return ((String) obj);
	}

	@Override
	@DeclDISPID(34101)
	public void setBillingInformation(String value) throws ComException {
		// Assertions only run when the JVM is started with -ea; without that, a null value goes
		// straight into the put call.
		assert value != null;
		_dispatchCall(34101,"BillingInformation",DISPATCH_PROPERTYPUT,value);
	}

	@Override
	@DeclDISPID(37120)
	public String getBody() throws ComException {
		Object obj = _dispatchCall(37120,"Body",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(37120)
	public void setBody(String value) throws ComException {
		assert value != null;
		_dispatchCall(37120,"Body",DISPATCH_PROPERTYPUT,value);
	}

	@Override
	@DeclDISPID(36865)
	public String getCategories() throws ComException {
		Object obj = _dispatchCall(36865,"Categories",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(36865)
	public void setCategories(String value) throws ComException {
		assert value != null;
		_dispatchCall(36865,"Categories",DISPATCH_PROPERTYPUT,value);
	}

	@Override
	@DeclDISPID(34107)
	public String getCompanies() throws ComException {
		Object obj = _dispatchCall(34107,"Companies",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(34107)
	public void setCompanies(String value) throws ComException {
		assert value != null;
		_dispatchCall(34107,"Companies",DISPATCH_PROPERTYPUT,value);
	}

	@Override
	@DeclDISPID(64192)
	public String getConversationIndex() throws ComException {
		Object obj = _dispatchCall(64192,"ConversationIndex",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(112)
	public String getConversationTopic() throws ComException {
		Object obj = _dispatchCall(112,"ConversationTopic",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(12295)
	public Date getCreationTime() throws ComException {
		Object obj = _dispatchCall(12295,"CreationTime",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		// The cast only succeeds if the dispatch layer has already produced a java.util.Date; this
		// line performs no conversion.
		return ((Date) obj);
	}

	@Override
	@DeclDISPID(61470)
	public String getEntryID() throws ComException {
		Object obj = _dispatchCall(61470,"EntryID",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(61589)
	public FormDescription getFormDescription() throws ComException {
		Object obj = _dispatchCall(61589,"FormDescription",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return Dispatch.as(obj, FormDescriptionImpl.class);
	}

	/**
	 * Despite its verb-like name, GetInspector is read as a property (DISPATCH_PROPERTYGET), which
	 * is why the accessor is called getGetInspector.
	 */
	@Override
	@DeclDISPID(61502)
	public _Inspector getGetInspector() throws ComException {
		Object obj = _dispatchCall(61502,"GetInspector",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return Dispatch.as(obj, _InspectorImpl.class);
	}

	@Override
	@DeclDISPID(23)
	public OlImportance getImportance() throws ComException {
		Object obj = _dispatchCall(23,"Importance",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return OlImportance.valueOf(((Integer) obj).intValue());
	}

	@Override
	@DeclDISPID(23)
	public void setImportance(OlImportance value) throws ComException {
		assert value != null;
		// The enum's value field holds the integer code that is sent to COM. With assertions off,
		// a null argument throws NullPointerException here and the call is never made.
		_dispatchCall(23,"Importance",DISPATCH_PROPERTYPUT,value.value);
	}

	@Override
	@DeclDISPID(12296)
	public Date getLastModificationTime() throws ComException {
		Object obj = _dispatchCall(12296,"LastModificationTime",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((Date) obj);
	}

	@Override
	@DeclDISPID(26)
	public String getMessageClass() throws ComException {
		Object obj = _dispatchCall(26,"MessageClass",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(26)
	public void setMessageClass(String value) throws ComException {
		assert value != null;
		_dispatchCall(26,"MessageClass",DISPATCH_PROPERTYPUT,value);
	}

	@Override
	@DeclDISPID(34100)
	public String getMileage() throws ComException {
		Object obj = _dispatchCall(34100,"Mileage",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(34100)
	public void setMileage(String value) throws ComException {
		assert value != null;
		_dispatchCall(34100,"Mileage",DISPATCH_PROPERTYPUT,value);
	}

	@Override
	@DeclDISPID(34062)
	public Boolean getNoAging() throws ComException {
		Object obj = _dispatchCall(34062,"NoAging",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		// Flags come back as Boolean objects, so a null result stays null rather than becoming
		// false.
		return ((Boolean) obj);
	}

	@Override
	@DeclDISPID(34062)
	public void setNoAging(Boolean value) throws ComException {
		assert value != null;
		_dispatchCall(34062,"NoAging",DISPATCH_PROPERTYPUT,value);
	}

	@Override
	@DeclDISPID(34130)
	public Integer getOutlookInternalVersion() throws ComException {
		Object obj = _dispatchCall(34130,"OutlookInternalVersion",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((Integer) obj);
	}

	@Override
	@DeclDISPID(34132)
	public String getOutlookVersion() throws ComException {
		Object obj = _dispatchCall(34132,"OutlookVersion",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(61603)
	public Boolean getSaved() throws ComException {
		Object obj = _dispatchCall(61603,"Saved",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((Boolean) obj);
	}

	@Override
	@DeclDISPID(54)
	public OlSensitivity getSensitivity() throws ComException {
		Object obj = _dispatchCall(54,"Sensitivity",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return OlSensitivity.valueOf(((Integer) obj).intValue());
	}

	@Override
	@DeclDISPID(54)
	public void setSensitivity(OlSensitivity value) throws ComException {
		assert value != null;
		_dispatchCall(54,"Sensitivity",DISPATCH_PROPERTYPUT,value.value);
	}

	@Override
	@DeclDISPID(3592)
	public Integer getSize() throws ComException {
		Object obj = _dispatchCall(3592,"Size",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((Integer) obj);
	}

	@Override
	@DeclDISPID(55)
	public String getSubject() throws ComException {
		Object obj = _dispatchCall(55,"Subject",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((String) obj);
	}

	@Override
	@DeclDISPID(55)
	public void setSubject(String value) throws ComException {
		assert value != null;
		_dispatchCall(55,"Subject",DISPATCH_PROPERTYPUT,value);
	}

	@Override
	@DeclDISPID(61468)
	public Boolean getUnRead() throws ComException {
		Object obj = _dispatchCall(61468,"UnRead",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((Boolean) obj);
	}

	@Override
	@DeclDISPID(61468)
	public void setUnRead(Boolean value) throws ComException {
		assert value != null;
		_dispatchCall(61468,"UnRead",DISPATCH_PROPERTYPUT,value);
	}

	@Override
	@DeclDISPID(63510)
	public UserProperties getUserProperties() throws ComException {
		Object obj = _dispatchCall(63510,"UserProperties",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return Dispatch.as(obj, UserPropertiesImpl.class);
	}

	@Override
	@DeclDISPID(61475)
	public void Close(OlInspectorClose SaveMode) throws ComException {
		assert SaveMode != null;
		// The method flag is DISPATCH_METHOD, and the only real argument is SaveMode's integer
		// code, passed after the (Object[])null that every call here supplies.
		_dispatchCall(61475,"Close",DISPATCH_METHOD,(Object[])null,SaveMode.value);
	}

	@Override
	@DeclDISPID(61490)
	public IDispatch Copy() throws ComException {
		// The copy comes back untyped, as Parent does, so callers must wrap it themselves if they
		// need a typed view.
		Object obj = _dispatchCall(61490,"Copy",DISPATCH_METHOD,(Object[])null);
		if (obj == null) {
			return null;
		}
		return (IDispatch)obj;
	}

	@Override
	@DeclDISPID(61514)
	public void Delete() throws ComException {
		// Any result from the call is ignored.
		_dispatchCall(61514,"Delete",DISPATCH_METHOD,(Object[])null);
	}

	@Override
	@DeclDISPID(61606)
	public void Display(Object Modal) throws ComException {
		assert Modal != null;
		// Modal is declared as Object, so Variant.param wraps it for the call. The assert rejects
		// null only when assertions are enabled.
		_dispatchCall(61606,"Display",DISPATCH_METHOD,(Object[])null,Variant.param(Modal));
	}

	@Override
	@DeclDISPID(61492)
	public IDispatch Move(MAPIFolder DestFldr) throws ComException {
		// The destination folder goes through Dispatch.param, while Object-typed arguments
		// elsewhere use Variant.param. The item returned after the move is untyped, as Copy's
		// result is.
		Object obj = _dispatchCall(61492,"Move",DISPATCH_METHOD,(Object[])null,Dispatch.param(DestFldr));
		if (obj == null) {
			return null;
		}
		return (IDispatch)obj;
	}

	@Override
	@DeclDISPID(61491)
	public void PrintOut() throws ComException {
		_dispatchCall(61491,"PrintOut",DISPATCH_METHOD,(Object[])null);
	}

	@Override
	@DeclDISPID(61512)
	public void Save() throws ComException {
		_dispatchCall(61512,"Save",DISPATCH_METHOD,(Object[])null);
	}

	@Override
	@DeclDISPID(61521)
	public void SaveAs(String Path, Object Type) throws ComException {
		assert Path != null;
		assert Type != null;
		// Path is passed as a plain String, but Type is declared as Object and so is wrapped with
		// Variant.param.
		_dispatchCall(61521,"SaveAs",DISPATCH_METHOD,(Object[])null,Path,Variant.param(Type));
	}

	@Override
	@DeclDISPID(64077)
	public OlDownloadState getDownloadState() throws ComException {
		Object obj = _dispatchCall(64077,"DownloadState",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		// Same integer-to-enum path as getClass_, here through OlDownloadState.valueOf(int).
		return OlDownloadState.valueOf(((Integer) obj).intValue());
	}

	@Override
	@DeclDISPID(64011)
	public void ShowCategoriesDialog() throws ComException {
		_dispatchCall(64011,"ShowCategoriesDialog",DISPATCH_METHOD,(Object[])null);
	}

	@Override
	@DeclDISPID(64009)
	public ItemProperties getItemProperties() throws ComException {
		Object obj = _dispatchCall(64009,"ItemProperties",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return Dispatch.as(obj, ItemPropertiesImpl.class);
	}

	@Override
	@DeclDISPID(34161)
	public OlRemoteStatus getMarkForDownload() throws ComException {
		Object obj = _dispatchCall(34161,"MarkForDownload",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return OlRemoteStatus.valueOf(((Integer) obj).intValue());
	}

	@Override
	@DeclDISPID(34161)
	public void setMarkForDownload(OlRemoteStatus value) throws ComException {
		assert value != null;
		_dispatchCall(34161,"MarkForDownload",DISPATCH_PROPERTYPUT,value.value);
	}

	@Override
	@DeclDISPID(64164)
	public Boolean getIsConflict() throws ComException {
		Object obj = _dispatchCall(64164,"IsConflict",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((Boolean) obj);
	}

	@Override
	@DeclDISPID(64186)
	public Boolean getAutoResolvedWinner() throws ComException {
		Object obj = _dispatchCall(64186,"AutoResolvedWinner",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		return ((Boolean) obj);
	}

	@Override
	@DeclDISPID(64187)
	public Conflicts getConflicts() throws ComException {
		Object obj = _dispatchCall(64187,"Conflicts",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		// The conflicts collection is wrapped in ConflictsImpl, the same way as Attachments and
		// Actions.
		return Dispatch.as(obj, ConflictsImpl.class);
	}

	@Override
	@DeclDISPID(64253)
	public PropertyAccessor getPropertyAccessor() throws ComException {
		Object obj = _dispatchCall(64253,"PropertyAccessor",DISPATCH_PROPERTYGET,(Object[])null);
		if (obj == null) {
			return null;
		}
		// Unlike the other object getters, this one needs the result to already be a Dispatch
		// instance; otherwise the cast throws ClassCastException.
		Dispatch disp = (Dispatch)obj;
		// It then converts through the instance method as(PropertyAccessor.class) rather than the
		// static Dispatch.as with an Impl class.
		return disp.as(PropertyAccessor.class);
	}

	public DocumentItem() throws ComException {
		// The first GUID is the one named in @CoClass. Both GUIDs go to the Dispatch constructor,
		// which can throw ComException, so creating a DocumentItem this way can fail.
		super("{00061061-0000-0000-C000-000000000046}", "{00063020-0000-0000-C000-000000000046}");
	}

	protected DocumentItem(long ndisp) {
		// Passes the long straight to Dispatch without the GUID pair, and unlike the public
		// constructor it declares no ComException.
		super(ndisp);
	}
	
	@Override
	public String toString() {
		// Puts the superclass text inside brackets after the class name; if super.toString()
		// returns X, the result is [DocumentItemX].
		return "[DocumentItem" + super.toString() + "]";
	}

}
