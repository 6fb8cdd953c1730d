// Stand-in for the app's forum server, used by the tests and the start command (not the real server):
// the forum's state (users, sessions, boards, threads, posts, messages, friends, favourites, positions,
// skins, uploaded images) and the reader of the plain data file it starts from (format: stubs/forum-data.txt).
package forumstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ForumData {

    static final class User {
        String uid, name, password, openid;
        boolean located;
        double lon, lat;
        long seen;
    }

    static final class Session {
        String token, uid, formhash;
    }

    static final class Board {
        String fid, name;
        Map<String, String> types = new LinkedHashMap<>();
    }

    static final class Post {
        String pid, uid, html;
        long time;
    }

    static final class Topic {
        String tid, fid, typeid, title;
        boolean digest;
        int views;
        List<Post> posts = new ArrayList<>();

        Post first() { return posts.get(0); }
        Post last() { return posts.get(posts.size() - 1); }
    }

    static final class Message {
        String uid, text;
        long time;
    }

    static final class Conversation {
        String plid, a, b;
        List<Message> messages = new ArrayList<>();
        Set<String> unread = new HashSet<>();

        String other(String uid) { return uid.equals(a) ? b : a; }
        Message last() { return messages.get(messages.size() - 1); }
    }

    static final class Skin {
        String id, name, navText, titleText;
        int color;
    }

    final Map<String, String> config = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Board> boards = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final List<String[]> friends = new ArrayList<>(); // uid, friend uid, gid, dateline
    final List<String[]> favs = new ArrayList<>();    // uid, tid, time
    final Map<String, Skin> skins = new LinkedHashMap<>();
    final Map<String, byte[]> attachments = new HashMap<>();
    private int lastPid, lastTid, lastPlid, lastUid;
    private static final SecureRandom RANDOM = new SecureRandom();

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    Session openSession(User user) {
        Session s = new Session();
        s.token = randomHex(16);
        s.uid = user.uid;
        s.formhash = randomHex(4);
        sessions.put(s.token, s);
        return s;
    }

    User userByName(String name) {
        for (User u : users.values())
            if (u.name.equals(name)) return u;
        return null;
    }

    User userByOpenid(String openid) {
        for (User u : users.values())
            if (!u.openid.isEmpty() && u.openid.equals(openid)) return u;
        return null;
    }

    User addUser(String name, String password) {
        User u = new User();
        u.uid = "" + ++lastUid;
        u.name = name;
        u.password = password;
        u.openid = "";
        users.put(u.uid, u);
        return u;
    }

    /** Adds a thread under the given tid, or under the next free one when tid is null. */
    Topic addTopic(String tid, String fid, String typeid, String title) {
        Topic t = new Topic();
        t.tid = tid != null ? tid : "" + (lastTid + 1);
        lastTid = Math.max(lastTid, Integer.parseInt(t.tid));
        t.fid = fid;
        t.typeid = typeid;
        t.title = title;
        topics.put(t.tid, t);
        return t;
    }

    Post addPost(Topic t, String uid, long time, String html) {
        Post p = new Post();
        p.pid = "" + ++lastPid;
        p.uid = uid;
        p.time = time;
        p.html = html;
        t.posts.add(p);
        return p;
    }

    Conversation addConversation(String plid, String a, String b) {
        Conversation c = new Conversation();
        c.plid = plid != null ? plid : "" + (lastPlid + 1);
        lastPlid = Math.max(lastPlid, Integer.parseInt(c.plid));
        c.a = a;
        c.b = b;
        conversations.put(c.plid, c);
        return c;
    }

    void addMessage(Conversation c, String uid, long time, String text) {
        Message m = new Message();
        m.uid = uid;
        m.time = time;
        m.text = text;
        c.messages.add(m);
        c.unread.add(c.other(uid));
    }

    String storeImage(byte[] bytes) {
        String id = String.format("%06d", attachments.size() + 1);
        attachments.put(id, bytes);
        return id;
    }

    /** Reads the data file: "[section]" lines, then one record a line with fields split by "|". */
    static ForumData load(Path file) throws IOException {
        ForumData d = new ForumData();
        long now = now();
        String section = "";
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                section = line;
                continue;
            }
            try {
                d.record(section, line, now);
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + n + ": " + e.getMessage(), e);
            }
        }
        for (Topic t : d.topics.values()) {
            if (t.posts.isEmpty()) throw new IOException(file + ": thread " + t.tid + " has no opening post");
            Post opening = t.posts.get(0);
            t.posts.subList(1, t.posts.size()).sort(Comparator.comparingLong(p -> p.time));
            if (t.posts.size() > 1 && t.posts.get(1).time < opening.time)
                throw new IOException(file + ": a reply of thread " + t.tid + " is older than the thread");
        }
        return d;
    }

    private void record(String section, String line, long now) {
        String[] f;
        switch (section) {
        case "[config]":
            f = fields(line, 2);
            config.put(f[0], f[1]);
            break;
        case "[users]":
            f = fields(line, 7);
            User u = new User();
            u.uid = f[0];
            u.name = f[1];
            u.password = f[2];
            u.openid = f[3];
            if (!f[4].isEmpty()) {
                u.located = true;
                u.lon = Double.parseDouble(f[4]);
                u.lat = Double.parseDouble(f[5]);
                u.seen = time(f[6], now);
            }
            users.put(u.uid, u);
            lastUid = Math.max(lastUid, Integer.parseInt(u.uid));
            break;
        case "[boards]":
            f = fields(line, 3);
            Board b = new Board();
            b.fid = f[0];
            b.name = f[1];
            for (String type : f[2].split(","))
                if (!type.isBlank()) b.types.put(type.split(":", 2)[0].strip(), type.split(":", 2)[1].strip());
            boards.put(b.fid, b);
            break;
        case "[threads]": // tid|fid|typeid|digest|author uid|time|views|title|opening post HTML
            f = fields(line, 9);
            need(boards.containsKey(f[1]), "unknown board " + f[1]);
            Topic t = addTopic(f[0], f[1], f[2], f[7]);
            t.digest = f[3].equals("1");
            t.views = Integer.parseInt(f[6]);
            addPost(t, user(f[4]), time(f[5], now), f[8]);
            break;
        case "[replies]": // tid|author uid|time|HTML
            f = fields(line, 4);
            need(topics.containsKey(f[0]), "unknown thread " + f[0]);
            addPost(topics.get(f[0]), user(f[1]), time(f[2], now), f[3]);
            break;
        case "[friends]": // uid|friend uid|gid|time: friends both ways
            f = fields(line, 4);
            String when = "" + time(f[3], now);
            friends.add(new String[] {user(f[0]), user(f[1]), f[2], when});
            friends.add(new String[] {f[1], f[0], f[2], when});
            break;
        case "[favs]": // uid|tid|time
            f = fields(line, 3);
            need(topics.containsKey(f[1]), "unknown thread " + f[1]);
            favs.add(new String[] {user(f[0]), f[1], "" + time(f[2], now)});
            break;
        case "[pms]": // plid|from uid|to uid|time|unread|text
            f = fields(line, 6);
            Conversation c = conversations.get(f[0]);
            if (c == null)
                c = addConversation(f[0], user(f[1]), user(f[2]));
            need(c.a.equals(f[1]) && c.b.equals(f[2]) || c.a.equals(f[2]) && c.b.equals(f[1]),
                    "conversation " + f[0] + " has other members");
            addMessage(c, f[1], time(f[3], now), f[5]);
            if (!f[4].equals("1")) c.unread.clear();
            break;
        case "[skins]": // id|name|colour rrggbb|nav_text|top_title_text
            f = fields(line, 5);
            Skin s = new Skin();
            s.id = f[0];
            s.name = f[1];
            s.color = Integer.parseInt(f[2], 16);
            s.navText = f[3];
            s.titleText = f[4];
            skins.put(s.id, s);
            break;
        default:
            throw new IllegalArgumentException("record outside a known section");
        }
    }

    private static String[] fields(String line, int count) {
        String[] given = line.split("\\|", count), f = new String[count];
        need(given.length >= 2, "expected " + count + " fields");
        for (int i = 0; i < count; i++) // fields missing at the end are empty
            f[i] = i < given.length ? given[i].strip() : "";
        return f;
    }

    private String user(String uid) {
        need(users.containsKey(uid), "unknown user " + uid);
        return uid;
    }

    private static void need(boolean ok, String problem) {
        if (!ok) throw new IllegalArgumentException(problem);
    }

    /** A time is epoch seconds, or an age: "90m", "5h", "3d" before the data is loaded. */
    private static long time(String s, long now) {
        char unit = s.charAt(s.length() - 1);
        int factor = unit == 'm' ? 60 : unit == 'h' ? 3600 : unit == 'd' ? 86400 : 0;
        return factor == 0 ? Long.parseLong(s) : now - Long.parseLong(s.substring(0, s.length() - 1)) * factor;
    }
}
