/*
 * Wraps a COM search-scope collection as a Java object through late-bound dispatch calls. Each
 * getter makes a property-get call by dispatch id and name, returns null when the call yields
 * null, and otherwise casts the result. Item is the exception: it wraps its result as a
 * SearchScopeImpl.
 */
package com.torrinex.mslib.office.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.office.SearchScope;
import com.torrinex.mslib.office.SearchScopes;

@CoClass(guid = "{C09B9A0D-A463-DB41-5DAE-69E7A5F7FCBC}")
public class SearchScopesImpl extends Dispatch implements SearchScopes {

   @Override
   @DeclDISPID(1610743808) public IDispatch getApplication() throws ComException {
      Object result = _dispatchCall(1610743808, "Application", DISPATCH_PROPERTYGET, null);
      if (result == null) return null;
      return (IDispatch)(result);
   }
    
   @Override
   @DeclDISPID(1610743809) public Integer getCreator() throws ComException {
      Object result = _dispatchCall(1610743809, "Creator", DISPATCH_PROPERTYGET, null);
      if (result == null) return null;
      return (Integer)(result);
   }
    
   @Override
   @DeclDISPID(0) public SearchScope getItem(Integer Index) throws ComException {
      // The assert only runs when assertions are enabled, so a null index can still reach the
      // dispatch call.
      assert Index != null;
      Object result = _dispatchCall(0, "Item", DISPATCH_PROPERTYGET, null, Index);
      if (result == null) return null;
      // Converted through Dispatch.as rather than cast.
      return Dispatch.as(result, SearchScopeImpl.class);
   }
    
   @Override
   @DeclDISPID(4) public Integer getCount() throws ComException {
      Object result = _dispatchCall(4, "Count", DISPATCH_PROPERTYGET, null);
      if (result == null) return null;
      return (Integer)(result);
   }
    
   @Override
   @DeclDISPID(-4) public Object get_NewEnum() throws ComException {
      // Dispatch id -4 is the COM standard id for a collection's enumerator, so the untyped result
      // is returned as is.
      Object result = _dispatchCall(-4, "_NewEnum", DISPATCH_PROPERTYGET, null);
      if (result == null) return null;
      return (Object)(result);
   }
    

    public SearchScopesImpl(String progId) throws ComException {
        // Creates the object from a program id, bound to the given interface GUID.
        super(progId, "{000C0366-0000-0000-C000-000000000046}");
    }

    protected SearchScopesImpl(long ndisp) {
        // Wraps an existing native dispatch handle instead of creating a new object.
        super(ndisp);
    }
    
    @Override
    public String toString() {
        return "[" + SearchScopesImpl.class.getSimpleName() + super.toString() + "]";
    }


}
