package com.synetec.evderio.server;

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.HessianFactory;
import com.caucho.hessian.io.HessianInputFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.synetec.core.spring.hessian.HessianContextHolder;
import com.synetec.evderio.webservice.Gateway;
import com.synetec.evderio.webservice.authz.Authorization;
import com.synetec.evderio.webservice.history.HistBonus;
import com.synetec.evderio.webservice.security.VerifyCode;
import com.synetec.evderio.webservice.store.Goods;
import com.synetec.evderio.webservice.transaction.Agent;
import com.synetec.evderio.webservice.transaction.ExTransaction;
import com.synetec.evderio.webservice.transaction.WalletTransaction;
import com.synetec.evderio.webservice.transaction.YjTransaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the product's backend server (it cannot be had here): Hessian services at
 * {base}/{Gateway name} and static files at {base}/static/, over HTTP on this machine, with the
 * in-memory data of a Store seeded from standin/seed.dat. Start: BackendServer PORT (0 picks a
 * free port); the base is http://127.0.0.1:PORT/evderio, the app's GlobalProperty.BASEPATH.
 */
public final class BackendServer {

    public static final String CONTEXT = "/evderio";

    private static final HessianFactory HESSIAN = new HessianFactory();
    private static final HessianInputFactory INPUT_FACTORY = new HessianInputFactory();

    private final HttpServer http;
    private final Store store;
    private final String base;

    private BackendServer(int port) throws IOException {
        try (InputStream seed = resource("standin/seed.dat")) {
            store = new Store(seed);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
        store.setBase(base);
        serve(Gateway.AUTHENTICATE, Authorization.class, new AuthorizationWs(store));
        serve(Gateway.HISTORY, HistBonus.class, new HistBonusWs(store));
        serve(Gateway.YJ_TRANSACTION, YjTransaction.class, new YjTransactionWs(store));
        serve(Gateway.EX_TRANSACTION, ExTransaction.class, new ExTransactionWs(store));
        serve(Gateway.WALLET_TRANSACTION, WalletTransaction.class, new WalletTransactionWs(store));
        serve(Gateway.VERIFICATION, VerifyCode.class, new VerifyCodeWs(store));
        serve(Gateway.AGENT, Agent.class, new AgentWs(store));
        serve(Gateway.GOODS, Goods.class, new GoodsWs(store));
        http.createContext(CONTEXT + "/static/", this::sendStatic);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in serving at " + server.getBase());
    }

    public String getBase() {
        return base;
    }

    public Store getStore() {
        return store;
    }

    /** The endpoint name is the Gateway field's last path segment, e.g. authz.ws. */
    private void serve(String gateway, Class<?> api, StandInService service) {
        Object proxy = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (p, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(service, args);
            }
            synchronized (store) {
                return service.call(method, args);
            }
        });
        HessianSkeleton skeleton = new HessianSkeleton(proxy, api);
        String name = gateway.substring(gateway.lastIndexOf('/') + 1);
        http.createContext(CONTEXT + "/" + name, exchange -> {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
            }
            HessianContextHolder.setRequest(new HessianContextHolder.Request(headers));
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                invoke(skeleton, exchange.getRequestBody(), out);
                exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
                send(exchange, 200, out.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                HessianContextHolder.setRequest(null);
            }
        });
    }

    /**
     * As HessianSkeleton.invoke(InputStream, OutputStream), but the reply is always Hessian 2: the
     * client (4.0.38, Hessian 2 replies off) reads a Hessian 1 reply with Hessian2Input too, which
     * fails on typed maps such as getGoodsTypes' answer.
     */
    private static void invoke(HessianSkeleton skeleton, InputStream is, OutputStream os) throws Exception {
        AbstractHessianInput in;
        if (INPUT_FACTORY.readHeader(is) == HessianInputFactory.HeaderType.HESSIAN_2) {
            in = HESSIAN.createHessian2Input(is);
            in.readCall();
        } else {
            in = HESSIAN.createHessianInput(is);
        }
        AbstractHessianOutput out = HESSIAN.createHessian2Output(os);
        skeleton.invoke(in, out);
        out.close();
    }

    /** Static files come from standin/static/ on the class path; in .json files ${basepath} is the base. */
    private void sendStatic(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring((CONTEXT + "/static/").length());
        byte[] body = null;
        if (!path.contains("..")) {
            try (InputStream in = resource("standin/static/" + path)) {
                body = in == null ? null : in.readAllBytes();
            }
        }
        if (body == null) {
            send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.endsWith(".json")) {
            body = new String(body, StandardCharsets.UTF_8).replace("${basepath}", base).getBytes(StandardCharsets.UTF_8);
        }
        String type = path.endsWith(".json") ? "application/json" : path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, 200, body);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static InputStream resource(String name) {
        return BackendServer.class.getClassLoader().getResourceAsStream(name);
    }
}
