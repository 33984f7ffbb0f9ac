// Stand-in for the app's own server (https://api-host.example/api/social/... and /api/challenges):
// a small in-memory HTTP server on 127.0.0.1 that keeps users, friend links and challenges and
// answers from them. The caller is the user_id of the Bearer token (the Firebase Auth stand-in's
// unsigned JWT). start() points the app at it through the system property habitify.api.base.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AppServer {
    public static final String PROPERTY = "habitify.api.base";

    private static final class User { String uid, email, phone; }
    private static final class Link { String from, to; boolean accepted; }
    private static final class Participant { String key; String status; final Map<String, Double> progress = new TreeMap<>(); }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Link> links = new ArrayList<>();
    private final Map<Integer, Map<String, Participant>> challenges = new LinkedHashMap<>();
    private final HttpServer http;

    private AppServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1 at a free port and sets habitify.api.base to it. */
    public static AppServer start() throws IOException {
        AppServer server = new AppServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.http.createContext("/api/", server::handle);
        server.http.start();
        System.setProperty(PROPERTY, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code;
        Object reply = new JSONObject();
        try {
            String caller = caller(ex.getRequestHeaders().getFirst("Authorization"));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            synchronized (this) {
                if (caller == null) code = 401;
                else if (route.startsWith("POST /api/challenges") || route.startsWith("GET /api/challenges")) {
                    String[] p = route.split(" ")[1].split("/");
                    Object[] r = challenge(caller, route.split(" ")[0], p.length > 3 ? p[3] : null, p.length > 4 ? p[4] : "", in);
                    code = (Integer) r[0];
                    reply = r[1];
                } else {
                    Object[] r = social(caller, route.replace("/api/social/", ""), in);
                    code = (Integer) r[0];
                    reply = r[1];
                }
            }
        } catch (Exception e) {
            code = 400;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String caller(String authorization) throws Exception {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String payload = authorization.substring(7).split("\\.")[1];
        return new JSONObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).optString("user_id", null);
    }

    /** The registered user a uid, email or phone names, or null. */
    private User find(String key) {
        for (User u : users.values()) {
            if (key.equals(u.uid) || key.equals(u.email) || key.equals(u.phone)) return u;
        }
        return null;
    }

    /** A link end (a uid, or a contact not registered when invited) resolved to the user it names now. */
    private boolean names(String end, User u) {
        return end.equals(u.uid) || end.equals(u.email) || end.equals(u.phone);
    }

    private static JSONObject contactOf(String end, User u) throws Exception {
        if (u != null) return new JSONObject().put("email", u.email).put("phone", u.phone);
        return new JSONObject().put(end.contains("@") ? "email" : "phone", end);
    }

    private Object[] social(String caller, String route, JSONObject in) throws Exception {
        User me = users.get(caller);
        if (route.equals("POST link-account")) {
            if (!caller.equals(in.getString("userId"))) return new Object[]{403, new JSONObject()};
            User u = me != null ? me : new User();
            u.uid = caller;
            u.email = in.optString("email");
            u.phone = in.getString("phone");
            users.put(caller, u);
            return new Object[]{200, new JSONObject().put("userId", caller)};
        }
        if (me == null) return new Object[]{404, new JSONObject()};
        switch (route) {
            case "GET user":
                return new Object[]{200, new JSONObject().put("userId", me.uid).put("email", me.email).put("phone", me.phone)};
            case "POST invite": {
                String contact = in.getString("friendContact");
                User target = find(contact);
                Link l = link(me, target != null ? target.uid : contact);
                if (l == null) {
                    l = new Link();
                    l.from = me.uid;
                    l.to = target != null ? target.uid : contact;
                    links.add(l);
                }
                return new Object[]{200, new JSONObject()};
            }
            case "GET friends/pending": {
                JSONArray arr = new JSONArray();
                for (Link l : links) {
                    User from = users.get(l.from);
                    if (!l.accepted && names(l.to, me) && from != null) {
                        arr.put(new JSONObject().put("name", from.email.isEmpty() ? from.phone : from.email)
                                .put("contact", from.phone.isEmpty() ? from.email : from.phone));
                    }
                }
                return new Object[]{200, arr};
            }
            case "GET friends": {
                JSONArray arr = new JSONArray();
                for (Link l : links) {
                    boolean sent = l.from.equals(me.uid);
                    if (!sent && !names(l.to, me)) continue;
                    String other = sent ? l.to : l.from;
                    arr.put(contactOf(other, find(other))
                            .put("status", l.accepted ? "accepted" : sent ? "pending_sent" : "pending_received"));
                }
                return new Object[]{200, new JSONObject().put("friends", arr)};
            }
            case "POST friends/accept": {
                User from = find(in.getString("friendContact"));
                for (Link l : links) {
                    if (from != null && l.from.equals(from.uid) && names(l.to, me) && !l.accepted) {
                        l.accepted = true;
                        l.to = me.uid;
                        return new Object[]{200, new JSONObject()};
                    }
                }
                return new Object[]{404, new JSONObject()};
            }
            case "POST friends/decline": {
                String contact = in.getString("friendContact");
                User other = find(contact);
                Link l = link(me, other != null ? other.uid : contact);
                if (l == null) return new Object[]{404, new JSONObject()};
                links.remove(l);
                return new Object[]{200, new JSONObject()};
            }
            case "POST friends/deep-link-join": {
                User inviter = users.get(in.getString("inviterId"));
                if (!me.uid.equals(in.getString("userId")) || inviter == null || inviter == me) {
                    return new Object[]{404, new JSONObject()};
                }
                Link l = link(me, inviter.uid);
                if (l == null) {
                    l = new Link();
                    l.from = inviter.uid;
                    links.add(l);
                }
                l.to = l.from.equals(me.uid) ? inviter.uid : me.uid;
                l.accepted = true;
                return new Object[]{200, new JSONObject()};
            }
            default:
                return new Object[]{404, new JSONObject()};
        }
    }

    /** The link between me and another end (a uid or an unregistered contact), either way round. */
    private Link link(User me, String other) {
        User o = find(other);
        for (Link l : links) {
            if (l.from.equals(me.uid) && (l.to.equals(other) || (o != null && names(l.to, o)))) return l;
            if (names(l.to, me) && (l.from.equals(other) || (o != null && l.from.equals(o.uid)))) return l;
        }
        return null;
    }

    private Object[] challenge(String caller, String method, String id, String action, JSONObject in) throws Exception {
        if (id == null) {
            int newId = challenges.size() + 1;
            Map<String, Participant> ps = new LinkedHashMap<>();
            challenges.put(newId, ps);
            participant(ps, caller).status = "accepted";
            return new Object[]{200, new JSONObject().put("challengeId", newId)};
        }
        Map<String, Participant> ps = challenges.get(Integer.valueOf(id));
        if (ps == null) return new Object[]{404, new JSONObject()};
        switch (method + " " + action) {
            case "POST invite": {
                String friend = in.getString("friendUserId");
                User u = find(friend);
                Participant p = participant(ps, u != null ? u.uid : friend);
                if (p.status == null) p.status = "invited";
                return new Object[]{200, new JSONObject()};
            }
            case "POST join":
                participant(ps, caller).status = "accepted";
                return new Object[]{200, new JSONObject()};
            case "POST progress": {
                Participant p = ps.get(caller);
                if (p == null) return new Object[]{403, new JSONObject()};
                p.progress.put(in.getString("date"), in.getDouble("value"));
                return new Object[]{200, new JSONObject()};
            }
            case "GET leaderboard": {
                List<Participant> sorted = new ArrayList<>(ps.values());
                sorted.sort((a, b) -> Double.compare(total(b), total(a)));
                JSONArray arr = new JSONArray();
                for (Participant p : sorted) {
                    User u = find(p.key);
                    arr.put(contactOf(p.key, u).put("userId", u != null ? u.uid : "").put("status", p.status)
                            .put("totalProgress", total(p)).put("rank", arr.length() + 1));
                }
                return new Object[]{200, new JSONObject().put("participants", arr)};
            }
            default:
                return new Object[]{404, new JSONObject()};
        }
    }

    private static Participant participant(Map<String, Participant> ps, String key) {
        return ps.computeIfAbsent(key, k -> {
            Participant p = new Participant();
            p.key = k;
            return p;
        });
    }

    private static double total(Participant p) {
        double sum = 0;
        for (double v : p.progress.values()) sum += v;
        return sum;
    }
}
