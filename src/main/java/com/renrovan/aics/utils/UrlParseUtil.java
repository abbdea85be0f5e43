/*
 * Splits the query of a URL string into an ordered map of decoded parameters, taking everything
 * after a "url=" parameter as one value so a nested URL keeps its own '&'; a failure returns what
 * was collected so far, possibly nothing.
 */
package com.renrovan.aics.utils;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlParseUtil {

    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> map = new LinkedHashMap<>();

        URL urlObj = stringToURL(url);
        if (urlObj == null) {
            return map;
        }

        try {
            String queryStr = urlObj.getQuery();
            if (queryStr == null) {
                return map;
            }
            // Only a parameter named exactly "url" is taken whole: at the start or after an '&'.
            int urlIndex = ("&" + queryStr).indexOf("&url=");
            if (urlIndex >= 0) {
                map.put("url", URLDecoder.decode(queryStr.substring(urlIndex + "url=".length()), "UTF-8"));
                queryStr = queryStr.substring(0, urlIndex);
            }
            if (queryStr.length() > 0) {
                String[] paramsArr = queryStr.split("&");
                for (String param : paramsArr) {
                    int index = param.indexOf("=");
                    // Skips pieces with no '=', an empty key or an empty value; a repeated key
                    // keeps its last value.
                    if (index > 0 && index < (param.length() - 1)) {
                        String key = URLDecoder.decode(param.substring(0, index), "UTF-8");
                        String value = URLDecoder.decode(param.substring(index + 1), "UTF-8");
                        map.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return map;
    }

    public static String getUrlHostAndPath(String url) {
        if (url.contains("?")) {
            int queryIndex = url.indexOf("?");
            url = url.substring(0, queryIndex);
        }
        return url;
    }

    private static URL stringToURL(String urlString) {
        if (null == urlString || urlString.length() == 0 || !urlString.contains("://")) {
            return null;
        }
        try {
            return new URL("http" + urlString.substring(urlString.indexOf("://")));
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return null;
    }
}
