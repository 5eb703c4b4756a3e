/*
 * Wraps an Outlook meeting item COM object so Java code can read and write its properties and call
 * its methods through late-bound dispatch. Every property and method accessor calls the inherited
 * _dispatchCall with a fixed dispatch ID, the member name and a call kind (property get, put,
 * put-by-reference or method), and each getter shares its ID with its setter. Results come back as
 * Object and become Java values: null passes straight through, strings, dates, booleans and
 * integers are cast, numeric codes are mapped to enum constants through valueOf, and object
 * results are wrapped as typed interfaces. Enum arguments are sent as their numeric value field
 * and object arguments go through Dispatch.param or Variant.param. The type library is loaded
 * during class initialization, before any instance can be built.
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
import com.torrinex.mslib.outlook.impl.MAPIFolderImpl;
import com.torrinex.mslib.outlook.impl.RecipientsImpl;
import com.torrinex.mslib.outlook.impl.UserPropertiesImpl;
import com.torrinex.mslib.outlook.impl._ApplicationImpl;
import com.torrinex.mslib.outlook.impl._ConversationImpl;
import com.torrinex.mslib.outlook.impl._InspectorImpl;
import com.torrinex.mslib.outlook.impl._NameSpaceImpl;

import java.util.Date;

/**
 * The CoClass GUID matches the first GUID string the public no-argument constructor passes to the
 * superclass; each _MeetingItem member below is forwarded to one dispatch call.
 */
@CoClass(guid = "{00061036-0000-0000-C000-000000000046}")
public class MeetingItem extends Dispatch implements _MeetingItem {

    // Loads the Outlook type library when the class is initialized.
    static boolean __typelib__loaded = __TypeLib.load();

    /**
     * The DISPID appears twice, in the annotation and in the _dispatchCall argument, so changing
     * one without the other makes them disagree. A null result returns null before the static
     * Dispatch.as wraps the object in _ApplicationImpl.
     */
    @DeclDISPID(61440)
    public _Application getApplication() throws ComException {
        Object result = _dispatchCall(61440, "Application", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, _ApplicationImpl.class);
    }

    /**
     * Named getClass_ because Object.getClass is final and cannot be overridden. The result is
     * cast to Integer, so a non-integer result throws ClassCastException; an Integer such as 43 is
     * unboxed and passed to OlObjectClass.valueOf(43).
     */
    @DeclDISPID(61450)
    public OlObjectClass getClass_() throws ComException {
        Object result = _dispatchCall(61450, "Class", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return OlObjectClass.valueOf(((Integer)result).intValue());
    }

    /**
     * Same pattern as getApplication: a null result short-circuits, anything else is wrapped in
     * _NameSpaceImpl.
     */
    @DeclDISPID(61451)
    public _NameSpace getSession() throws ComException {
        Object result = _dispatchCall(61451, "Session", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, _NameSpaceImpl.class);
    }

    /**
     * Unlike the typed getters, Parent is only cast to IDispatch and not wrapped in an
     * implementation class, so callers get an untyped dispatch object to narrow themselves.
     */
    @DeclDISPID(61441)
    public IDispatch getParent() throws ComException {
        Object result = _dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (IDispatch)result;
    }

    /**
     * Collection-valued properties such as Actions are wrapped on every read, so each call hands
     * back a fresh wrapper from Dispatch.as.
     */
    @DeclDISPID(63511)
    public Actions getActions() throws ComException {
        Object result = _dispatchCall(63511, "Actions", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, ActionsImpl.class);
    }

    @DeclDISPID(63509)
    public Attachments getAttachments() throws ComException {
        Object result = _dispatchCall(63509, "Attachments", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, AttachmentsImpl.class);
    }

    /**
     * String getters cast directly; a non-string result throws ClassCastException, and a null
     * result comes back as null, not as an empty string.
     */
    @DeclDISPID(34101)
    public String getBillingInformation() throws ComException {
        Object result = _dispatchCall(34101, "BillingInformation", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    /**
     * The assert runs only when the JVM has assertions enabled; otherwise a null value reaches
     * _dispatchCall unchecked. The setter reuses the getter's DISPID with DISPATCH_PROPERTYPUT,
     * which is how dispatch tells a write from a read of the same property.
     */
    @DeclDISPID(34101)
    public void setBillingInformation(String value) throws ComException {
        assert(value != null);
        _dispatchCall(34101, "BillingInformation", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(37120)
    public String getBody() throws ComException {
        Object result = _dispatchCall(37120, "Body", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(37120)
    public void setBody(String value) throws ComException {
        assert(value != null);
        _dispatchCall(37120, "Body", DISPATCH_PROPERTYPUT, value);
    }

    /**
     * Categories travels as one String in both directions; any splitting or joining of its
     * contents is left to the caller.
     */
    @DeclDISPID(36865)
    public String getCategories() throws ComException {
        Object result = _dispatchCall(36865, "Categories", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(36865)
    public void setCategories(String value) throws ComException {
        assert(value != null);
        _dispatchCall(36865, "Categories", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(34107)
    public String getCompanies() throws ComException {
        Object result = _dispatchCall(34107, "Companies", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(34107)
    public void setCompanies(String value) throws ComException {
        assert(value != null);
        _dispatchCall(34107, "Companies", DISPATCH_PROPERTYPUT, value);
    }

    /**
     * Read-only here: only a PROPERTYGET accessor exists for ConversationIndex in this class.
     */
    @DeclDISPID(64192)
    public String getConversationIndex() throws ComException {
        Object result = _dispatchCall(64192, "ConversationIndex", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(112)
    public String getConversationTopic() throws ComException {
        Object result = _dispatchCall(112, "ConversationTopic", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    /**
     * Date results are cast straight to java.util.Date, so the dispatch layer has to have produced
     * a Date already; no time zone adjustment happens in this method.
     */
    @DeclDISPID(12295)
    public Date getCreationTime() throws ComException {
        Object result = _dispatchCall(12295, "CreationTime", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Date) result;
    }

    @DeclDISPID(61470)
    public String getEntryID() throws ComException {
        Object result = _dispatchCall(61470, "EntryID", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    /**
     * Wrapped in FormDescriptionImpl after the null check, following the same route as the other
     * object-valued getters.
     */
    @DeclDISPID(61589)
    public FormDescription getFormDescription() throws ComException {
        Object result = _dispatchCall(61589, "FormDescription", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, FormDescriptionImpl.class);
    }

    /**
     * Although named like a method, GetInspector is read with DISPATCH_PROPERTYGET; the getter
     * name doubles the prefix as a result, and the object is wrapped in _InspectorImpl.
     */
    @DeclDISPID(61502)
    public _Inspector getGetInspector() throws ComException {
        Object result = _dispatchCall(61502, "GetInspector", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, _InspectorImpl.class);
    }

    /**
     * Enum getters unbox the Integer and map it through valueOf, so the Java constant depends
     * entirely on the number returned.
     */
    @DeclDISPID(23)
    public OlImportance getImportance() throws ComException {
        Object result = _dispatchCall(23, "Importance", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return OlImportance.valueOf(((Integer)result).intValue());
    }

    /**
     * Enum setters send the constant's numeric value field rather than the enum object, so
     * setImportance(x) followed by getImportance() maps the same number back through
     * OlImportance.valueOf.
     */
    @DeclDISPID(23)
    public void setImportance(OlImportance value) throws ComException {
        assert(value != null);
        _dispatchCall(23, "Importance", DISPATCH_PROPERTYPUT, value.value);
    }

    @DeclDISPID(12296)
    public Date getLastModificationTime() throws ComException {
        Object result = _dispatchCall(12296, "LastModificationTime", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Date) result;
    }

    @DeclDISPID(26)
    public String getMessageClass() throws ComException {
        Object result = _dispatchCall(26, "MessageClass", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(26)
    public void setMessageClass(String value) throws ComException {
        assert(value != null);
        _dispatchCall(26, "MessageClass", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(34100)
    public String getMileage() throws ComException {
        Object result = _dispatchCall(34100, "Mileage", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(34100)
    public void setMileage(String value) throws ComException {
        assert(value != null);
        _dispatchCall(34100, "Mileage", DISPATCH_PROPERTYPUT, value);
    }

    /**
     * Boolean getters return the boxed Boolean as delivered; since null is possible, unboxing into
     * a primitive boolean at the call site can throw NullPointerException.
     */
    @DeclDISPID(34062)
    public Boolean getNoAging() throws ComException {
        Object result = _dispatchCall(34062, "NoAging", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    @DeclDISPID(34062)
    public void setNoAging(Boolean value) throws ComException {
        assert(value != null);
        _dispatchCall(34062, "NoAging", DISPATCH_PROPERTYPUT, value);
    }

    /**
     * Returned boxed, so a null result stays null instead of becoming 0.
     */
    @DeclDISPID(34130)
    public Integer getOutlookInternalVersion() throws ComException {
        Object result = _dispatchCall(34130, "OutlookInternalVersion", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Integer) result;
    }

    @DeclDISPID(34132)
    public String getOutlookVersion() throws ComException {
        Object result = _dispatchCall(34132, "OutlookVersion", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(61603)
    public Boolean getSaved() throws ComException {
        Object result = _dispatchCall(61603, "Saved", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    /**
     * Sensitivity follows the same enum round trip as Importance: Integer in, valueOf out, value
     * field on the way back.
     */
    @DeclDISPID(54)
    public OlSensitivity getSensitivity() throws ComException {
        Object result = _dispatchCall(54, "Sensitivity", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return OlSensitivity.valueOf(((Integer)result).intValue());
    }

    @DeclDISPID(54)
    public void setSensitivity(OlSensitivity value) throws ComException {
        assert(value != null);
        _dispatchCall(54, "Sensitivity", DISPATCH_PROPERTYPUT, value.value);
    }

    /**
     * Size comes back as a boxed Integer; a result of another numeric type would fail the cast.
     */
    @DeclDISPID(3592)
    public Integer getSize() throws ComException {
        Object result = _dispatchCall(3592, "Size", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Integer) result;
    }

    @DeclDISPID(55)
    public String getSubject() throws ComException {
        Object result = _dispatchCall(55, "Subject", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(55)
    public void setSubject(String value) throws ComException {
        assert(value != null);
        _dispatchCall(55, "Subject", DISPATCH_PROPERTYPUT, value);
    }

    /**
     * UnRead is writable as well as readable; the getter and setter share DISPID 61468.
     */
    @DeclDISPID(61468)
    public Boolean getUnRead() throws ComException {
        Object result = _dispatchCall(61468, "UnRead", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    @DeclDISPID(61468)
    public void setUnRead(Boolean value) throws ComException {
        assert(value != null);
        _dispatchCall(61468, "UnRead", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(63510)
    public UserProperties getUserProperties() throws ComException {
        Object result = _dispatchCall(63510, "UserProperties", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, UserPropertiesImpl.class);
    }

    /**
     * Close is invoked with DISPATCH_METHOD; SaveMode.value follows the null argument as its only
     * parameter, so the enum is sent as its number.
     */
    @DeclDISPID(61475)
    public void Close(OlInspectorClose SaveMode) throws ComException {
        assert(SaveMode != null);
        _dispatchCall(61475, "Close", DISPATCH_METHOD, null, SaveMode.value);
    }

    /**
     * Copy returns the new object only as an untyped IDispatch, just as getParent does; no typed
     * wrapper is applied.
     */
    @DeclDISPID(61490)
    public IDispatch Copy() throws ComException {
        Object result = _dispatchCall(61490, "Copy", DISPATCH_METHOD, null);
        if (result == null) return null;
        return (IDispatch)result;
    }

    /**
     * Delete discards whatever _dispatchCall returns; a failure surfaces only as a ComException.
     */
    @DeclDISPID(61514)
    public void Delete() throws ComException {
        _dispatchCall(61514, "Delete", DISPATCH_METHOD, null);
    }

    /**
     * Modal is typed as Object and passed through Variant.param, so a boxed value such as
     * Boolean.TRUE is wrapped for dispatch; null is rejected only when assertions are enabled.
     */
    @DeclDISPID(61606)
    public void Display(Object Modal) throws ComException {
        assert(Modal != null);
        _dispatchCall(61606, "Display", DISPATCH_METHOD, null, Variant.param(Modal));
    }

    /**
     * Move has no null assertion: DestFldr goes through Dispatch.param as given, and whatever
     * object the call yields is returned as an untyped IDispatch.
     */
    @DeclDISPID(61492)
    public IDispatch Move(MAPIFolder DestFldr) throws ComException {
        Object result = _dispatchCall(61492, "Move", DISPATCH_METHOD, null, Dispatch.param(DestFldr));
        if (result == null) return null;
        return (IDispatch)result;
    }

    @DeclDISPID(61491)
    public void PrintOut() throws ComException {
        _dispatchCall(61491, "PrintOut", DISPATCH_METHOD, null);
    }

    @DeclDISPID(61512)
    public void Save() throws ComException {
        _dispatchCall(61512, "Save", DISPATCH_METHOD, null);
    }

    /**
     * Path is passed as a plain String while Type is wrapped with Variant.param, so the two
     * arguments take different conversion paths; both asserts apply only with assertions enabled.
     */
    @DeclDISPID(61521)
    public void SaveAs(String Path, Object Type) throws ComException {
        assert(Path != null);
        assert(Type != null);
        _dispatchCall(61521, "SaveAs", DISPATCH_METHOD, null, Path, Variant.param(Type));
    }

    @DeclDISPID(5)
    public Boolean getAutoForwarded() throws ComException {
        Object result = _dispatchCall(5, "AutoForwarded", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    @DeclDISPID(5)
    public void setAutoForwarded(Boolean value) throws ComException {
        assert(value != null);
        _dispatchCall(5, "AutoForwarded", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(15)
    public Date getDeferredDeliveryTime() throws ComException {
        Object result = _dispatchCall(15, "DeferredDeliveryTime", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Date) result;
    }

    /**
     * Date setters pass the java.util.Date object unchanged; any conversion to a COM date happens
     * inside _dispatchCall.
     */
    @DeclDISPID(15)
    public void setDeferredDeliveryTime(Date value) throws ComException {
        assert(value != null);
        _dispatchCall(15, "DeferredDeliveryTime", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(3585)
    public Boolean getDeleteAfterSubmit() throws ComException {
        Object result = _dispatchCall(3585, "DeleteAfterSubmit", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    @DeclDISPID(3585)
    public void setDeleteAfterSubmit(Boolean value) throws ComException {
        assert(value != null);
        _dispatchCall(3585, "DeleteAfterSubmit", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(21)
    public Date getExpiryTime() throws ComException {
        Object result = _dispatchCall(21, "ExpiryTime", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Date) result;
    }

    @DeclDISPID(21)
    public void setExpiryTime(Date value) throws ComException {
        assert(value != null);
        _dispatchCall(21, "ExpiryTime", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(35)
    public Boolean getOriginatorDeliveryReportRequested() throws ComException {
        Object result = _dispatchCall(35, "OriginatorDeliveryReportRequested", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    @DeclDISPID(35)
    public void setOriginatorDeliveryReportRequested(Boolean value) throws ComException {
        assert(value != null);
        _dispatchCall(35, "OriginatorDeliveryReportRequested", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(3590)
    public Date getReceivedTime() throws ComException {
        Object result = _dispatchCall(3590, "ReceivedTime", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Date) result;
    }

    @DeclDISPID(3590)
    public void setReceivedTime(Date value) throws ComException {
        assert(value != null);
        _dispatchCall(3590, "ReceivedTime", DISPATCH_PROPERTYPUT, value);
    }

    /**
     * Recipients and ReplyRecipients share the RecipientsImpl wrapper but read different DISPIDs,
     * 63508 here and 61459 below.
     */
    @DeclDISPID(63508)
    public Recipients getRecipients() throws ComException {
        Object result = _dispatchCall(63508, "Recipients", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, RecipientsImpl.class);
    }

    @DeclDISPID(34051)
    public Boolean getReminderSet() throws ComException {
        Object result = _dispatchCall(34051, "ReminderSet", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    @DeclDISPID(34051)
    public void setReminderSet(Boolean value) throws ComException {
        assert(value != null);
        _dispatchCall(34051, "ReminderSet", DISPATCH_PROPERTYPUT, value);
    }

    /**
     * ReminderTime and ReminderSet are separate properties with separate DISPIDs; writing one does
     * not touch the other in this class.
     */
    @DeclDISPID(34050)
    public Date getReminderTime() throws ComException {
        Object result = _dispatchCall(34050, "ReminderTime", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Date) result;
    }

    @DeclDISPID(34050)
    public void setReminderTime(Date value) throws ComException {
        assert(value != null);
        _dispatchCall(34050, "ReminderTime", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(61459)
    public Recipients getReplyRecipients() throws ComException {
        Object result = _dispatchCall(61459, "ReplyRecipients", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, RecipientsImpl.class);
    }

    /**
     * The folder is wrapped in MAPIFolderImpl; a null result means no folder object was returned.
     */
    @DeclDISPID(62465)
    public MAPIFolder getSaveSentMessageFolder() throws ComException {
        Object result = _dispatchCall(62465, "SaveSentMessageFolder", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, MAPIFolderImpl.class);
    }

    /**
     * Unlike the value setters this uses DISPATCH_PROPERTYPUTREF, which in COM assigns an object
     * reference, and it has no assertion, so a null folder is handed to Dispatch.param as is.
     */
    @DeclDISPID(62465)
    public void setSaveSentMessageFolder(MAPIFolder value) throws ComException {
        _dispatchCall(62465, "SaveSentMessageFolder", DISPATCH_PROPERTYPUTREF, Dispatch.param(value));
    }

    @DeclDISPID(3098)
    public String getSenderName() throws ComException {
        Object result = _dispatchCall(3098, "SenderName", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    /**
     * Sent, like Submitted and SentOn below, has only a getter in this class.
     */
    @DeclDISPID(62466)
    public Boolean getSent() throws ComException {
        Object result = _dispatchCall(62466, "Sent", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    @DeclDISPID(57)
    public Date getSentOn() throws ComException {
        Object result = _dispatchCall(57, "SentOn", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Date) result;
    }

    @DeclDISPID(62467)
    public Boolean getSubmitted() throws ComException {
        Object result = _dispatchCall(62467, "Submitted", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    /**
     * Forward casts the result to Dispatch and calls the instance method as to view it as a
     * MeetingItem, then casts again; a result that is not a Dispatch throws ClassCastException
     * before any conversion.
     */
    @DeclDISPID(63507)
    public MeetingItem Forward() throws ComException {
        Object result = _dispatchCall(63507, "Forward", DISPATCH_METHOD, null);
        if (result == null) return null;
        Dispatch disp = (Dispatch)result;
        return (MeetingItem) disp.as(MeetingItem.class);
    }

    /**
     * AddToCalendar is sent as a boxed Boolean without wrapping; the returned object is converted
     * to AppointmentItem the same way Forward converts its result.
     */
    @DeclDISPID(63328)
    public AppointmentItem GetAssociatedAppointment(Boolean AddToCalendar) throws ComException {
        assert(AddToCalendar != null);
        Object result = _dispatchCall(63328, "GetAssociatedAppointment", DISPATCH_METHOD, null, AddToCalendar);
        if (result == null) return null;
        Dispatch disp = (Dispatch)result;
        return (AppointmentItem) disp.as(AppointmentItem.class);
    }

    /**
     * Reply produces a MailItem, not a MeetingItem; the conversion uses the instance as method on
     * the returned Dispatch.
     */
    @DeclDISPID(63504)
    public MailItem Reply() throws ComException {
        Object result = _dispatchCall(63504, "Reply", DISPATCH_METHOD, null);
        if (result == null) return null;
        Dispatch disp = (Dispatch)result;
        return (MailItem) disp.as(MailItem.class);
    }

    /**
     * ReplyAll differs from Reply only in DISPID and name; both return MailItem.
     */
    @DeclDISPID(63505)
    public MailItem ReplyAll() throws ComException {
        Object result = _dispatchCall(63505, "ReplyAll", DISPATCH_METHOD, null);
        if (result == null) return null;
        Dispatch disp = (Dispatch)result;
        return (MailItem) disp.as(MailItem.class);
    }

    @DeclDISPID(61557)
    public void Send() throws ComException {
        _dispatchCall(61557, "Send", DISPATCH_METHOD, null);
    }

    /**
     * DownloadState is read-only here and maps its Integer through OlDownloadState.valueOf.
     */
    @DeclDISPID(64077)
    public OlDownloadState getDownloadState() throws ComException {
        Object result = _dispatchCall(64077, "DownloadState", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return OlDownloadState.valueOf(((Integer)result).intValue());
    }

    @DeclDISPID(64011)
    public void ShowCategoriesDialog() throws ComException {
        _dispatchCall(64011, "ShowCategoriesDialog", DISPATCH_METHOD, null);
    }

    @DeclDISPID(64009)
    public ItemProperties getItemProperties() throws ComException {
        Object result = _dispatchCall(64009, "ItemProperties", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, ItemPropertiesImpl.class);
    }

    /**
     * MarkForDownload is a read-write enum pair: OlRemoteStatus.valueOf on read and the value
     * field on write.
     */
    @DeclDISPID(34161)
    public OlRemoteStatus getMarkForDownload() throws ComException {
        Object result = _dispatchCall(34161, "MarkForDownload", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return OlRemoteStatus.valueOf(((Integer)result).intValue());
    }

    @DeclDISPID(34161)
    public void setMarkForDownload(OlRemoteStatus value) throws ComException {
        assert(value != null);
        _dispatchCall(34161, "MarkForDownload", DISPATCH_PROPERTYPUT, value.value);
    }

    @DeclDISPID(64164)
    public Boolean getIsConflict() throws ComException {
        Object result = _dispatchCall(64164, "IsConflict", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    @DeclDISPID(33289)
    public String getMeetingWorkspaceURL() throws ComException {
        Object result = _dispatchCall(33289, "MeetingWorkspaceURL", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(64186)
    public Boolean getAutoResolvedWinner() throws ComException {
        Object result = _dispatchCall(64186, "AutoResolvedWinner", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    /**
     * The conflicts collection is wrapped in ConflictsImpl; this getter and getIsConflict read
     * different DISPIDs.
     */
    @DeclDISPID(64187)
    public Conflicts getConflicts() throws ComException {
        Object result = _dispatchCall(64187, "Conflicts", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return Dispatch.as(result, ConflictsImpl.class);
    }

    @DeclDISPID(3103)
    public String getSenderEmailAddress() throws ComException {
        Object result = _dispatchCall(3103, "SenderEmailAddress", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    @DeclDISPID(3102)
    public String getSenderEmailType() throws ComException {
        Object result = _dispatchCall(3102, "SenderEmailType", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    /**
     * PropertyAccessor is converted through a Dispatch cast and the instance as method, as in
     * Forward, rather than the static Dispatch.as used by most getters.
     */
    @DeclDISPID(64253)
    public PropertyAccessor getPropertyAccessor() throws ComException {
        Object result = _dispatchCall(64253, "PropertyAccessor", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        Dispatch disp = (Dispatch)result;
        return (PropertyAccessor) disp.as(PropertyAccessor.class);
    }

    /**
     * GetConversation is called with DISPATCH_METHOD yet its result is wrapped with the static
     * Dispatch.as, like the property getters.
     */
    @DeclDISPID(64596)
    public _Conversation GetConversation() throws ComException {
        Object result = _dispatchCall(64596, "GetConversation", DISPATCH_METHOD, null);
        if (result == null) return null;
        return Dispatch.as(result, _ConversationImpl.class);
    }

    @DeclDISPID(64629)
    public String getConversationID() throws ComException {
        Object result = _dispatchCall(64629, "ConversationID", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    /**
     * SendUsingAccount converts its result through the instance as method and a cast to Account.
     */
    @DeclDISPID(64209)
    public Account getSendUsingAccount() throws ComException {
        Object result = _dispatchCall(64209, "SendUsingAccount", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        Dispatch disp = (Dispatch)result;
        return (Account) disp.as(Account.class);
    }

    /**
     * Written with DISPATCH_PROPERTYPUT, not PUTREF as in setSaveSentMessageFolder, and with no
     * assertion, so a null account reaches Dispatch.param.
     */
    @DeclDISPID(64209)
    public void setSendUsingAccount(Account value) throws ComException {
        _dispatchCall(64209, "SendUsingAccount", DISPATCH_PROPERTYPUT, Dispatch.param(value));
    }

    @DeclDISPID(64642)
    public Boolean getIsLatestVersion() throws ComException {
        Object result = _dispatchCall(64642, "IsLatestVersion", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Boolean) result;
    }

    /**
     * RTFBody is returned as the raw Object with no cast; the null check returns the same value
     * either way, so callers decide what type they received.
     */
    @DeclDISPID(64644)
    public Object getRTFBody() throws ComException {
        Object result = _dispatchCall(64644, "RTFBody", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return result;
    }

    /**
     * The value is passed as is, not through Variant.param, so it reaches _dispatchCall in
     * whatever form the caller supplied.
     */
    @DeclDISPID(64644)
    public void setRTFBody(Object value) throws ComException {
        assert(value != null);
        _dispatchCall(64644, "RTFBody", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(64650)
    public Date getRetentionExpirationDate() throws ComException {
        Object result = _dispatchCall(64650, "RetentionExpirationDate", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (Date) result;
    }

    @DeclDISPID(64651)
    public String getRetentionPolicyName() throws ComException {
        Object result = _dispatchCall(64651, "RetentionPolicyName", DISPATCH_PROPERTYGET, null);
        if (result == null) return null;
        return (String) result;
    }

    /**
     * Passes two GUID strings to the superclass, the first equal to the CoClass GUID above; the
     * constructor declares ComException, so creating an instance can fail.
     */
    public MeetingItem() throws ComException {
        super("{00061036-0000-0000-C000-000000000046}", "{00063062-0000-0000-C000-000000000046}");
    }

    /**
     * Protected, so only subclasses and classes in this package can call it; unlike the public
     * constructor it supplies no GUIDs and declares no ComException, handing the long straight to
     * the superclass.
     */
    protected MeetingItem(long ndisp) {
        super(ndisp);
    }

    /**
     * Wraps the superclass text in brackets after the class name with no separator: if
     * super.toString() returned X, the result is [MeetingItemX].
     */
    @Override public String toString() {
        return "[MeetingItem" + super.toString() + "]";
    }

}
