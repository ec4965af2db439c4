package com.kuaidi100.standin;

import com.evderio.vip.utils.JSONUtils;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.synetec.evderio.server.BackendServer;
import com.synetec.evderio.server.Store;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for kuaidi100's express tracking (it cannot be had here): answers the two paths that
 * QueryExpressFromKuaidi100 asks for, from the backend stand-in's orders. autonumber/autoComNum
 * names the company of a tracking number (the order's express code); query gives the number's
 * timeline, newest first, built from the order: picked up, on its way and out for delivery after
 * payment, signed once the order is received. The app's URLs stay: run the JVM with
 * http.proxyHost=127.0.0.1 and http.proxyPort=this server's port, and the calls come here.
 */
public final class Kuaidi100StandIn {

    private static final long HOUR = 3600000L;
    /** Non-ASCII text goes out as JSON escapes, so the reply reads alike in any default charset. */
    private static final ObjectWriter JSON = JSONUtils.getInstance().writer().with(JsonGenerator.Feature.ESCAPE_NON_ASCII);

    private final Store store;
    private final HttpServer http;

    private Kuaidi100StandIn(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/autonumber/autoComNum", e -> send(e, autoComNum(query(e).get("text"))));
        http.createContext("/query", e -> send(e, query(query(e).get("type"), query(e).get("postid"))));
        http.start();
    }

    /** Starts the backend stand-in on port args[0] (8080) and this one on args[1] (8081) over its orders. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = BackendServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Kuaidi100StandIn kuaidi100 = start(backend.getStore(), args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("Backend stand-in serving at " + backend.getBase() + ", kuaidi100 stand-in at 127.0.0.1:"
                + kuaidi100.getPort() + " (the app JVM's http.proxyHost and http.proxyPort)");
    }

    /** Serves on port (0 picks a free one) over the orders of store. */
    public static Kuaidi100StandIn start(Store store, int port) throws IOException {
        return new Kuaidi100StandIn(store, port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private Map<String, Object> order(String tracknum) {
        synchronized (store) {
            return tracknum == null ? null : store.first("orders", "tracknum", tracknum);
        }
    }

    private String autoComNum(String tracknum) {
        Map<String, Object> order = order(tracknum);
        List<Object> auto = new ArrayList<>();
        if (order != null && order.get("express") != null) {
            auto.add(Store.map("comCode", order.get("express")));
        }
        return toJson(Store.map("num", tracknum, "auto", auto));
    }

    private String query(String com, String tracknum) {
        Map<String, Object> order = order(tracknum);
        int status = order == null ? 0 : (int) Store.num(order.get("status"));
        if (order == null || !String.valueOf(order.get("express")).equals(com) || status < 3 || !(order.get("paytime") instanceof Date)) {
            return toJson(Store.map("message", "查无结果", "status", "201", "nu", tracknum, "com", com));
        }
        long paid = ((Date) order.get("paytime")).getTime();
        long now = System.currentTimeMillis();
        List<Object[]> steps = new ArrayList<>();
        steps.add(new Object[]{paid + 4 * HOUR, "1", "快件已揽收"});
        steps.add(new Object[]{paid + 24 * HOUR, "0", "快件运输中，正发往收件地"});
        steps.add(new Object[]{paid + 48 * HOUR, "5", "快件正在派送，派件地址：" + order.get("recaddr")});
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, Object>> data = new ArrayList<>();
        String state = "1";
        for (Object[] step : steps) {
            // A received order has gone through every step, at the latest by now.
            if ((long) step[0] <= now || status >= 4) {
                data.add(0, Store.map("time", format.format(new Date(Math.min((long) step[0], now))), "context", step[2]));
                state = (String) step[1];
            }
        }
        if (status >= 4) {
            data.add(0, Store.map("time", format.format(new Date(Math.min(paid + 72 * HOUR, now))), "context", "快件已签收，签收人：" + order.get("recname")));
            state = "3";
        }
        return toJson(Store.map("message", "ok", "status", "200", "nu", tracknum, "com", com, "state", state, "data", data));
    }

    private static String toJson(Object o) {
        try {
            return JSON.writeValueAsString(o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
