/*
 * Stand-in for the app's gateway server (the hosts of ProductConst.requestUrl and dxrequestUrl),
 * which cannot be had here. A small HTTP server on 127.0.0.1; see README.md.
 */
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves the app's calls under /th-api/ (ProductConst.requestUrl) and /sqx_fast/
 * (ProductConst.dxrequestUrl). Answers come from the request, the settings below and the state:
 * each login makes a user with a new token, and orders are only for known tokens.
 * Every request is printed and kept in {@link #requests}.
 */
public class GatewayServer {
    /** One request as received: method, path (duplicate slashes folded), query and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + (body.isEmpty() ? "" : " " + body);
        }
    }

    // Settings: the product served, the ad config handed out, the withdrawal transfer and a
    // maintenance mode in which every answer is a plain-text notice.
    public String product = "dxcx";
    public int isSd = 1;
    public String hurl = "https://app.passenger.example/h5/index.html";
    public String rewardId = "reward-code-1";
    public String insertId = "insert-code-1";
    public String juliangId = "juliang-1";
    public String ttid = "tt-1";
    public String mchId = "1900000109";
    public String wxAppId = "YOUR_WX_APP_ID";
    public String transferAmt = "0.3";
    public String kfUrl = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
    public volatile boolean maintenance;

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> usersByToken = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), body);
        requests.add(request);
        System.out.println("gateway: " + request);
        int code = 200;
        String answer;
        if (maintenance) {
            answer = "系统维护中，请稍后再试";
        } else {
            JSONObject json = answer(request);
            if (json == null) {
                code = 404;
                json = status(404, "no such path: " + path);
            }
            answer = json.toJSONString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", maintenance ? "text/plain; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(Request r) {
        switch (r.path) {
            case "/th-api/ad/cfg":
                if (!product.equals(r.query.get("product")) || r.query.get("channel") == null) {
                    return status(403, "unknown product or channel");
                }
                JSONObject cfg = new JSONObject();
                cfg.put("isSd", isSd);
                cfg.put("hurl", hurl);
                cfg.put("rewardId", rewardId);
                cfg.put("insertId", insertId);
                cfg.put("juliangId", juliangId);
                cfg.put("ttid", ttid);
                return data("adCfgRsp", cfg);
            case "/th-api/user/wx/login":
                return login(r);
            case "/th-api/order/wx/submit":
                return order(r);
            case "/th-api/point/event":
            case "/th-api/ecpm/upload":
                return JSON.parseObject(r.body) == null ? status(400, "empty report") : status(200, "ok");
            default:
                if (r.path.startsWith("/sqx_fast/app/common/type/")) {
                    JSONObject type = new JSONObject();
                    type.put("type", r.path.substring("/sqx_fast/app/common/type/".length()));
                    type.put("value", kfUrl);
                    return data("common", type);
                }
                return null;
        }
    }

    private JSONObject login(Request r) {
        JSONObject body = JSON.parseObject(r.body);
        String jstr = body == null ? null : body.getString("jstr");
        try {
            // The RSA text cannot be read here (the private key is not the gateway's to give), but
            // it must be Base64 of whole 4096-bit blocks.
            if (jstr == null || jstr.isEmpty() || Base64.getDecoder().decode(jstr).length % 512 != 0) {
                return status(400, "bad jstr");
            }
        } catch (IllegalArgumentException e) {
            return status(400, "bad jstr");
        }
        long id = ids.incrementAndGet();
        JSONObject user = new JSONObject();
        user.put("id", id);
        user.put("authToken", UUID.randomUUID().toString().replace("-", ""));
        user.put("userName", "wx_" + id);
        usersByToken.put(user.getString("authToken"), user);
        return data("user", user);
    }

    private JSONObject order(Request r) {
        if (!usersByToken.containsKey(String.valueOf(r.query.get("userToken")))) {
            return status(401, "请先登录");
        }
        JSONObject trans = new JSONObject();
        trans.put("mchId", mchId);
        trans.put("appId", wxAppId);
        trans.put("pkgInfo", "ABC" + UUID.randomUUID().toString().replace("-", ""));
        trans.put("amt", transferAmt);
        JSONObject vo = new JSONObject();
        vo.put("orderNo", "TX" + ids.incrementAndGet());
        vo.put("wxTransRst", trans);
        return data("tixianRstVo", vo);
    }

    private static JSONObject data(String key, Object value) {
        JSONObject data = new JSONObject();
        data.put(key, value);
        JSONObject json = status(200, "ok");
        json.put("data", data);
        return json;
    }

    private static JSONObject status(int status, String msg) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("msg", msg);
        return json;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
