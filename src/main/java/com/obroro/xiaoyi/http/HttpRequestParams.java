/*
 * A TreeMap of request parameters, so keys iterate in sorted order, which Http's URL builder and
 * signature both follow.
 */
package com.obroro.xiaoyi.http;

import java.util.Map;
import java.util.TreeMap;

public final class HttpRequestParams extends TreeMap<String, Object> implements
        Map<String, Object> {


    private static final long serialVersionUID = -4044035001627388074L;

    public HttpRequestParams() {
        super();
    }

}
