package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook.ViewField;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._NameSpace;
import com.torrinex.mslib.outlook._ViewField;
import com.torrinex.mslib.outlook._ViewFields;

/** 
	Use the ViewFields object to access individual ViewField objects in a Table view.

<p><strong>Remarks</strong></p> <p>The ViewFields object is a collection of the ViewField objects that represent the various fields displayed in a view.</p> <p>To acquire a ViewFields collection, you must first acquire a Table object. For details, see the Remarks section of the Table class topic.</p>
 */
@CoClass (guid="{C091A9CA-A463-DB41-5DAE-69E7A5F7FCBC}")
public  class _ViewFieldsImpl extends Dispatch implements _ViewFields {
	
	/**
	Returns an <strong>Application</strong> object representing the Microsoft Outlook application.
	 See Also: Application object
	 */
	@Override
	@DeclDISPID(61440)
	public _Application getApplication() throws ComException {
			Object result = _dispatchCall(61440, "Application", DISPATCH_PROPERTYGET, null);
			if (result == null) return null;
			return Dispatch.as(result, _ApplicationImpl.class) ;
	}
	
	/**
	Returns a value indicating the object&#39;s class.
	 See Also: OlObjectClass
	 */
	@Override
	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException {
			// The trailing underscore avoids a clash with the final Object.getClass(). A non-null
			// result must be an Integer for this cast.
			Object result = _dispatchCall(61450, "Class", DISPATCH_PROPERTYGET, null);
			if (result == null) return null;
			return OlObjectClass.valueOf((Integer)result) ;
	}
	
	// Returns the Session wrapped as _NameSpaceImpl, or null when the call yields null.
	@Override
	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException {
			Object result = _dispatchCall(61451, "Session", DISPATCH_PROPERTYGET, null);
			if (result == null) return null;
			return Dispatch.as(result, _NameSpaceImpl.class) ;
	}
	
	/**
	Returns an Object representing the parent of the object specified. For a ViewFields object, this property returns a MAPIFolder object.
	 See Also: IDispatch
	 */
	@Override
	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException {
			// The parent is returned as a bare IDispatch without wrapping, so callers convert it
			// themselves.
			Object result = _dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET, null);
			if (result == null) return null;
			return (IDispatch)result ;
	}
	
	/**
	Returns an Integer value representing the number of ViewField objects in a ViewFields collection.
	 */
	@Override
	@DeclDISPID(80)
	public Integer getCount() throws ComException {
			// A null result yields null, so callers must check before unboxing.
			Object result = _dispatchCall(80, "Count", DISPATCH_PROPERTYGET, null);
			if (result == null) return null;
			return (Integer)result ;
	}
	
	/**
	Use the Item method to access an individual ViewField object in a ViewFields collection.
	 Parameter Index:
	
 <p>The Index parameter can be a Long that lists the <em>Index</em> property value of the ViewField object or a String that lists the <em>Name</em> property value of the ViewField object.</p>
	 See Also: _ViewField
	 */
	@Override
	@DeclDISPID(81)
	public _ViewField Item(Object Index) throws ComException {
			// The assert runs only with -ea, so otherwise a null Index reaches the dispatch call.
			// Index may be a number or a name string and is passed through unchanged.
			assert Index != null;
			Object result = _dispatchCall(81, "Item", DISPATCH_METHOD, null, Index);
			if (result == null) return null;
			return Dispatch.as(result, _ViewFieldImpl.class) ;
	}
	
	/**
	Use the Add method to create a new ViewField object and append the newly-created object to the end of a ViewFields collection.
	 Parameter PropertyName:
	
 <p>The PropertyName parameter is a String that represents the property name for the new ViewField object.</p>
	
	 See Also: ViewField
	 */
	@Override
	@DeclDISPID(95)
	public ViewField Add(String PropertyName) throws ComException {
			assert PropertyName != null;
			Object result = _dispatchCall(95, "Add", DISPATCH_METHOD, null, PropertyName);
			if (result == null) return null;
			// The result must be a Dispatch, or this cast throws ClassCastException. It is then
			// exposed through the ViewField coclass interface, whereas Item wraps its result in
			// _ViewFieldImpl.
			Dispatch disp = (Dispatch)result; 
			return disp.as(ViewField.class) ;
	}
	
	/**
	Use the <strong>Insert</strong> method to create a new ViewField object and insert the newly-created object at a specific index position in a ViewFields collection.
	
<p><strong>Remarks</strong></p> <p>ViewFields objects are indexed beginning at one (1) in a ViewFields collection.</p>
	 Parameter PropertyName:
	
 <p>The PropertyName parameter is a String that represents the property name for the new ViewField object.</p>
	
	 Parameter Index:
	
 <p>The Index parameter is a Long that represents the index at which to place the new ViewField object in this ViewFields collection. You must use an integer value greater than zero and smaller or equal to the value of the Count property of the ViewFields collection.</p>
	
	 See Also: ViewField
	 */
	@Override
	@DeclDISPID(64342)
	public ViewField Insert(String PropertyName, Object Index) throws ComException {
			// Both asserts apply only with -ea. The index range is not checked here and is left to
			// the dispatch call.
			assert PropertyName != null;
			assert Index != null;
			Object result = _dispatchCall(64342, "Insert", DISPATCH_METHOD, null, PropertyName, Index);
			if (result == null) return null;
			// As in Add, a result that is not a Dispatch throws ClassCastException at this cast.
			Dispatch disp = (Dispatch)result; 
			return disp.as(ViewField.class) ;
	}
	
	/**
	Use the Remove method to remove a ViewField object from a ViewFields collection.
	 Parameter Index:
	
 <p>The Index parameter can take a Long value that represents the index of the ViewField object within the ViewFields collection to be removed or a String value that represents the name of the ViewField object.</p>
	
	 */
	@Override
	@DeclDISPID(82)
	public void Remove(Object Index) throws ComException {
			assert Index != null;
			// Any value returned by Remove is discarded.
			_dispatchCall(82, "Remove", DISPATCH_METHOD, null, Index);
	}
	
	
	

	// -- HELPER METHODS

			/** Construct using prog ID. */
			public _ViewFieldsImpl(String progId) throws ComException {
				// This GUID differs from the one given in @CoClass.
				super(progId, "{000630A1-0000-0000-C000-000000000046}");
			}
			
	        protected _ViewFieldsImpl(long ndisp) {
	            super(ndisp);
	        }
	
		    @Override
		    public String toString() {
		         return "[_ViewFieldsImpl" + super.toString() + "]";
	        }
	
}
