// Stand-in for com.github.kittinunf.fuel:fuel 1.x (the served 2.x has another API): only
// Fuel.get(url, params), as ActivityInfo calls it.
package com.github.kittinunf.fuel;

import com.github.kittinunf.fuel.core.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class Fuel {

    /**
     * @param params query parameters appended to the url, or null for none.
     */
    public static Request get(String url, List<? extends Map.Entry<String, ?>> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
            try {
                for (Map.Entry<String, ?> p : params) {
                    sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8")).append('&');
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            url = sb.substring(0, sb.length() - 1);
        }
        return new Request("GET", url);
    }
}
