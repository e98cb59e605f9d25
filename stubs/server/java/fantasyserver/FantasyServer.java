// Stands in for the app's real server (which cannot be had): answers every /admin/api/ path the app
// calls, on 127.0.0.1, from the in-memory State. Not part of the app.
package fantasyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** HTTP front of the server replacement: parses requests, checks the token and routes to State. */
public class FantasyServer {
    static final String PREFIX = "/admin/api/";
    /** Paths the app calls through Retrofit (ApiInterface); their errors are {"error":{"message":..}}. */
    static final Set<String> RETROFIT = Set.of("getmatchlist", "getallseries", "matchscorecard", "joinedmatches", "getallcontest",
            "getmyteams", "getallplayers", "playerinfo", "playerstats", "joinedlivecontest", "joinedcontest", "challengejoineduser",
            "challengeleaderboard", "allofferlist", "seriesleaderboard", "allnotifications", "alltransactions");

    final HttpServer http;
    final ExecutorService executor;
    final State state;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    FantasyServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fantasyserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(PREFIX, this::handle);
    }

    /** Starts a server with a fresh State from the seed; port 0 picks a free port. */
    public static FantasyServer start(int port) {
        try {
            FantasyServer s = new FantasyServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), State.load());
            s.state.baseUrl = s.baseUrl();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + PREFIX; }
    public State state() { return state; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        FantasyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Fantasy server running at " + s.baseUrl());
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String ep = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(body, type, params, files);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), params);

            if (ep.startsWith("files/")) {
                byte[] data;
                synchronized (state) { data = state.files.get(ep.substring(6)); }
                send(ex, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            State.Reply reply;
            synchronized (state) {
                try {
                    reply = route(ep, params, files, token);
                } catch (State.Fail f) {
                    reply = RETROFIT.contains(ep) ? new State.Reply(400, State.map("error", State.map("message", f.getMessage())))
                            : new State.Reply(200, State.map("success", false, "message", f.getMessage()));
                }
            }
            send(ex, reply.code, "application/json; charset=utf-8", gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(State.map("message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    State.Reply route(String ep, Map<String, String> p, Map<String, byte[]> f, String token) {
        switch (ep) {
            case "getapp": return state.getApp();
            case "login": return state.login(p.get("mobile"));
            case "resendotp": return state.resendOtp(p.get("mobile"));
            case "verifyloginotp": return state.verifyLogin(p);
            case "sociallogin": throw State.fail("Social login is not available, please sign in with your mobile number");
            default: break;
        }
        State.User u = state.userByToken(token);
        if (u == null) {
            String m = token == null ? "Unauthenticated" : "Your session has expired, please log in again";
            return new State.Reply(401, RETROFIT.contains(ep) ? State.map("error", State.map("message", m)) : State.map("message", m));
        }
        String key = p.get("matchkey");
        switch (ep) {
            case "userinfo": return state.userInfo(u);
            case "verifymobile": return state.verifyOtp(u, p, false);
            case "verifyemail": return state.verifyOtp(u, p, true);
            case "logout": return state.logout(u, token, p.get("type"));
            case "editprfoile": return state.editProfile(u, p);
            case "updateuserimage": return state.userImage(u, f);
            case "helpdeskmail": return state.helpdesk(u, p);
            case "requestaddcash": return state.requestAddCash(u, p);
            case "manualaddreq": return state.manualAdd(u, p);
            case "withdrawrequest": return state.withdraw(u, p);
            case "updatepandetail": return state.kycUpdate(u, "pan", p, f);
            case "updatebankdetail": return state.kycUpdate(u, "bank", p, f);
            case "updateaadhardetail": return state.kycUpdate(u, "aadhar", p, f);
            case "panview": return state.kycView(u, "pan");
            case "bankview": return state.kycView(u, "bank");
            case "aadharview": return state.kycView(u, "aadhar");
            case "createteam": return state.createTeam(u, p);
            case "viewteam": return state.viewTeam(u, key, p.get("teamid"));
            case "getusablebalance": return state.usableBalance(u, p.get("challengeid"), p.get("total_team_count"));
            case "joinleauge": return state.joinContest(u, p);
            case "switchteams": return state.switchTeam(u, p);
            case "createprivatecontest": return state.createPrivate(u, p);
            case "joinbycode": return state.joinByCode(u, p.get("getcode"));
            case "joinbycodedetail": return state.joinByCodeDetail(p.get("getcode"));
            case "sendlinkurl": return state.sendLink(p.get("code"));
            case "getmatchlist": return state.matchList(u, p.get("fantasy_type"), false);
            case "joinedmatches": return state.matchList(u, p.get("fantasy_type"), true);
            case "getallseries": return state.allSeries(p.get("fantasy_type"));
            case "matchscorecard": return state.scorecard(key);
            case "getallcontest": return state.allContests(u, key);
            case "joinedcontest": return state.joinedContests(u, key, false);
            case "joinedlivecontest": return state.joinedContests(u, key, true);
            case "getmyteams": return state.myTeams(u, key, p.get("challengeid"));
            case "getallplayers": return state.allPlayers(key);
            case "playerinfo": return state.playerInfo(p.get("playerid"), key);
            case "playerstats": return state.playerStats(key);
            case "challengejoineduser": return state.joinedUsers(u, key, p.get("challengeid"), p.get("offset"), p.get("limit"));
            case "challengeleaderboard": return state.leaderboard(u, key, p.get("challengeid"), p.get("offset"), p.get("limit"));
            case "seriesleaderboard": return state.seriesLeaderboard(p.get("series"), p.get("offset"), p.get("limit"));
            case "allofferlist": return state.offers();
            case "allnotifications": return state.notifications(u);
            case "alltransactions": return state.transactionsOf(u);
            default: return new State.Reply(404, State.map("message", "Not found: " + ep));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** application/x-www-form-urlencoded (or a raw query string) into params. */
    static void form(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    /** multipart/form-data: text parts into params, parts with a filename into files. */
    static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher nm = NAME.matcher(head);
            if (nm.find()) {
                if (head.contains("filename=")) files.put(nm.group(1), data);
                else params.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
