// Stand-in for the app's forum server, used by the tests and the start command (not the real server).
// One com.sun.net.httpserver server on the loopback address, port 80, and an HTTPS one on port 443
// with the same handler serve the app's three hosts (stubs/hosts maps them there for the JVM): the
// JSON API /mobile_discuz/android.php, the skin list /android/skins.php, skin archives, images,
// avatars, the splash image, the update apk, the QQ sign-in page connect.php and the web pages the
// config names. The app sends its API requests and loads the sign-in page over HTTPS; the key and
// certificate of port 443 are the ones the build generates into target/forum-tls.p12. Every answer
// is computed from the state read from a plain data file (stubs/forum-data.txt) and from the request.
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ForumServer {

    static final String API = "http://bbs.forum-site.example";
    static final String SKINS = "http://skin.forum-app.example";
    static final String WEB = "http://bbs.forum.example";
    /** Key and certificate of port 443, as the build generates them (pom.xml, forum-tls), and their password. */
    private static final String KEY_STORE = "target/forum-tls.p12";
    private static final char[] KEY_STORE_PASSWORD = "forum-stand-in".toCharArray();
    /** Images a skin archive holds besides config.xml: the names the app's skin code reads. */
    private static final String[] SKIN_IMAGES = {"preview", "bg_topbar_day", "bg_listitem_day_press", "bg_nav_day",
            "bg_navitem_day_dw", "ic_nav1_day", "ic_nav2_day", "ic_nav3_day", "ic_nav4_day", "ic_nav5_day",
            "ic_nav6_day", "ic_nav7_day", "ic_nav8_day", "btn_topbar_goback_day_nor", "btn_topbar_refresh_day_nor",
            "btn_topbar_delall_day_nor", "btn_topbar_seq_day_nor", "btn_delete_day_nor", "btn_topbar_reply_day_nor",
            "btn_topbar_fav_day_nor", "btn_topbar_fav_day_press", "btn_btmbar_first_day_nor",
            "btn_btmbar_first_day_press", "btn_btmbar_previous_day_nor", "btn_btmbar_previous_day_press",
            "btn_btmbar_next_day_nor", "btn_btmbar_next_day_press", "btn_btmbar_last_day_nor",
            "btn_btmbar_last_day_press"};
    private static final int[] AVATAR_COLOURS = {0xe57373, 0x64b5f6, 0x81c784, 0xffb74d, 0xba68c8, 0x4db6ac,
            0xf06292, 0x90a4ae};

    private static HttpServer server;
    private static volatile ForumData data;

    private ForumServer() {
    }

    /**
     * Starts the stand-in with a fresh state read from dataFile. When it already runs in this JVM (also when it
     * was started by another class loader, which holds ports 80 and 443), the running one reloads its state instead.
     */
    public static synchronized void start(Path dataFile) throws IOException {
        ForumData fresh = ForumData.load(dataFile);
        if (server != null) {
            data = fresh;
            return;
        }
        HttpServer s;
        HttpsServer tls;
        try {
            tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 64);
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 64);
        } catch (BindException e) {
            resetRunning(dataFile);
            return;
        }
        data = fresh;
        s.createContext("/", ForumServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "forum-stand-in");
            t.setDaemon(true);
            return t;
        }));
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tls.createContext("/", ForumServer::handle);
        tls.setExecutor(s.getExecutor());
        // Started from a daemon thread, the servers' own threads are daemons too and let the JVM end.
        Thread starter = new Thread(() -> {
            s.start();
            tls.start();
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    private static void resetRunning(Path dataFile) throws IOException {
        URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), 80, "/stub/reset");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(dataFile.toAbsolutePath().toString().getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200)
            throw new IOException("port 80 is taken and the stand-in there did not reload: " + conn.getResponseCode());
        conn.getInputStream().readAllBytes();
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
            factory.init(keys, KEY_STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("the stand-in's key store " + KEY_STORE + " does not load", e);
        }
    }

    /** Runs the stand-in by hand: java forumstub.ForumServer [data file]. */
    public static void main(String[] args) throws Exception {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/forum-data.txt");
        start(file);
        if (server == null) {
            System.out.println("A stand-in already listened on ports 80 and 443; it reloaded " + file);
            return;
        }
        System.out.println("Forum stand-in listening on ports 80 and 443 of "
                + InetAddress.getLoopbackAddress().getHostAddress() + " with " + file);
        new CountDownLatch(1).await();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            ForumData d = data;
            synchronized (d) {
                route(ex, d, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("stand-in failure: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, ForumData d, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/form-data"))
            multipart(body, type, params, files);
        else
            form(new String(body, StandardCharsets.UTF_8), params);
        String token = sessionToken(ex, d);
        ForumApi api = new ForumApi(d);
        Matcher m;
        if (d.config.containsKey("json_status") && (path.equals("/mobile_discuz/android.php") || path.equals("/android/skins.php"))) {
            send(ex, Integer.parseInt(d.config.get("json_status")), "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/mobile_discuz/android.php")) {
            json(ex, api.call(params, files, token, ex.getResponseHeaders()));
        } else if (path.equals("/android/skins.php")) {
            json(ex, api.skinList());
        } else if (path.equals("/stub/reset") && ex.getRequestMethod().equals("POST")) {
            data = ForumData.load(Paths.get(new String(body, StandardCharsets.UTF_8).strip()));
            send(ex, 200, "text/plain", "reloaded".getBytes(StandardCharsets.UTF_8));
        } else if ((m = match("/img/(?:[a-z]+_)?([0-9a-fA-F]{6})\\.png", path)) != null) {
            boolean splash = path.startsWith("/img/splash_");
            send(ex, 200, "image/png", Encode.png(splash ? 120 : 64, splash ? 200 : 64, Integer.parseInt(m.group(1), 16)));
        } else if ((m = match("/avatar/[a-z]+/avatar_(\\d+)\\.png", path)) != null && d.users.containsKey(m.group(1))) {
            send(ex, 200, "image/png", Encode.png(48, 48, AVATAR_COLOURS[Integer.parseInt(m.group(1)) % AVATAR_COLOURS.length]));
        } else if ((m = match("/attach/(\\d+)\\.jpg", path)) != null && d.attachments.containsKey(m.group(1))) {
            send(ex, 200, "image/jpeg", d.attachments.get(m.group(1)));
        } else if ((m = match("/skins/([^/.]+)_preview\\.png", path)) != null && d.skins.containsKey(m.group(1))) {
            send(ex, 200, "image/png", Encode.png(64, 96, d.skins.get(m.group(1)).color));
        } else if ((m = match("/skins/([^/.]+)\\.als", path)) != null && d.skins.containsKey(m.group(1))) {
            send(ex, 200, "application/zip", skinArchive(d.skins.get(m.group(1))));
        } else if (path.equals("/download/forum_" + d.config.getOrDefault("apk_version", "1") + ".apk")) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("version.txt", ("apk_version=" + d.config.getOrDefault("apk_version", "1") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            send(ex, 200, "application/vnd.android.package-archive", Encode.zip(entries));
        } else if (path.equals("/connect.php")) {
            connect(ex, d, params, token);
        } else if (path.equals("/thread.php") && d.topics.containsKey(params.getOrDefault("tid", ""))) {
            ForumData.Topic t = d.topics.get(params.get("tid"));
            StringBuilder sb = new StringBuilder();
            for (ForumData.Post p : t.posts)
                sb.append("<div class=\"post\"><p><b>").append(Encode.html(d.users.get(p.uid).name)).append("</b></p>")
                        .append(p.html).append("</div>\n");
            html(ex, t.title, sb.toString());
        } else if (path.equals("/page/custom.html")) {
            StringBuilder sb = new StringBuilder(signedIn(d, token));
            for (ForumData.Board b : d.boards.values()) {
                long n = d.topics.values().stream().filter(t -> t.fid.equals(b.fid)).count();
                sb.append("<p>").append(Encode.html(b.name)).append(": ").append(n).append(" threads</p>\n");
            }
            html(ex, d.config.getOrDefault("my_mod_1", "Forum"), sb.toString());
        } else if (path.equals("/page/apps.html")) {
            String version = d.config.getOrDefault("apk_version", "1");
            html(ex, "Apps", "<p><a href=\"" + API + "/download/forum_" + version + ".apk\">Forum app, version "
                    + version + "</a></p>");
        } else if (path.equals("/page/register.html")) {
            register(ex, d, params);
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** QQ sign-in stand-in: a form asks for the openid; a bound openid opens a session and goes on to receive=yes. */
    private static void connect(HttpExchange ex, ForumData d, Map<String, String> params, String token) throws IOException {
        String openid = params.getOrDefault("openid", "");
        if ("yes".equals(params.get("receive"))) {
            html(ex, "Signed in", signedIn(d, token));
            return;
        }
        ForumData.User user = openid.isEmpty() ? null : d.userByOpenid(openid);
        if (user != null) {
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + d.openSession(user).token + "; Path=/");
            ex.getResponseHeaders().add("Location", "https://bbs.forum.example/connect.php?mod=login&op=callback"
                    + "&receive=yes&openid=" + URLEncoder.encode(openid, StandardCharsets.UTF_8));
            ex.sendResponseHeaders(302, -1);
            return;
        }
        html(ex, "Sign in", (openid.isEmpty() ? "" : "<p>No account is bound to openid " + Encode.html(openid) + ".</p>")
                + "<form method=\"get\" action=\"/connect.php\"><input type=\"hidden\" name=\"mod\" value=\"login\" />"
                + "<input type=\"hidden\" name=\"op\" value=\"callback\" />"
                + "<p>openid <input name=\"openid\" /></p><p><button type=\"submit\">Sign in</button></p></form>");
    }

    private static void register(HttpExchange ex, ForumData d, Map<String, String> params) throws IOException {
        String name = params.getOrDefault("username", "").strip(), password = params.getOrDefault("password", "");
        String problem = "";
        if (ex.getRequestMethod().equals("POST")) {
            if (name.isEmpty() || password.isEmpty()) problem = "Please give a username and a password.";
            else if (d.userByName(name) != null) problem = "That username is taken.";
            else {
                ForumData.User u = d.addUser(name, password);
                html(ex, "Registered", "<p>Welcome, " + Encode.html(u.name) + " (uid " + u.uid
                        + "). You can now log in in the app.</p>");
                return;
            }
        }
        html(ex, "Register", (problem.isEmpty() ? "" : "<p>" + problem + "</p>")
                + "<form method=\"post\" action=\"/page/register.html\"><p>Username <input name=\"username\" /></p>"
                + "<p>Password <input type=\"password\" name=\"password\" /></p>"
                + "<p><button type=\"submit\">Register</button></p></form>");
    }

    private static String signedIn(ForumData d, String token) {
        ForumData.Session s = token == null ? null : d.sessions.get(token);
        return s == null ? "<p>Not signed in.</p>" : "<p>Signed in as " + Encode.html(d.users.get(s.uid).name) + ".</p>";
    }

    /** A skin archive as the app unzips it: config.xml with id, title and colours, and one PNG per image name. */
    private static byte[] skinArchive(ForumData.Skin s) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n<id>" + s.id + "</id>\n<title>"
                + Encode.html(s.name) + "</title>\n<color name=\"nav_text\" value=\"" + s.navText + "\"/>\n"
                + "<color name=\"top_title_text\" value=\"" + s.titleText + "\"/>\n</config>\n";
        entries.put("config.xml", xml.getBytes(StandardCharsets.UTF_8));
        int dark = s.color >> 1 & 0x7f7f7f, light = s.color + ((0xffffff - s.color) >> 1 & 0x7f7f7f);
        for (String name : SKIN_IMAGES) {
            int colour = name.endsWith("_press") || name.endsWith("_dw") ? dark : name.startsWith("ic_") ? light : s.color;
            entries.put(name + ".png", Encode.png(name.startsWith("bg_") ? 16 : 32, 32, colour));
        }
        return Encode.zip(entries);
    }

    private static String sessionToken(HttpExchange ex, ForumData d) {
        String token = null;
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers)
            for (String pair : header.split(";")) {
                String[] kv = pair.strip().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sid") && d.sessions.containsKey(kv[1].strip())) token = kv[1].strip();
            }
        return token;
    }

    /** url-encoded pairs; a bare name counts as an empty value. */
    private static void form(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: parts with a filename go to files, the others to params. */
    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) return;
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] text = new byte[body.length + 2];
        text[0] = '\r';
        text[1] = '\n';
        System.arraycopy(body, 0, text, 2, body.length);
        int at = indexOf(text, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // past the delimiter and its CRLF (or "--" at the end)
            int next = indexOf(text, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(text, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(text, headerEnd + 4, next);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) files.put(name.group(1), content);
                else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (haystack[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static void json(HttpExchange ex, Map<String, Object> answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Encode.json(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\" /><title>" + Encode.html(title)
                + "</title></head>\n<body><h1>" + Encode.html(title) + "</h1>\n" + body + "\n</body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
