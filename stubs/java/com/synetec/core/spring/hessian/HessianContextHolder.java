package com.synetec.core.spring.hessian;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the maker's Spring Hessian support: holds the request of the Hessian call that the
 * current thread serves. Header names are matched without regard to case, as a servlet does.
 */
public final class HessianContextHolder {

    private static final ThreadLocal<Request> REQUEST = new ThreadLocal<>();

    private HessianContextHolder() {
    }

    public static Request getRequest() {
        Request request = REQUEST.get();
        return request == null ? new Request(null) : request;
    }

    public static void setRequest(Request request) {
        if (request == null) {
            REQUEST.remove();
        } else {
            REQUEST.set(request);
        }
    }

    /**
     * The served call's headers (first value of each).
     */
    public static final class Request {
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        public Request(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
        }

        public String getHeader(String name) {
            return headers.get(name);
        }
    }
}
