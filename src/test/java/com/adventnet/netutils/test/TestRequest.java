/*
 * Builds HttpServletRequest and HttpSession objects with java.lang.reflect.Proxy over three maps
 * held by this object. Code under test reads parameters, attributes and session values through
 * them, and a test reads back stored attributes with attribute(). Each request() call makes new
 * proxies over the same maps, so a change made through any of them shows in all. Any method the
 * switches do not name throws UnsupportedOperationException.
 */
package com.adventnet.netutils.test;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the host web layer's request: parameters (several values per name), attributes,
 * and a session whose "userName" attribute is the logged-in user.
 */
public final class TestRequest {
    /**
     * Each name maps to its whole value array; a later param call for the same name replaces it.
     */
    private final Map<String, String[]> params = new HashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<String, Object> sessionAttributes = new HashMap<>();

    public TestRequest(String userName) {
        // The session starts with only userName set.
        sessionAttributes.put("userName", userName);
    }

    /** Sets the parameter's values (one or more). */
    public TestRequest param(String name, String... values) {
        // The varargs array is stored as given; param("x") with no values stores an empty array,
        // which getParameter reads as null.
        params.put(name, values);
        return this;
    }

    public Object attribute(String name) {
        return attributes.get(name);
    }

    public HttpServletRequest request() {
        // The session proxy is made per request() call but always reads and writes
        // sessionAttributes.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpSession.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getAttribute": return sessionAttributes.get(a[0]);
                        case "setAttribute": sessionAttributes.put((String) a[0], a[1]); return null;
                        case "removeAttribute": sessionAttributes.remove(a[0]); return null;
                        case "getAttributeNames": return Collections.enumeration(sessionAttributes.keySet());
                        case "toString": return "TestSession" + sessionAttributes;
                        // hashCode and equals go by proxy identity, so the session works as a map
                        // key instead of throwing.
                        case "hashCode": return System.identityHashCode(p);
                        case "equals": return p == a[0];
                        default: throw new UnsupportedOperationException(m.getName());
                    }
                });
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameter": {
                            String[] v = params.get(a[0]);
                            // Returns the first value, or null when the name is absent or has no
                            // values.
                            return v == null || v.length == 0 ? null : v[0];
                        }
                        // Returns the stored array itself, not a copy.
                        case "getParameterValues": return params.get(a[0]);
                        case "getParameterNames": return Collections.enumeration(params.keySet());
                        // Callers get a read-only view of the parameter map.
                        case "getParameterMap": return Collections.unmodifiableMap(params);
                        case "getAttribute": return attributes.get(a[0]);
                        case "setAttribute": attributes.put((String) a[0], a[1]); return null;
                        case "removeAttribute": attributes.remove(a[0]); return null;
                        case "getAttributeNames": return Collections.enumeration(attributes.keySet());
                        // The same session is returned for any arguments, getSession(false)
                        // included.
                        case "getSession": return session;
                        case "toString": return "TestRequest" + params.keySet();
                        // Identity hashCode and equals, as for the session.
                        case "hashCode": return System.identityHashCode(p);
                        case "equals": return p == a[0];
                        default: throw new UnsupportedOperationException(m.getName());
                    }
                });
    }
}
