// Stand-in for the app's forum server, used by the tests and the start command (not the real server):
// the JSON operations of /mobile_discuz/android.php and /android/skins.php, each answer computed from the
// state in ForumData and the request, as the app sends and parses them.
package forumstub;

import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ForumApi {

    private static final int REPLIES_A_PAGE = 10;
    private final ForumData d;

    ForumApi(ForumData data) {
        d = data;
    }

    /** One android.php request: params from the query and the body, uploaded files, the sid cookie or null. */
    Map<String, Object> call(Map<String, String> p, Map<String, byte[]> files, String token, Headers reply) {
        String mod = p.getOrDefault("mod", ""), action = p.getOrDefault("action", "");
        ForumData.Session session = token == null ? null : d.sessions.get(token);
        ForumData.User me = session == null ? null : d.users.get(session.uid);
        switch (mod) {
        case "cfg":
            return ok(config(me));
        case "login":
            if (action.equals("20")) return ok(new LinkedHashMap<>());
            if (!action.equals("10")) break;
            ForumData.User u = d.userByName(p.getOrDefault("un", ""));
            if (p.getOrDefault("un", "").isEmpty() || p.getOrDefault("psw", "").isEmpty())
                return error("U402", "Please enter your username and password.");
            if (u == null || !u.password.equals(p.get("psw")))
                return error("U401", "Wrong username or password.");
            reply.add("Set-Cookie", "sid=" + d.openSession(u).token + "; Path=/");
            return ok(map("uid", u.uid, "un", u.name));
        case "home":
            return ok(page(rows(byLastActivity(new ArrayList<>(d.topics.values()))), p.get("pg"), 20));
        case "list":
            if (action.equals("20")) return ok(page(boards(), p.get("pg"), size(p.get("sz"), 20)));
            if (action.equals("14")) return threads(p);
            if (!action.equals("15")) break;
            if (me == null) return notLoggedIn();
            List<ForumData.Topic> mine = new ArrayList<>();
            for (ForumData.Topic t : d.topics.values())
                if (t.first().uid.equals(me.uid)) mine.add(t);
            mine.sort(Comparator.comparingLong((ForumData.Topic t) -> t.first().time).reversed());
            return ok(page(rows(mine), p.get("pg"), size(p.get("sz"), 10)));
        case "view":
            if (action.equals("10") || action.equals("11")) return view(p, action.equals("11"));
            break;
        case "post":
        case "pm":
        case "friend":
        case "fav":
        case "pos":
            if (me == null) return notLoggedIn();
            Map<String, Object> answer = member(mod, action, p, files, session, me);
            if (answer != null) return answer;
            break;
        default:
            break;
        }
        return error("E400", "Unknown request: mod=" + mod + " action=" + action + ".");
    }

    /** The answer of the skin list, /android/skins.php. */
    Map<String, Object> skinList() {
        List<Object> list = new ArrayList<>();
        for (ForumData.Skin s : d.skins.values())
            list.add(map("id", s.id, "name", s.name, "img", ForumServer.SKINS + "/skins/" + s.id + "_preview.png",
                    "url", ForumServer.SKINS + "/skins/" + s.id + ".als"));
        return ok(page(list, "1", Math.max(1, list.size())));
    }

    Map<String, Object> config(ForumData.User me) {
        String version = d.config.getOrDefault("apk_version", "1");
        Map<String, Object> cfg = map("uid", me == null ? "0" : me.uid, "un", me == null ? "" : me.name,
                "url_share", ForumServer.WEB + "/thread.php?tid={tid}",
                "url_avatar", ForumServer.API + "/avatar/{size}/avatar_{uid}.png",
                "url_welcome", ForumServer.API + "/img/splash_" + d.config.getOrDefault("splash_color", "336699") + ".png",
                "url_hot_apps", ForumServer.WEB + "/page/apps.html",
                "apk_version", Integer.parseInt(version),
                "apk_update", ForumServer.API + "/download/forum_" + version + ".apk",
                "mod_pm", true, "mod_post", true, "mod_pos", true,
                "url_reg", ForumServer.WEB + "/page/register.html");
        cfg.put("top_notice", map("src", ForumServer.API + "/img/notice_" + d.config.getOrDefault("notice_color", "ffcc00")
                + ".png", "href", d.config.getOrDefault("notice_tid", "")));
        cfg.put("my_mod_1", map("url", ForumServer.WEB + "/page/custom.html", "name", d.config.getOrDefault("my_mod_1", "")));
        return cfg;
    }

    private List<Object> boards() {
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        List<Object> list = new ArrayList<>();
        for (ForumData.Board b : d.boards.values()) {
            int threads = 0, posts = 0, recent = 0;
            for (ForumData.Topic t : d.topics.values()) {
                if (!t.fid.equals(b.fid)) continue;
                threads++;
                posts += t.posts.size();
                for (ForumData.Post post : t.posts)
                    if (post.time >= today) recent++;
            }
            list.add(map("fid", b.fid, "name", b.name, "threads", "" + threads, "posts", "" + posts, "today", "" + recent));
        }
        return list;
    }

    /** list/14: newest activity first, ob is the page size (10 or 20; empty gives 10), digest 1 keeps digest threads only. */
    private Map<String, Object> threads(Map<String, String> p) {
        String fid = p.getOrDefault("fid", "");
        if (!d.boards.containsKey(fid)) return error("F404", "This board does not exist.");
        List<ForumData.Topic> list = new ArrayList<>();
        for (ForumData.Topic t : d.topics.values())
            if (t.fid.equals(fid) && (!"1".equals(p.get("digest")) || t.digest)) list.add(t);
        byLastActivity(list);
        return ok(page(rows(list), p.get("pg"), size(p.get("ob"), 10)));
    }

    private static List<ForumData.Topic> byLastActivity(List<ForumData.Topic> list) {
        list.sort(Comparator.comparingLong((ForumData.Topic t) -> t.last().time)
                .thenComparingInt(t -> Integer.parseInt(t.tid)).reversed());
        return list;
    }

    /** The user's rows (uid in column 0), newest first by the time in the column given. */
    private static List<String[]> newestFirst(List<String[]> all, String uid, int time) {
        List<String[]> mine = new ArrayList<>();
        for (String[] f : all)
            if (f[0].equals(uid)) mine.add(f);
        mine.sort(Comparator.comparingLong((String[] f) -> Long.parseLong(f[time])).reversed());
        return mine;
    }

    private List<Object> rows(List<ForumData.Topic> topics) {
        List<Object> list = new ArrayList<>();
        for (ForumData.Topic t : topics) {
            int replies = t.posts.size() - 1;
            list.add(map("fid", t.fid, "tid", t.tid, "typeid", t.typeid, "digest", t.digest ? "1" : "0",
                    "title", t.title, "author", name(t.first().uid), "authorid", t.first().uid,
                    "views", "" + t.views, "replies", "" + replies, "posttime", "" + t.first().time,
                    "replytime", "" + t.last().time, "replier", replies == 0 ? "" : name(t.last().uid)));
        }
        return list;
    }

    /** view: the thread's fields and opening post, with its replies 10 a page, newest first when reversed. */
    private Map<String, Object> view(Map<String, String> p, boolean newestFirst) {
        ForumData.Topic t = d.topics.get(p.getOrDefault("tid", ""));
        if (t == null) return error("T404", "This thread does not exist.");
        t.views++;
        List<Object> replies = new ArrayList<>();
        for (int i = 1; i < t.posts.size(); i++) {
            ForumData.Post post = t.posts.get(i);
            replies.add(map("pid", post.pid, "message", post.html, "position", "" + (i + 1),
                    "author", name(post.uid), "authorid", post.uid, "posttime", "" + post.time));
        }
        if (newestFirst) Collections.reverse(replies);
        ForumData.Post first = t.first();
        Map<String, Object> data = map("tid", t.tid, "fid", t.fid, "typeid", t.typeid, "title", t.title,
                "author", name(first.uid), "authorid", first.uid, "posttime", "" + first.time,
                "views", "" + t.views, "replies", "" + (t.posts.size() - 1), "message", first.html);
        data.put("post", page(replies, p.get("pg"), REPLIES_A_PAGE));
        return ok(data);
    }

    /** The operations that need a session: post, pm, friend, fav, pos. Null for an unknown action. */
    private Map<String, Object> member(String mod, String action, Map<String, String> p, Map<String, byte[]> files,
            ForumData.Session session, ForumData.User me) {
        switch (mod + "/" + action) {
        case "post/01": {
            ForumData.Board b = d.boards.get(p.getOrDefault("fid", ""));
            if (b == null) return error("F404", "This board does not exist.");
            List<Object> categories = new ArrayList<>();
            b.types.forEach((id, name) -> categories.add(map("typeid", id, "name", name)));
            Map<String, Object> data = map("formhash", session.formhash, "hashtime", "" + ForumData.now(),
                    "needTypeId", b.types.isEmpty() ? "0" : "1");
            data.put("categories", categories);
            return ok(data);
        }
        case "post/02":
            if (!d.topics.containsKey(p.getOrDefault("tid", ""))) return error("T404", "This thread does not exist.");
            return ok(map("formhash", session.formhash, "hashtime", "" + ForumData.now()));
        case "post/11":
        case "post/12":
            return submit(action.equals("11"), p, files, session, me);
        case "pm/10":
        case "pm/12": {
            List<ForumData.Conversation> list = new ArrayList<>();
            boolean unread = false;
            for (ForumData.Conversation c : d.conversations.values()) {
                unread |= c.unread.contains(me.uid);
                if (c.a.equals(me.uid) || c.b.equals(me.uid)) list.add(c);
            }
            list.sort(Comparator.comparingLong((ForumData.Conversation c) -> c.last().time).reversed());
            List<Object> rows = new ArrayList<>();
            for (ForumData.Conversation c : list) {
                ForumData.Message last = c.last();
                String to = c.other(last.uid);
                rows.add(map("plid", c.plid, "fruid", last.uid, "frun", name(last.uid), "touid", to, "toun", name(to),
                        "summary", last.text, "pmnum", "" + c.messages.size(), "time", "" + last.time,
                        "isnew", c.unread.contains(me.uid) ? "1" : "0"));
            }
            Map<String, Object> data = page(rows, p.get("pg"), 10);
            if (action.equals("12")) data.put("isnew", unread ? "1" : "0");
            return ok(data);
        }
        case "pm/11": {
            ForumData.Conversation c = conversation(p.get("plid"), me);
            if (c == null) return error("M404", "This conversation does not exist.");
            c.unread.remove(me.uid);
            // Page 1 holds the newest messages; each page lists its messages oldest first.
            int total = c.messages.size(), pages = Math.max(1, (total + 9) / 10);
            int page = Math.min(pages, Math.max(1, number(p.get("pg"), 1)));
            List<Object> rows = new ArrayList<>();
            for (ForumData.Message m : c.messages.subList(Math.max(0, total - page * 10), Math.max(0, total - (page - 1) * 10)))
                rows.add(map("uid", m.uid, "message", m.text, "time", "" + m.time));
            Map<String, Object> data = map("plid", c.plid, "page", page, "pages", pages, "size", 10, "total", total);
            data.put("list", rows);
            return ok(data);
        }
        case "pm/20":
        case "pm/21": {
            String text = p.getOrDefault("message", "").strip();
            if (text.isEmpty()) return error("M400", "Please write a message.");
            ForumData.Conversation c;
            if (action.equals("20")) {
                c = conversation(p.get("plid"), me);
                if (c == null) return error("M404", "This conversation does not exist.");
            } else {
                String to = p.getOrDefault("touid", "");
                if (!d.users.containsKey(to) || to.equals(me.uid)) return error("M401", "No such recipient.");
                c = null;
                for (ForumData.Conversation x : d.conversations.values())
                    if (x.a.equals(me.uid) && x.b.equals(to) || x.a.equals(to) && x.b.equals(me.uid)) c = x;
                if (c == null) c = d.addConversation(null, me.uid, to);
            }
            d.addMessage(c, me.uid, ForumData.now(), text);
            return ok(map("plid", c.plid));
        }
        case "friend/10": {
            List<Object> rows = new ArrayList<>();
            for (String[] f : newestFirst(d.friends, me.uid, 3))
                rows.add(map("uid", f[1], "un", name(f[1]), "gid", f[2], "dateline", f[3]));
            return ok(page(rows, p.get("pg"), 10));
        }
        case "fav/10": {
            List<Object> rows = new ArrayList<>();
            for (String[] f : newestFirst(d.favs, me.uid, 2))
                rows.add(map("tid", f[1], "title", d.topics.get(f[1]).title, "time", f[2]));
            return ok(page(rows, p.get("pg"), 10));
        }
        case "pos/10":
            return nearby(p, me);
        default:
            return null;
        }
    }

    /** post/11 (new thread) and post/12 (reply), checked against the session's formhash. */
    private Map<String, Object> submit(boolean thread, Map<String, String> p, Map<String, byte[]> files,
            ForumData.Session session, ForumData.User me) {
        long hashtime;
        try {
            hashtime = Long.parseLong(p.getOrDefault("hashtime", ""));
        } catch (NumberFormatException e) {
            hashtime = -1;
        }
        if (!session.formhash.equals(p.get("formhash")) || hashtime < 0 || hashtime > ForumData.now())
            return error("P403", "The form has expired; please open it again.");
        String subject = p.getOrDefault("subject", "").strip(), text = p.getOrDefault("message", "").strip();
        if (text.isEmpty()) return error("P400", "Please write a message.");
        StringBuilder html = new StringBuilder(Encode.html(text));
        for (byte[] image : new TreeMap<>(files).values())
            html.append("<br /><img src=\"").append(ForumServer.API).append("/attach/")
                    .append(d.storeImage(image)).append(".jpg\" />");
        ForumData.Topic t;
        if (thread) {
            ForumData.Board b = d.boards.get(p.getOrDefault("fid", ""));
            if (b == null) return error("F404", "This board does not exist.");
            if (subject.isEmpty()) return error("P401", "Please give the thread a title.");
            String typeid = p.getOrDefault("typeid", "");
            if (!b.types.isEmpty() && !b.types.containsKey(typeid)) return error("P402", "Please choose a thread type.");
            t = d.addTopic(null, b.fid, b.types.containsKey(typeid) ? typeid : "0", subject);
        } else {
            t = d.topics.get(p.getOrDefault("tid", ""));
            if (t == null) return error("T404", "This thread does not exist.");
        }
        ForumData.Post post = d.addPost(t, me.uid, ForumData.now(), html.toString());
        return ok(map("tid", t.tid, "pid", post.pid));
    }

    /** pos/10: stores the caller's position, lists the other located users nearest first. */
    private Map<String, Object> nearby(Map<String, String> p, ForumData.User me) {
        try {
            double lon = Double.parseDouble(p.getOrDefault("j", "")), lat = Double.parseDouble(p.getOrDefault("w", ""));
            if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && (lat != 0 || lon != 0)) {
                me.located = true;
                me.lon = lon;
                me.lat = lat;
                me.seen = ForumData.now();
            }
        } catch (NumberFormatException e) {
            // no usable position: the stored one (if any) is used
        }
        List<ForumData.User> others = new ArrayList<>();
        for (ForumData.User u : d.users.values())
            if (u.located && u != me) others.add(u);
        if (me.located)
            others.sort(Comparator.comparingDouble(u -> distance(me, u)));
        else
            others.sort(Comparator.comparingLong((ForumData.User u) -> u.seen).reversed());
        List<Object> rows = new ArrayList<>();
        for (ForumData.User u : others) {
            Map<String, Object> row = map("uid", u.uid, "username", u.name, "j", "" + u.lon, "w", "" + u.lat,
                    "vtime", "" + u.seen);
            if (me.located) row.put("distance", "" + Math.round(distance(me, u)));
            rows.add(row);
        }
        return ok(page(rows, p.get("pg"), 10));
    }

    /** Metres between two users' positions (haversine formula). */
    static double distance(ForumData.User a, ForumData.User b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private ForumData.Conversation conversation(String plid, ForumData.User me) {
        ForumData.Conversation c = plid == null ? null : d.conversations.get(plid);
        return c != null && (c.a.equals(me.uid) || c.b.equals(me.uid)) ? c : null;
    }

    private String name(String uid) {
        ForumData.User u = d.users.get(uid);
        return u == null ? "" : u.name;
    }

    /** One page of a list: page clamped into 1..pages, pages = max(1, ceil(total / size)). */
    static Map<String, Object> page(List<Object> all, String pg, int size) {
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int page = Math.min(pages, Math.max(1, number(pg, 1)));
        Map<String, Object> data = map("page", page, "pages", pages, "size", size, "total", all.size());
        data.put("list", new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
        return data;
    }

    private static int size(String sz, int fallback) {
        int n = number(sz, fallback);
        return n > 0 ? Math.min(n, 100) : fallback;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s == null ? "" : s.strip());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        return map("error", "0", "msg", "", "data", data);
    }

    static Map<String, Object> error(String code, String msg) {
        return map("error", code, "msg", msg, "data", new LinkedHashMap<>());
    }

    private static Map<String, Object> notLoggedIn() {
        return error("U400", "Please log in first.");
    }
}
