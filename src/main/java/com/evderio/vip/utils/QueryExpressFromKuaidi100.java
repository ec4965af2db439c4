/*
 * Fetches a parcel's tracking record from the kuaidi100 web service with two blocking HTTP GETs
 * and returns the second response body as a string. The first request guesses the carrier code for
 * the tracking number; the second asks for the record using that code. Both calls block, so on
 * Android this must run off the main thread, and any I/O failure is thrown to the caller.
 */
package com.evderio.vip.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 从快递100抓取快递信息
 */
public class QueryExpressFromKuaidi100 {
    public static String query(String tracknum)
            throws Exception {
        // String.valueOf turns a null tracking number into the text "null" instead of throwing.
        String encodedTracknum = URLEncoder.encode(String.valueOf(tracknum), "UTF-8");
        URL url = new URL("http://www.kuaidi100.com/autonumber/autoComNum?text=" + encodedTracknum);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        // Stays "UNKNOWN" unless the response has a non-empty auto list whose first item is a map.
        // That item's comCode is then used, and if comCode is missing, toString throws.
        String comCode = "UNKNOWN";
        Map<String, Object> mapData = JSONUtils.toBean(sb.toString(), Map.class);
        if (mapData != null && mapData.get("auto") != null) {
            if (mapData.get("auto") instanceof List) {
                List<?> list = (List<?>) mapData.get("auto");
                if (!list.isEmpty() && list.get(0) instanceof Map) {
                    comCode = ((Map<?, ?>) list.get(0)).get("comCode").toString();
                }
            }
        }
        // The random temp value makes each request URL different.
        url = new URL("http://www.kuaidi100.com/query?type=" + URLEncoder.encode(comCode, "UTF-8") + "&postid=" + encodedTracknum + "&id=1&valicode=&temp=" + Math.random());
        conn = (HttpURLConnection) url.openConnection();
        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        sb.delete(0, sb.length());
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        // Lines are joined without separators, and the body is returned unparsed.
        return sb.toString();
    }
}
