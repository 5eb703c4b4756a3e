// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: no COM, a plain dynamic object
// (properties and methods by name, set by a host program) behind the generated type-library wrappers.
package com.torrinex.com;

import java.lang.reflect.Constructor;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

public class Dispatch implements IDispatch {
    public static final int DISPATCH_METHOD = 1, DISPATCH_PROPERTYGET = 2, DISPATCH_PROPERTYPUT = 4, DISPATCH_PROPERTYPUTREF = 8;

    /** The object itself; every view made by as() shares it. */
    private static final class State {
        final Class<?> origin;
        final Set<String> types = Collections.synchronizedSet(new HashSet<>());
        final Map<String, Object> props = Collections.synchronizedMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
        final Map<String, Function<Object[], Object>> methods = Collections.synchronizedMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
        final List<Object> sinks = new CopyOnWriteArrayList<>();
        State(Class<?> origin) { this.origin = origin; }
    }

    private State state = new State(getClass());

    public Dispatch() {}

    protected Dispatch(long ndisp) {}

    public Dispatch(String progId, String iid) {
        String type = __AllClasses.className(iid);
        if (type != null) state.types.add(type);
    }

    /** Host API: creates an object of the given wrapper class or interface (its generated implementation). */
    public static <T> T _create(Class<T> type) {
        return type.cast(view(type, null));
    }

    /** Host API: sets the value a property get returns. */
    public void _setProperty(String name, Object value) { state.props.put(name, value); }

    /** Host API: the value stored for a property (null when unset). */
    public Object _getProperty(String name) { return state.props.get(name); }

    /** Host API: the handler run when the method (or the property, when no value is stored) is called. */
    public void _setMethod(String name, Function<Object[], Object> handler) { state.methods.put(name, handler); }

    /** Host API: registers an event sink that _fireEvent reaches when it implements the event interface. */
    public void _advise(Object sink) { state.sinks.add(sink); }

    public Object _dispatchCall(Integer dispId, String name, int wFlags, Object putValue, Object... args) throws ComException {
        if ((wFlags & (DISPATCH_PROPERTYPUT | DISPATCH_PROPERTYPUTREF)) != 0) {
            state.props.put(name, putValue);
            return null;
        }
        Object[] a = args == null ? new Object[0] : args;
        Function<Object[], Object> m = state.methods.get(name);
        if ((wFlags & DISPATCH_PROPERTYGET) != 0 && (state.props.containsKey(name) || m == null)) return state.props.get(name);
        if (m != null) return m.apply(a);
        return a.length == 0 ? state.props.get(name) : null;
    }

    @Override
    public boolean is(Class<?> type) {
        if (type.isInstance(this) || type.isAssignableFrom(state.origin) || state.types.contains(type.getName())) return true;
        if (!type.isInterface())
            for (Class<?> i : type.getInterfaces())
                if (i != IDispatch.class && IDispatch.class.isAssignableFrom(i) && i.isAssignableFrom(state.origin)) return true;
        return false;
    }

    @Override
    public <T> T as(Class<T> type) {
        return type.isInstance(this) ? type.cast(this) : type.cast(view(type, state));
    }

    public static <T> T as(Object idisp, Class<T> implClass) {
        if (idisp == null) return null;
        if (!(idisp instanceof Dispatch)) throw new ComException("not a COM object: " + idisp);
        return ((Dispatch) idisp).as(implClass);
    }

    public static Object param(Object value) { return value; }

    @Override
    public <T> void _fireEvent(Class<T> listenerType, Consumer<T> call) {
        for (Object sink : state.sinks)
            if (listenerType.isInstance(sink)) call.accept(listenerType.cast(sink));
    }

    /** An instance of the wrapper class for type (interface X: impl.XImpl, or the co-class of _X), sharing the given state. */
    private static Dispatch view(Class<?> type, State shared) {
        Class<?> cls = type;
        if (type.isInterface()) {
            String pkg = type.getPackageName(), name = type.getSimpleName();
            cls = load(pkg + ".impl." + name + "Impl");
            if (cls == null && name.startsWith("_")) cls = load(pkg + "." + name.substring(1));
            if (cls == null) throw new ComException("no implementation class for " + type.getName());
        }
        try {
            Constructor<?> c = cls.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            Dispatch d = (Dispatch) c.newInstance(0L);
            if (shared != null) d.state = shared;
            return d;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ComException("cannot view object as " + type.getName(), e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "[" + state.origin.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(state)) + "]";
    }
}
