// Stand-in for the game's own server behind http://host-default.example/{gameId}/ (com.s.core.network.HttpClient's
// form-encoded POSTs, answered in {"code","msg","data"}), which can't be had here: /{gameId}/login verifies the SDK
// user's userId + token against the SDK stand-in's sessions, /{gameId}/order creates an order number for a verified
// uid, /{gameId}/event keeps the reported events. Registered on SdkStandInServer by host (requests come through the proxy).
package com.galtavex.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GameServerStandIn implements HttpHandler {
    public static final String HOST = "host-default.example";

    private final SdkStandInServer sdk;
    private long seq = 1000;
    // state: verified game users by uid, orders by number, reported events (each with "gameId" and "event")
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    public final List<Map<String, String>> events = new ArrayList<>();

    public GameServerStandIn(SdkStandInServer sdk) {
        this.sdk = sdk;
        sdk.host(HOST, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().replaceFirst("^/+", "").split("/");
        Map<String, String> p = form(ex.getRequestBody());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", "success");
        String action = path.length == 2 ? path[1] : "";
        if (action.equals("login")) {
            Long sdkUser = p.get("token") == null ? null : sdk.sessions.get(p.get("token"));
            Map<String, Object> u = sdkUser == null ? null : sdk.users.get(sdkUser);
            boolean owns = false;
            if (u != null) {
                for (Map<String, Object> s : (List<Map<String, Object>>) u.get("sub_account")) {
                    owns |= String.valueOf(s.get("group_role_id")).equals(p.get("userId"));
                }
            }
            if (!owns) {
                reply.put("code", 1);
                reply.put("msg", "登录验证失败");
            } else {
                Map<String, Object> gameUser = null;
                for (Map<String, Object> g : users.values()) if (g.get("puid").equals(p.get("userId"))) gameUser = g;
                if (gameUser == null) {
                    gameUser = new LinkedHashMap<>();
                    gameUser.put("uid", path[0] + (++seq));
                    gameUser.put("puid", p.get("userId"));
                    gameUser.put("pfid", 1);
                    users.put((String) gameUser.get("uid"), gameUser);
                }
                gameUser.put("token", UUID.randomUUID().toString().replace("-", ""));
                gameUser.put("anti_addiction", u.get("idcard") == null ? 1 : 0);
                reply.put("data", gameUser);
            }
        } else if (action.equals("order")) {
            Map<String, Object> gameUser = p.get("uid") == null ? null : users.get(p.get("uid"));
            double amount = p.get("amount") == null || p.get("amount").isEmpty() ? 0 : Double.parseDouble(p.get("amount"));
            if (gameUser == null || amount <= 0) {
                reply.put("code", 1);
                reply.put("msg", gameUser == null ? "用户未登录" : "金额错误");
            } else {
                Map<String, String> order = new LinkedHashMap<>(p);
                order.put("orderno", path[0] + System.currentTimeMillis() + (++seq));
                order.put("sid", (String) gameUser.get("token"));
                orders.put(order.get("orderno"), order);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("orderno", order.get("orderno"));
                data.put("sid", order.get("sid"));
                reply.put("data", data);
            }
        } else if (action.equals("event")) {
            p.put("gameId", path[0]);
            events.add(p);
        } else {
            reply.put("code", 404);
            reply.put("msg", "no route " + ex.getRequestURI().getPath());
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public List<String> eventNames() {
        synchronized (sdk) {
            List<String> names = new ArrayList<>();
            for (Map<String, String> e : events) names.add(e.get("event"));
            return names;
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }
}
