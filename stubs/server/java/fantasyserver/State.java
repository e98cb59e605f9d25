// Stands in for the app's real server (which cannot be had): the data it holds and the rules it
// applies. Loaded from /fantasyserver/seed.json on the class path; every answer is computed here.
package fantasyserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;

/** In-memory data of the server replacement, seeded from seed.json, and the rules behind each answer. */
public class State {
    /** Format of time_start and created_at values. */
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class AppInfo { String refermessage, contestsharemessage, supportmobile, supportemail, signup_bonus, refer_bonus; int minwithdraw, maxwithdraw, minadd; }
    public static class Game { int gameid, status; String name, image; }
    public static class Banner { String image, url; }
    public static class Series { int id, gameid; String name; }
    public static class Position { String code, name, fullname; int min_players_per_team, max_players_per_team; }
    public static class Sport { int id, max_players, max_credits, min_players_per_team; String name, category; List<Position> player_positions; }
    public static class Player { public String id, name, role, image = ""; public double credit, points; }
    public static class Squad { String code, name, fullname, logo, color; List<Player> players; }
    public static class Match {
        public String id, matchkey, name, format, team1, team2, status, launch_status, playing11_status, tosswinner_team, toss_decision, winnerstatus, start;
        public int gameid, series;
        Map<String, Double> points;
        transient String time_start;
    }
    public static class PriceBand { String start_position, price, winners; }
    public static class Contest {
        public String id, matchkey, category, name, win_amount, contest_type, bonus_percentage, entryfee, refercode;
        public int is_bonus, multi_entry, team_limit, maximum_user, is_private;
        List<PriceBand> price_card = new ArrayList<>();
    }
    public static class Txn { public String type, transaction_id, created_at, amount; }
    public static class Note { public String title, message, created_at; }
    public static class Offer { String id, title, description; }
    public static class User {
        public String id, mobile, name = "", team = "", email = "", image = "", dob = "", gender = "", address = "", city = "", state = "", pincode = "", refer_code = "";
        public double balance, winning, bonus;
        public int mobile_verify = 1, email_verify, pan_verify = -1, bank_verify = -1, aadhar_verify = -1;
        public Map<String, String> pan, bank, aadhar;
        public List<Txn> transactions = new ArrayList<>();
        public List<Note> notifications = new ArrayList<>();
    }
    public static class Team { public String teamid, userid, matchkey, captain, vicecaptain; public int teamnumber; public List<String> players; }
    public static class Join { public String id, contestid, userid, teamid; }

    /** A reply: HTTP status and the body turned into JSON. */
    public static class Reply {
        final int code; final Object body;
        Reply(int code, Object body) { this.code = code; this.body = body; }
    }

    /** A rule failure; the server turns it into {success:false,message} (or an error body on Retrofit paths). */
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    AppInfo app;
    List<Game> games;
    List<Banner> banners;
    List<Series> series;
    List<Sport> sports;
    List<Squad> squads;
    List<Match> matches;
    List<Contest> contests;
    List<Offer> offers;
    List<Note> notifications;
    List<User> users;
    List<Team> teams;
    List<Join> joins;
    Map<String, JsonArray> scorecards;

    final transient Random random = new SecureRandom();
    final transient Map<String, String> otps = new HashMap<>();
    final transient Map<String, String> tempUsers = new HashMap<>();
    final transient Map<String, String> tokens = new HashMap<>();
    final transient Map<String, Map<String, String>> orders = new HashMap<>();
    final transient Map<String, byte[]> files = new HashMap<>();
    final transient Map<String, Player> playerById = new HashMap<>();
    final transient Map<String, Squad> squadOfPlayer = new HashMap<>();
    transient int seq = 5000;
    transient String baseUrl = "";

    /** Reads the seed from the class path and resolves relative times ("+2d", "-1h", "-30m") against now. */
    static State load() {
        try (Reader r = new InputStreamReader(Objects.requireNonNull(State.class.getResourceAsStream("/fantasyserver/seed.json"),
                "/fantasyserver/seed.json not on the class path"), StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(r, State.class);
            for (Match m : s.matches) m.time_start = time(m.start);
            for (Squad q : s.squads) for (Player p : q.players) { s.playerById.put(p.id, p); s.squadOfPlayer.put(p.id, q); }
            for (Note n : s.notifications) n.created_at = time(n.created_at);
            for (User u : s.users) {
                for (Txn t : u.transactions) t.created_at = time(t.created_at);
                for (Note n : s.notifications) u.notifications.add(n);
            }
            return s;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static String time(String offset) {
        if (offset == null || !(offset.startsWith("+") || offset.startsWith("-"))) return offset;
        long n = Long.parseLong(offset.substring(0, offset.length() - 1));
        char unit = offset.charAt(offset.length() - 1);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        return (unit == 'd' ? now.plusDays(n) : unit == 'h' ? now.plusHours(n) : now.plusMinutes(n)).format(TIME);
    }

    // ---- accessors for tests ----

    /** The last OTP issued for the mobile (null when none is pending). */
    public String lastOtp(String mobile) { return otps.get(mobile); }
    public User user(String mobile) { return users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null); }
    /** The user's teams for the match, in team number order. */
    public List<Team> teams(String mobile, String matchkey) { return teamsOf(user(mobile), matchkey); }
    public Contest contest(String id) { return contests.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null); }
    /** Number of joined teams in the contest. */
    public int joinedCount(String challengeid) { return joinsOf(challengeid).size(); }
    /** The user's transactions, newest first. */
    public List<Txn> transactions(String mobile) { return user(mobile).transactions; }
    /** Signs the user in without an OTP and returns a fresh bare token. */
    public String newToken(String mobile) { return newToken(user(mobile)); }

    // ---- helpers ----

    String next() { return String.valueOf(++seq); }
    static String now() { return LocalDateTime.now().withNano(0).format(TIME); }
    static String fmt(double d) { return BigDecimal.valueOf(Math.round(d * 100) / 100.0).stripTrailingZeros().toPlainString(); }
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Reply ok(String message, Object data) { return new Reply(200, data == null ? map("success", true, "message", message) : map("success", true, "message", message, "data", data)); }
    static Fail fail(String message) { return new Fail(message); }
    static String req(Map<String, String> p, String key, String label) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw fail("Please enter " + label);
        return v.trim();
    }
    static double num(String v, String label) {
        try { return Double.parseDouble(v.trim()); } catch (RuntimeException e) { throw fail("Please enter a valid " + label); }
    }
    static int intOr(String v, int dflt) {
        try { return v == null ? dflt : Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    String newToken(User u) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        tokens.put(sb.toString(), u.id);
        return sb.toString();
    }
    User userByToken(String token) { return token == null ? null : userById(tokens.get(token)); }
    User userById(String id) { return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null); }
    Match match(String key) {
        return matches.stream().filter(m -> m.matchkey.equals(key)).findFirst().orElseThrow(() -> fail("Match not found"));
    }
    Contest contestOrFail(String id) { Contest c = id == null ? null : contest(id); if (c == null) throw fail("Contest not found"); return c; }
    Squad squad(String code) { return squads.stream().filter(q -> q.code.equals(code)).findFirst().orElse(null); }
    Sport sport(Match m) { return sports.stream().filter(s -> s.id == m.gameid).findFirst().orElse(null); }
    Team team(String id) { return teams.stream().filter(t -> t.teamid.equals(id)).findFirst().orElse(null); }
    List<Team> teamsOf(User u, String matchkey) {
        return teams.stream().filter(t -> t.userid.equals(u.id) && t.matchkey.equals(matchkey))
                .sorted(Comparator.comparingInt(t -> t.teamnumber)).collect(Collectors.toList());
    }
    List<Join> joinsOf(String contestid) { return joins.stream().filter(j -> j.contestid.equals(contestid)).collect(Collectors.toList()); }
    List<Player> playersOf(Match m) { List<Player> l = new ArrayList<>(squad(m.team1).players); l.addAll(squad(m.team2).players); return l; }
    boolean upcoming(Match m) { return "upcoming".equals(m.status); }
    void requireOpen(Match m) { if (!upcoming(m) || LocalDateTime.parse(m.time_start, TIME).isBefore(LocalDateTime.now())) throw fail("The match has already started"); }

    /** A player's points in a match: the match's own points once it has started, else the season points. */
    double pts(Match m, String pid) { return m.points != null ? m.points.getOrDefault(pid, 0.0) : playerById.get(pid).points; }
    /** Team points: the sum of its players' points, captain x2, vice-captain x1.5. */
    double teamPoints(Team t) {
        Match m = match(t.matchkey);
        double sum = 0;
        for (String pid : t.players) sum += pts(m, pid) * (pid.equals(t.captain) ? 2 : pid.equals(t.vicecaptain) ? 1.5 : 1);
        return Math.round(sum * 100) / 100.0;
    }
    String percent(long part, long whole) { return whole == 0 ? "0" : fmt(part * 100.0 / whole); }

    void addTxn(User u, String type, double amount, String id) {
        Txn t = new Txn();
        t.type = type; t.transaction_id = id; t.created_at = now(); t.amount = fmt(amount);
        u.transactions.add(0, t);
    }
    void note(User u, String title, String message) {
        Note n = new Note();
        n.title = title; n.message = message; n.created_at = now();
        u.notifications.add(0, n);
    }
    String issueOtp(String mobile) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp);
        return otp;
    }
    String newCode(int len) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
            code = sb.toString();
        } while (contestByCode(code) != null);
        return code;
    }
    Contest contestByCode(String code) {
        return code == null ? null : contests.stream().filter(c -> c.refercode.equalsIgnoreCase(code.trim())).findFirst().orElse(null);
    }
    String saveFile(User u, String part, byte[] data) {
        String name = u.id + "_" + part + "_" + next() + ".jpg";
        files.put(name, data);
        return baseUrl + "files/" + name;
    }

    // ---- JSON shapes ----

    Map<String, Object> matchItem(Match m, User u) {
        Squad a = squad(m.team1), b = squad(m.team2);
        List<Team> mine = teamsOf(u, m.matchkey);
        long joinedContests = contests.stream().filter(c -> c.matchkey.equals(m.matchkey)
                && joins.stream().anyMatch(j -> j.contestid.equals(c.id) && j.userid.equals(u.id))).count();
        double maxWin = contests.stream().filter(c -> c.matchkey.equals(m.matchkey) && c.is_private == 0)
                .mapToDouble(c -> Double.parseDouble(c.win_amount)).max().orElse(0);
        String seriesName = series.stream().filter(s -> s.id == m.series).map(s -> s.name).findFirst().orElse("");
        return map("id", m.id, "name", m.name, "format", m.format, "series", String.valueOf(m.series), "seriesname", seriesName,
                "team1name", a.name, "team2name", b.name, "team1fullname", a.fullname, "team2fullname", b.fullname,
                "matchkey", m.matchkey, "tosswinner_team", m.tosswinner_team, "toss_decision", m.toss_decision,
                "fantasy_type", String.valueOf(m.gameid), "winnerstatus", m.winnerstatus, "playing11_status", m.playing11_status,
                "team1color", a.color, "team2color", b.color, "team1logo", a.logo, "team2logo", b.logo, "time_start", m.time_start,
                "launch_status", m.launch_status, "joinedmatchstatus", m.status, "maximum_winning_amount", fmt(maxWin),
                "createteamnumber", mine.size() + 1, "totalTeams", mine.size(), "totalcontest", (int) joinedContests,
                "matchopenstatus", upcoming(m) && "launched".equalsIgnoreCase(m.launch_status));
    }

    /** A player of the match; flags as booleans for Gson (Retrofit) or ints for org.json (viewteam). */
    Map<String, Object> playerItem(Match m, String pid, Team t, boolean intFlags) {
        Player p = playerById.get(pid);
        Squad q = squadOfPlayer.get(pid);
        List<Team> all = teams.stream().filter(x -> x.matchkey.equals(m.matchkey)).collect(Collectors.toList());
        boolean c = t != null && pid.equals(t.captain), vc = t != null && pid.equals(t.vicecaptain);
        int playing = !upcoming(m) || "1".equals(m.playing11_status) ? 1 : 0;
        return map("id", p.id, "name", p.name, "team", q.code.equals(m.team1) ? "team1" : "team2", "teamname", q.name,
                "role", p.role, "position_new", p.role, "image", p.image, "credit", p.credit, "points", pts(m, pid),
                "playingstatus", playing, "captain", intFlags ? (Object) (c ? 1 : 0) : c, "vicecaptain", intFlags ? (Object) (vc ? 1 : 0) : vc,
                "captain_selection_percentage", percent(all.stream().filter(x -> pid.equals(x.captain)).count(), all.size()),
                "vice_captain_selection_percentage", percent(all.stream().filter(x -> pid.equals(x.vicecaptain)).count(), all.size()),
                "selectper", percent(all.stream().filter(x -> x.players.contains(pid)).count(), all.size()));
    }

    Map<String, Object> teamItem(Team t, String challengeid) {
        Match m = match(t.matchkey);
        boolean selected = challengeid != null && joins.stream().anyMatch(j -> j.contestid.equals(challengeid) && j.teamid.equals(t.teamid));
        return map("teamid", t.teamid, "teamnumber", t.teamnumber, "captain", t.captain, "vicecaptain", t.vicecaptain,
                "points", teamPoints(t), "selected", selected,
                "teamplayers", t.players.stream().map(pid -> playerItem(m, pid, t, false)).collect(Collectors.toList()));
    }

    int totalWinners(Contest c) { return c.price_card.stream().mapToInt(b -> Integer.parseInt(b.winners)).sum(); }

    /** Joins of a contest ranked by team points (ties share a rank): {join, points, rank}. */
    List<Object[]> ranking(Contest c) {
        List<Object[]> rows = joinsOf(c.id).stream().map(j -> new Object[]{j, teamPoints(team(j.teamid)), 0})
                .sorted((x, y) -> Double.compare((double) y[1], (double) x[1])).collect(Collectors.toList());
        for (Object[] r : rows) r[2] = 1 + (int) rows.stream().filter(o -> (double) o[1] > (double) r[1]).count();
        return rows;
    }

    /** Prize shown for a rank: zero until the match is completed (no money is moved). */
    double winning(Contest c, int rank) {
        if (!"completed".equals(match(c.matchkey).status)) return 0;
        for (PriceBand b : c.price_card) {
            int from = Integer.parseInt(b.start_position), n = Integer.parseInt(b.winners);
            if (rank >= from && rank < from + n) return Double.parseDouble(b.price);
        }
        return 0;
    }

    Map<String, Object> contestItem(Contest c, User u, boolean live) {
        int total = totalWinners(c);
        Map<String, Object> m = map("id", c.id, "name", c.name, "win_amount", c.win_amount, "contest_type", c.contest_type,
                "winning_percentage", c.maximum_user == 0 ? "0" : String.valueOf(total * 100 / c.maximum_user),
                "bonus_percentage", c.bonus_percentage, "entryfee", c.entryfee, "refercode", c.refercode,
                "is_bonus", c.is_bonus, "multi_entry", c.multi_entry, "team_limit", c.team_limit, "maximum_user", c.maximum_user,
                "joinedusers", joinsOf(c.id).size(), "totalwinners", total,
                "isselected", joins.stream().anyMatch(j -> j.contestid.equals(c.id) && j.userid.equals(u.id)),
                "price_card", c.price_card);
        if (live) {
            Object[] best = ranking(c).stream().filter(r -> ((Join) r[0]).userid.equals(u.id)).findFirst().orElse(null);
            if (best != null) {
                m.put("teamnumber", team(((Join) best[0]).teamid).teamnumber);
                m.put("rank", best[2]);
                m.put("points", best[1]);
                m.put("winningamount", winning(c, (int) best[2]));
            }
        }
        return m;
    }

    Map<String, Object> toMap(Sport s) {
        return map("id", s.id, "name", s.name, "category", s.category, "max_players", s.max_players, "max_credits", s.max_credits,
                "min_players_per_team", s.min_players_per_team, "player_positions", s.player_positions);
    }

    static <T> List<T> page(List<T> l, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, l.size()));
        return l.subList(from, Math.min(l.size(), from + Math.max(0, limit)));
    }

    // ---- endpoints without a token ----

    Reply getApp() {
        return ok("App data", map("refermessage", app.refermessage, "contestsharemessage", app.contestsharemessage,
                "minwithdraw", app.minwithdraw, "maxwithdraw", app.maxwithdraw, "minadd", app.minadd,
                "supportmobile", app.supportmobile, "supportemail", app.supportemail,
                "signup_bonus", app.signup_bonus, "refer_bonus", app.refer_bonus, "games", games, "banner", banners));
    }

    Reply login(String mobile) {
        if (mobile == null || !mobile.trim().matches("\\d{10}")) throw fail("Please enter a valid mobile number");
        mobile = mobile.trim();
        issueOtp(mobile);
        String temp = "";
        if (user(mobile) == null) {
            temp = "T" + next();
            tempUsers.put(temp, mobile);
        }
        return ok("OTP sent to " + mobile, map("tempuser", temp, "mobile", mobile));
    }

    Reply resendOtp(String mobile) {
        if (mobile == null || !mobile.trim().matches("\\d{10}")) throw fail("Please enter a valid mobile number");
        issueOtp(mobile.trim());
        return ok("OTP sent to " + mobile.trim(), null);
    }

    Reply verifyLogin(Map<String, String> p) {
        String mobile = req(p, "mobile", "your mobile number"), otp = p.get("otp"), tempid = p.get("tempid");
        if (otp == null || !otp.equals(otps.get(mobile))) throw fail("Invalid OTP");
        User u = user(mobile);
        if (u == null) {
            if (tempid == null || !mobile.equals(tempUsers.get(tempid))) throw fail("Please register first");
            tempUsers.remove(tempid);
            u = new User();
            u.id = next(); u.mobile = mobile; u.team = "Team" + u.id; u.refer_code = "BMS" + u.id;
            u.bonus = num(app.signup_bonus, "bonus");
            u.notifications.addAll(notifications);
            users.add(u);
            addTxn(u, "Signup Bonus", u.bonus, "TXN" + next());
        }
        otps.remove(mobile);
        return ok("Login successful", map("userid", u.id, "authorization", map("token", newToken(u), "type", "Bearer")));
    }

    // ---- user and wallet ----

    Reply userInfo(User u) {
        return ok("User details", map("id", u.id, "team", u.team, "name", u.name, "email", u.email, "image", u.image,
                "mobile", u.mobile, "state", u.state, "pincode", u.pincode, "refer_code", u.refer_code, "dob", u.dob,
                "gender", u.gender, "address", u.address, "city", u.city, "balance", fmt(u.balance), "winning", fmt(u.winning),
                "bonus", fmt(u.bonus), "totalbalance", fmt(u.balance + u.winning + u.bonus), "mobile_verify", u.mobile_verify,
                "email_verify", u.email_verify, "pan_verify", u.pan_verify, "bank_verify", u.bank_verify, "aadhar_verify", u.aadhar_verify));
    }

    Reply verifyOtp(User u, Map<String, String> p, boolean email) {
        String otp = p.get("otp");
        if (otp == null || !otp.equals(otps.get(u.mobile))) throw fail("Invalid OTP");
        String mail = p.get("email") != null && !p.get("email").trim().isEmpty() ? p.get("email").trim() : u.email;
        if (email && mail.isEmpty()) throw fail("Please add your email address first");
        otps.remove(u.mobile);
        if (email) {
            u.email = mail;
            u.email_verify = 1;
        } else {
            u.mobile_verify = 1;
        }
        return ok((email ? "Email" : "Mobile number") + " verified successfully", null);
    }

    Reply logout(User u, String token, String type) {
        if ("all".equals(type)) tokens.values().removeIf(id -> id.equals(u.id));
        else tokens.remove(token);
        return ok("all".equals(type) ? "Logged out from all devices" : "Logged out", null);
    }

    Reply editProfile(User u, Map<String, String> p) {
        String team = req(p, "team", "a team name");
        if (!team.equals(u.team)) {
            if (users.stream().anyMatch(o -> o.team.equalsIgnoreCase(team))) throw fail("This team name is already taken");
            u.team = team;
        }
        String email = p.get("email");
        if (email != null && !email.trim().equals(u.email)) { u.email = email.trim(); u.email_verify = 0; }
        if (p.containsKey("name")) u.name = p.get("name").trim();
        if (p.containsKey("dob")) u.dob = p.get("dob").trim();
        if (p.containsKey("gender")) u.gender = p.get("gender").trim();
        if (p.containsKey("state")) u.state = p.get("state").trim();
        if (p.containsKey("city")) u.city = p.get("city").trim();
        if (p.containsKey("address")) u.address = p.get("address").trim();
        if (p.containsKey("pincode")) u.pincode = p.get("pincode").trim();
        return ok("Profile updated successfully", null);
    }

    Reply userImage(User u, Map<String, byte[]> f) {
        if (f.get("image") == null) throw fail("Please choose an image");
        u.image = saveFile(u, "image", f.get("image"));
        return ok("Profile image updated", map("image", u.image));
    }

    Reply helpdesk(User u, Map<String, String> p) {
        String subject = req(p, "subject", "a subject"), message = req(p, "message", "a message");
        System.out.println("Help-desk mail from " + u.mobile + " (" + u.email + "): " + subject + "\n" + message);
        return ok("Thank you, our support team will get back to you soon", null);
    }

    Reply requestAddCash(User u, Map<String, String> p) {
        double amount = num(req(p, "amount", "an amount"), "amount");
        if (amount < app.minadd) throw fail("Minimum amount to add is ₹" + app.minadd);
        String txnid = "ORD" + next();
        Map<String, String> order = new HashMap<>();
        order.put("userid", u.id); order.put("amount", fmt(amount));
        orders.put(txnid, order);
        return ok("Order created", map("txnid", txnid, "amount", fmt(amount)));
    }

    Reply manualAdd(User u, Map<String, String> p) {
        String returnid = req(p, "returnid", "the transaction id");
        Map<String, String> order = orders.get(p.get("orderid"));
        if (order == null || !order.get("userid").equals(u.id)) throw fail("Invalid order");
        orders.remove(p.get("orderid"));
        double amount = Double.parseDouble(order.get("amount"));
        u.balance += amount;
        addTxn(u, "Cash Added", amount, returnid);
        note(u, "Cash added", "₹" + fmt(amount) + " has been added to your wallet.");
        return ok("₹" + fmt(amount) + " added to your wallet", null);
    }

    Reply withdraw(User u, Map<String, String> p) {
        double amount = num(req(p, "amount", "an amount"), "amount");
        if (amount < app.minwithdraw) throw fail("Minimum amount to withdraw is ₹" + app.minwithdraw);
        if (amount > app.maxwithdraw) throw fail("Maximum amount to withdraw is ₹" + app.maxwithdraw);
        if (amount > u.winning) throw fail("Insufficient winning balance");
        u.winning -= amount;
        addTxn(u, "Withdraw Request", amount, "WD" + next());
        note(u, "Withdrawal requested", "Your request to withdraw ₹" + fmt(amount) + " is being processed.");
        return ok("Withdraw request of ₹" + fmt(amount) + " submitted", null);
    }

    // ---- KYC ----

    Reply kycUpdate(User u, String kind, Map<String, String> p, Map<String, byte[]> f) {
        String[] keys = kind.equals("pan") ? new String[]{"pan_name", "pan_number", "pan_dob"}
                : kind.equals("bank") ? new String[]{"accountholder", "accno", "ifsc", "bankname"}
                : new String[]{"aadhar_name", "aadhar_number", "aadhar_dob"};
        int status = kind.equals("pan") ? u.pan_verify : kind.equals("bank") ? u.bank_verify : u.aadhar_verify;
        String label = kind.equals("pan") ? "PAN" : kind.equals("bank") ? "Bank" : "Aadhaar";
        if (status == 1) throw fail(label + " details are already verified");
        Map<String, String> d = new LinkedHashMap<>();
        for (String k : keys) d.put(k, req(p, k, k.replace('_', ' ')));
        if (f.get("image") == null) throw fail("Please upload the " + label + " image");
        if (kind.equals("aadhar") && f.get("imageback") == null) throw fail("Please upload the back of the Aadhaar card");
        d.put("image", saveFile(u, kind, f.get("image")));
        if (kind.equals("aadhar")) d.put("imageback", saveFile(u, kind + "back", f.get("imageback")));
        d.put("comment", "");
        if (kind.equals("pan")) { u.pan = d; u.pan_verify = 0; }
        else if (kind.equals("bank")) { u.bank = d; u.bank_verify = 0; }
        else { u.aadhar = d; u.aadhar_verify = 0; }
        return ok(label + " details submitted for verification", null);
    }

    Reply kycView(User u, String kind) {
        Map<String, String> d = kind.equals("pan") ? u.pan : kind.equals("bank") ? u.bank : u.aadhar;
        if (d == null) throw fail("No details submitted yet");
        return ok("Details", d);
    }

    // ---- matches, players, teams (Retrofit paths) ----

    Reply matchList(User u, String type, boolean joined) {
        int game = intOr(type, 1);
        List<Map<String, Object>> l = matches.stream().filter(m -> m.gameid == game)
                .filter(m -> joined ? joins.stream().anyMatch(j -> j.userid.equals(u.id) && contest(j.contestid).matchkey.equals(m.matchkey)) : upcoming(m))
                .sorted(Comparator.comparing((Match m) -> m.time_start)).map(m -> matchItem(m, u)).collect(Collectors.toList());
        return ok("Matches", l);
    }

    Reply allSeries(String type) {
        int game = intOr(type, 1);
        return ok("Series", series.stream().filter(s -> s.gameid == game).map(s -> map("id", s.id, "name", s.name)).collect(Collectors.toList()));
    }

    Reply scorecard(String matchkey) {
        match(matchkey);
        return ok("Scorecard", scorecards.getOrDefault(matchkey, new JsonArray()));
    }

    Reply allContests(User u, String matchkey) {
        match(matchkey);
        Map<String, List<Object>> cats = new LinkedHashMap<>();
        for (Contest c : contests)
            if (c.matchkey.equals(matchkey) && c.is_private == 0) cats.computeIfAbsent(c.category, k -> new ArrayList<>()).add(contestItem(c, u, false));
        return ok("Contests", cats.entrySet().stream().map(e -> map("title", e.getKey(), "contest", e.getValue())).collect(Collectors.toList()));
    }

    Reply joinedContests(User u, String matchkey, boolean live) {
        match(matchkey);
        return ok("Joined contests", contests.stream().filter(c -> c.matchkey.equals(matchkey)
                        && joins.stream().anyMatch(j -> j.contestid.equals(c.id) && j.userid.equals(u.id)))
                .map(c -> contestItem(c, u, live)).collect(Collectors.toList()));
    }

    Reply myTeams(User u, String matchkey, String challengeid) {
        Match m = match(matchkey);
        return ok("Teams", map("players", teamsOf(u, matchkey).stream().map(t -> teamItem(t, challengeid)).collect(Collectors.toList()),
                "sport_category", toMap(sport(m))));
    }

    Reply allPlayers(String matchkey) {
        Match m = match(matchkey);
        Map<String, Object> r = map("success", true, "message", "Players",
                "data", playersOf(m).stream().map(p -> playerItem(m, p.id, null, false)).collect(Collectors.toList()),
                "sport_category", toMap(sport(m)));
        return new Reply(200, r);
    }

    Reply playerInfo(String playerid, String matchkey) {
        Match m = match(matchkey);
        Player p = playerById.get(playerid);
        if (p == null) throw fail("Player not found");
        Squad q = squadOfPlayer.get(playerid);
        List<Object> played = matches.stream().filter(x -> x.points != null && (x.team1.equals(q.code) || x.team2.equals(q.code)))
                .sorted(Comparator.comparing((Match x) -> x.time_start).reversed())
                .map(x -> map("shortname", squad(x.team1).name + " vs " + squad(x.team2).name, "matchdate", x.time_start.substring(0, 10),
                        "total_points", fmt(pts(x, playerid)), "selectper", playerItem(x, playerid, null, false).get("selectper")))
                .collect(Collectors.toList());
        return ok("Player", map("id", p.id, "name", p.name, "teamname", q.name, "role", p.role, "image", p.image,
                "credit", p.credit, "points", pts(m, playerid), "matches", played));
    }

    Reply playerStats(String matchkey) {
        Match m = match(matchkey);
        return ok("Player stats", playersOf(m).stream().sorted(Comparator.comparingDouble((Player p) -> -pts(m, p.id))).map(p -> {
            Map<String, Object> i = playerItem(m, p.id, null, false);
            return map("playerid", p.id, "player_name", p.name, "playerimage", p.image, "role", p.role, "credit", fmt(p.credit),
                    "selectper", i.get("selectper"), "total", fmt(pts(m, p.id)),
                    "captain_selection_percentage", i.get("captain_selection_percentage"),
                    "total_selected_vice_captain", i.get("vice_captain_selection_percentage"));
        }).collect(Collectors.toList()));
    }

    Reply createTeam(User u, Map<String, String> p) {
        Match m = match(req(p, "matchkey", "the match"));
        requireOpen(m);
        Sport s = sport(m);
        List<String> ids = new ArrayList<>();
        for (String id : req(p, "players", "the players").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        List<String> inMatch = playersOf(m).stream().map(x -> x.id).collect(Collectors.toList());
        if (ids.size() != s.max_players || ids.stream().distinct().count() != ids.size()) throw fail("Please select " + s.max_players + " players");
        if (!inMatch.containsAll(ids)) throw fail("A selected player is not in this match");
        if (ids.stream().mapToDouble(id -> playerById.get(id).credit).sum() > s.max_credits) throw fail("Your team exceeds " + s.max_credits + " credits");
        for (Position pos : s.player_positions) {
            long n = ids.stream().filter(id -> playerById.get(id).role.equals(pos.code)).count();
            if (n < pos.min_players_per_team || n > pos.max_players_per_team)
                throw fail("Select " + pos.min_players_per_team + "-" + pos.max_players_per_team + " " + pos.fullname);
        }
        long side1 = ids.stream().filter(id -> squadOfPlayer.get(id).code.equals(m.team1)).count();
        if (Math.min(side1, ids.size() - side1) < s.min_players_per_team) throw fail("Select at least " + s.min_players_per_team + " players from each team");
        String c = req(p, "captain", "a captain"), vc = req(p, "vicecaptain", "a vice captain");
        if (!ids.contains(c) || !ids.contains(vc) || c.equals(vc)) throw fail("Please choose a captain and a different vice captain from your team");
        List<Team> mine = teamsOf(u, m.matchkey);
        for (Team t : mine)
            if (t.captain.equals(c) && t.vicecaptain.equals(vc) && t.players.containsAll(ids)) throw fail("You have already created this team");
        Team t = new Team();
        t.teamid = next(); t.userid = u.id; t.matchkey = m.matchkey; t.players = ids; t.captain = c; t.vicecaptain = vc;
        t.teamnumber = mine.size() + 1;
        teams.add(t);
        return ok("Team " + t.teamnumber + " created successfully", map("teamid", t.teamid, "teamnumber", t.teamnumber));
    }

    Reply viewTeam(User u, String matchkey, String teamid) {
        Match m = match(matchkey);
        Team t = team(teamid == null ? "" : teamid);
        if (t == null || !t.matchkey.equals(m.matchkey)) throw fail("Team not found");
        if (!t.userid.equals(u.id) && upcoming(m)) throw fail("You can view other user team only after the match is live");
        return ok("Team", map("teamnumber", t.teamnumber, "points", teamPoints(t),
                "players", t.players.stream().map(pid -> playerItem(m, pid, t, true)).collect(Collectors.toList()),
                "sport_category", toMap(sport(m))));
    }

    // ---- contests and leaderboards ----

    /** Bonus usable for `count` entries: min(bonus balance, fee x count x bonus%) when the contest allows bonus. */
    double usableBonus(User u, Contest c, int count) {
        return c.is_bonus == 1 ? Math.min(u.bonus, num(c.entryfee, "fee") * count * num(c.bonus_percentage, "bonus") / 100) : 0;
    }

    Reply usableBalance(User u, String challengeid, String count) {
        Contest c = contestOrFail(challengeid);
        int n = Math.max(1, intOr(count, 1));
        double bonus = usableBonus(u, c, n);
        return ok("Usable balance", map("entryfee", fmt(num(c.entryfee, "fee") * n), "bonus", fmt(bonus),
                "usablebalance", fmt(u.balance + u.winning + bonus)));
    }

    Reply joinContest(User u, Map<String, String> p) {
        Contest c = contestOrFail(p.get("challengeid"));
        Match m = match(c.matchkey);
        if (p.get("matchkey") != null && !p.get("matchkey").equals(m.matchkey)) throw fail("This contest is not for this match");
        requireOpen(m);
        List<String> ids = new ArrayList<>();
        for (String id : req(p, "teamid", "a team").split(",")) if (!id.trim().isEmpty() && !ids.contains(id.trim())) ids.add(id.trim());
        List<Join> existing = joinsOf(c.id);
        for (String id : ids) {
            Team t = team(id);
            if (t == null || !t.userid.equals(u.id) || !t.matchkey.equals(m.matchkey)) throw fail("Team not found");
            if (existing.stream().anyMatch(j -> j.teamid.equals(id))) throw fail("Team " + t.teamnumber + " has already joined this contest");
        }
        long mine = existing.stream().filter(j -> j.userid.equals(u.id)).count();
        int limit = c.multi_entry == 1 ? c.team_limit : 1;
        if (mine + ids.size() > limit) throw fail("You can join this contest with at most " + limit + " team" + (limit > 1 ? "s" : ""));
        if (existing.size() + ids.size() > c.maximum_user) throw fail("This contest is full");
        double fee = num(c.entryfee, "fee") * ids.size(), bonus = usableBonus(u, c, ids.size()), rest = fee - bonus;
        if (u.balance + u.winning < rest - 1e-9) throw fail("Insufficient balance");
        double fromDeposit = Math.min(u.balance, rest);
        u.bonus -= bonus; u.balance -= fromDeposit; u.winning -= rest - fromDeposit;
        for (String id : ids) {
            Join j = new Join();
            j.id = next(); j.contestid = c.id; j.userid = u.id; j.teamid = id;
            joins.add(j);
        }
        if (fee > 0) addTxn(u, "Contest Joined", fee, "TXN" + next());
        note(u, "Contest joined", "You joined " + c.name + " with " + ids.size() + " team" + (ids.size() > 1 ? "s" : "") + ".");
        return ok("Contest joined successfully", map("is_private", c.is_private, "refercode", c.refercode, "challengeid", c.id));
    }

    Reply switchTeam(User u, Map<String, String> p) {
        Contest c = contestOrFail(p.get("challengeid"));
        requireOpen(match(c.matchkey));
        Join j = joins.stream().filter(x -> x.id.equals(p.get("joinid")) && x.contestid.equals(c.id) && x.userid.equals(u.id)).findFirst()
                .orElseThrow(() -> fail("Joined team not found"));
        Team t = team(req(p, "teamid", "a team"));
        if (t == null || !t.userid.equals(u.id) || !t.matchkey.equals(c.matchkey)) throw fail("Team not found");
        if (joinsOf(c.id).stream().anyMatch(x -> x.teamid.equals(t.teamid))) throw fail("Team " + t.teamnumber + " has already joined this contest");
        j.teamid = t.teamid;
        return ok("Team switched successfully", null);
    }

    Reply createPrivate(User u, Map<String, String> p) {
        Match m = match(req(p, "matchkey", "the match"));
        requireOpen(m);
        String name = req(p, "name", "a contest name");
        int size = (int) num(req(p, "maximum_user", "a contest size"), "contest size");
        double win = num(req(p, "win_amount", "a winning amount"), "winning amount"), fee = num(req(p, "entryfee", "an entry fee"), "entry fee");
        if (size < 2 || size > 100) throw fail("Contest size must be between 2 and 100");
        if (win < 0 || win > 10000 || fee < 0) throw fail("Please enter a valid winning amount");
        Contest c = new Contest();
        c.id = next(); c.matchkey = m.matchkey; c.category = "Private Contest"; c.name = name; c.win_amount = fmt(win);
        c.contest_type = "Amount"; c.bonus_percentage = "0"; c.entryfee = fmt(fee); c.refercode = newCode(8);
        c.multi_entry = "1".equals(p.get("multi_entry")) ? 1 : 0; c.team_limit = c.multi_entry == 1 ? 11 : 1;
        c.maximum_user = size; c.is_private = 1;
        PriceBand b = new PriceBand();
        b.start_position = "1"; b.winners = "1"; b.price = c.win_amount;
        c.price_card.add(b);
        contests.add(c);
        return ok("Contest created successfully", map("challengeid", c.id, "refercode", c.refercode));
    }

    Contest byCodeOrFail(String code) {
        Contest c = contestByCode(code);
        if (c == null) throw fail("Invalid contest code");
        return c;
    }

    Reply joinByCode(User u, String code) {
        Contest c = byCodeOrFail(code);
        requireOpen(match(c.matchkey));
        if (joinsOf(c.id).size() >= c.maximum_user) throw fail("This contest is full");
        return ok("Contest found", map("challengeid", c.id, "max_teams", c.multi_entry == 1 ? c.team_limit : 1, "matchkey", c.matchkey));
    }

    Reply joinByCodeDetail(String code) {
        Contest c = byCodeOrFail(code);
        Match m = match(c.matchkey);
        Squad a = squad(m.team1), b = squad(m.team2);
        return ok("Match details", map("match_key", m.matchkey, "matchid", m.id, "team1name", a.name, "team2name", b.name,
                "team1logo", a.logo, "team2logo", b.logo, "series", String.valueOf(m.series), "time_start", m.time_start,
                "team1color", a.color, "team2color", b.color, "challengeid", c.id));
    }

    Reply sendLink(String code) {
        Contest c = byCodeOrFail(code);
        return ok("Link", map("url", "https://beatmysquad.invalid/joincontest/" + c.refercode));
    }

    Reply joinedUsers(User u, String matchkey, String challengeid, String offset, String limit) {
        Contest c = contestOrFail(challengeid);
        match(matchkey);
        List<Join> l = joinsOf(c.id);
        l.sort(Comparator.comparing((Join j) -> !j.userid.equals(u.id)));
        List<Object> rows = page(l, intOr(offset, 0), intOr(limit, 10)).stream().map(j -> {
            User o = userById(j.userid);
            return map("image", o.image, "team", o.team, "teamid", j.teamid, "teamnumber", team(j.teamid).teamnumber, "joinid", j.id);
        }).collect(Collectors.toList());
        return ok("Joined teams", map("teams", rows, "totalteams", l.size()));
    }

    Reply leaderboard(User u, String matchkey, String challengeid, String offset, String limit) {
        Contest c = contestOrFail(challengeid);
        match(matchkey);
        List<Object[]> ranked = ranking(c);
        List<Object> rows = page(ranked, intOr(offset, 0), intOr(limit, 10)).stream().map(r -> {
            Join j = (Join) r[0];
            User o = userById(j.userid);
            return map("image", o.image, "team", o.team, "teamid", j.teamid, "teamnumber", team(j.teamid).teamnumber,
                    "rank", r[2], "points", r[1], "winningamount", winning(c, (int) r[2]));
        }).collect(Collectors.toList());
        return ok("Leaderboard", map("teams", rows, "totalteams", ranked.size()));
    }

    /** Per user: the best team's points in each started match of the series, summed, then ranked. */
    Reply seriesLeaderboard(String seriesId, String offset, String limit) {
        int sid = intOr(seriesId, 0);
        Map<String, Double> total = new LinkedHashMap<>();
        for (Match m : matches) {
            if (m.series != sid || m.points == null) continue;
            Map<String, Double> best = new HashMap<>();
            for (Team t : teams) if (t.matchkey.equals(m.matchkey)) best.merge(t.userid, teamPoints(t), Math::max);
            best.forEach((uid, pt) -> total.merge(uid, pt, Double::sum));
        }
        List<Map.Entry<String, Double>> l = new ArrayList<>(total.entrySet());
        l.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        List<Object> rows = page(l, intOr(offset, 0), intOr(limit, 10)).stream().map(e -> {
            User o = userById(e.getKey());
            int rank = 1 + (int) l.stream().filter(x -> x.getValue() > e.getValue()).count();
            return map("image", o.image, "team", o.team, "rank", rank, "points", Math.round(e.getValue() * 100) / 100.0);
        }).collect(Collectors.toList());
        return ok("Series leaderboard", map("teams", rows, "totalteams", l.size()));
    }

    Reply offers() { return ok("Offers", offers); }
    Reply notifications(User u) {
        u.notifications.sort(Comparator.comparing((Note n) -> n.created_at).reversed());
        return ok("Notifications", u.notifications);
    }
    Reply transactionsOf(User u) { return ok("Transactions", u.transactions); }
}
