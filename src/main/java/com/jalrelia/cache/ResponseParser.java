/*
 * Turns server JSON into model objects. parseResponse splits a raw reply into its error code,
 * message and parsed object, and parseUserInfo builds an AppConfig from a raw string. The other
 * methods take an already parsed object and turn each list entry into one model item that also
 * carries the paging values. Most of them read these from data.page, data.pages and data.list.
 * These list parsers return null for a null object, a missing data or list, or no entries.
 * userNames is shared state: the two private-message parsers fill it and parseChatMessages reads
 * it, so chat senders get names only after a message list has been parsed.
 */
package com.jalrelia.cache;

import com.zaltenor.bbs.BbsApplication;
import com.jalrelia.model.AppConfig;
import com.jalrelia.model.ExtendedUserInfo;
import com.jalrelia.model.ForumItem;
import com.jalrelia.model.LinkItem;
import com.jalrelia.model.MenuItem;
import com.jalrelia.model.ThreadItem;
import com.jalrelia.model.UserInfo;
import com.jalrelia.model.UserProfile;
import com.jalrelia.model.ValueEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 解析服务器返回的数据
 */
public final class ResponseParser {

    /**
     * Maps a uid string to a user name. Entries are only added, never removed, and a later pair
     * for the same uid overwrites the earlier name.
     */
    public static HashMap userNames = new HashMap();

    /**
     * 解析对话消息列表
     *
     * @param app 应用程序
     * @return 消息列表
     */
    public static ArrayList parseChatMessages(BbsApplication app, JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data == null)
                return null;
            // optInt gives 0 when page is absent. Every item below carries the same page and pages
            // values.
            int page = data.optInt("page");
            String pages = data.optString("pages");
            JSONArray array = data.optJSONArray("list");
            if (array == null) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                MenuItem item = new MenuItem();
                String author = obj.optString("uid");
                item.setValue(author);
                // The name comes from userNames and is null when no private-message list has
                // recorded this uid yet.
                item.setKey((String) userNames.get(author));
                item.setSubtitle(obj.optString("message"));
                item.setTitle(obj.optString("time"));
                // optString returns an empty string, never null, for a missing uid, so equals
                // cannot hit a null. Messages whose uid equals the value held by the user store
                // are disabled, and all others are enabled.
                if (author.equals(app.getUserStore().getValue())) {
                    item.setEnabled(false);
                } else {
                    item.setEnabled(true);
                }
                item.setPage(page);
                item.setPages(pages);
                items.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // An empty list also yields null, so callers see the same result for "no messages" as for
        // a reply without data.
        return items.size() == 0 ? null : items;
    }

    /**
     * 解析服务器返回的版块数据
     *
     * @return 版块列表
     */
    public static ArrayList parseForums(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data == null)
                return null;
            int page = data.optInt("page");
            String pages = data.optString("pages");
            String size = data.optString("size");
            JSONArray array = data.optJSONArray("list");
            if (array == null) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                ThreadItem item = new ThreadItem();
                // Forum fields go into ThreadItem setters that do not follow the JSON keys. fid
                // goes to title, name to author, threads to date, posts to content and today to
                // source, and readers must use this mapping.
                item.setTitle(obj.optString("fid"));
                item.setAuthor(obj.optString("name"));
                item.setDate(obj.optString("threads"));
                item.setContent(obj.optString("posts"));
                item.setSource(obj.optString("today"));
                item.setPage(page);
                item.setPages(pages);
                item.setSize(size);
                items.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * 解析服务器返回的数据
     *
     * @param json 服务器返回的内容
     * @return 解析结果 error,emsg,jobj三个键值
     */
    public static HashMap parseResponse(String json) {
        // Null or empty text returns null. Any other text returns a map with error and emsg always
        // set.
        if (json == null || json.equals("")) {
            return null;
        }
        // This fallback code is kept when the text is not valid JSON. In that case no jobj key is
        // put, so callers must check for it.
        String error = "JS100";
        String emsg = "";
        HashMap jres = new HashMap();
        //解析json内容
        try {
            JSONObject obj = new JSONObject(json);
            // optString turns a missing error or msg key into an empty string. Example:
            // {"error":"0"} gives error "0", emsg "" and jobj set.
            error = obj.optString("error");
            emsg = obj.optString("msg");
            jres.put("jobj", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jres.put("error", error);
        jres.put("emsg", emsg);
        return jres;
    }

    /**
     * 解析用户配置信息
     *
     * @param json 服务器返回的内容
     * @return 返回解析结果
     */
    public static AppConfig parseUserInfo(String json) {
        if (json == null || json.equals("")) {
            return null;
        }
        //解析json内容
        try {
            JSONObject res = new JSONObject(json);
            // Only an error value of exactly the string "0" is accepted. A missing key reads as
            // empty and is rejected.
            if (!res.optString("error").equals("0"))
                return null;
            JSONObject obj = res.optJSONObject("data");
            if (obj == null)
                return null;
            AppConfig account = new AppConfig();
            //系统配置
            account.setUid(obj.optString("uid"));
            account.setUsername(obj.optString("un"));
            account.setThreadUrl(obj.optString("url_share"));
            account.setAvatarTemplate(obj.optString("url_avatar"));
            account.setSplashUrl(obj.optString("url_welcome"));
            account.setHotAppsUrl(obj.optString("url_hot_apps"));
            // apk_version falls back to 1 when absent or not a number, and the mod_* flags fall
            // back to false.
            account.setMinVersionCode(obj.optInt("apk_version", 1));
            account.setDownloadUrl(obj.optString("apk_update"));
            account.setCacheEnabled(obj.optBoolean("mod_pm"));
            account.setPushEnabled(obj.optBoolean("mod_post"));
            account.setLogEnabled(obj.optBoolean("mod_pos"));
            account.setRegisterUrl(obj.optString("url_reg"));
            //公告
            obj = obj.optJSONObject("top_notice");
            if (obj != null) {
                account.setNoticeImage(obj.optString("src", ""));
                account.setNoticeUrl(obj.optString("href", ""));
            }
            //自定义模块
            obj = res.optJSONObject("data").optJSONObject("my_mod_1");
            if (obj != null) {
                account.setCustomUrl(obj.optString("url", ""));
                account.setCustomName(obj.optString("name", ""));
            }
            return account;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析帖子列表
     *
     * @param resp 服务器返回的内容
     * @return items
     */
    public static ArrayList parseThreads(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data == null)
                return null;
            int page = data.optInt("page");
            String pages = data.optString("pages");
            String size = data.optString("size");
            JSONArray array = data.optJSONArray("list");
            if (array == null) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                UserInfo item = new UserInfo();
                // Thread fields are stored through UserInfo setters that differ from the keys. fid
                // goes to id, tid to name, title to url, author to avatar, authorid to email,
                // views to sign, replies to level, posttime to group and replier to posts.
                item.setId(obj.optString("fid"));
                item.setName(obj.optString("tid"));
                item.setUrl(obj.optString("title"));
                item.setAvatar(obj.optString("author"));
                item.setEmail(obj.optString("authorid"));
                item.setSign(obj.optString("views"));
                item.setLevel(obj.optString("replies"));
                item.setGroup(obj.optString("posttime"));
                // credit holds the last activity time. Example: replies "0" keeps posttime, while
                // replies "3" or a missing key (read as empty) switches to replytime.
                String time = obj.optString("posttime");
                if (!obj.optString("replies").equals("0"))
                    time = obj.optString("replytime");
                item.setCredit(time);
                item.setPosts(obj.optString("replier"));
                item.setPage(page);
                // pages carries the page count.
                item.setPages(pages);
                item.setSize(size);
                items.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * 解析帖子
     *
     * @param resp 服务器返回的内容
     * @return items
     */
    public static ArrayList parsePosts(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            // An empty data object is treated the same as a missing one.
            if (data == null || data.length() == 0)
                return null;

            // The first item is always a header for the thread. It carries the paging values, the
            // total post count (0 when absent) and the thread fields, but no message.
            ExtendedUserInfo host = new ExtendedUserInfo();
            // getJSONObject throws when post is missing. Nothing has been added at that point, so
            // the catch leaves items empty and the method returns null.
            JSONObject post = data.getJSONObject("post");
            int page = post.optInt("page");
            String pages = post.optString("pages");
            String size = post.optString("size");
            int total = post.optInt("total", 0);
            host.setPage(page);
            host.setPages(pages);
            host.setSize(size);
            host.setCount(total);
            host.setName(data.optString("tid"));
            host.setId(data.optString("fid"));
            host.setAvatar(data.optString("author"));
            host.setEmail(data.optString("authorid"));
            host.setGroup(data.optString("posttime"));
            host.setUrl(data.optString("title"));
            host.setSign(data.optString("views"));
            host.setLevel(data.optString("replies"));
            items.add(host);

            ExtendedUserInfo item = new ExtendedUserInfo();
            // Only page 1 gets a second item for the opening post. It is built from the thread's
            // own message, marked with hint "1" and carries no paging values. Later pages go
            // straight to replies.
            if (page == 1) {
                item.setId(data.optString("fid"));
                item.setName(data.optString("tid"));
                item.setUrl(data.optString("title"));
                item.setAvatar(data.optString("author"));
                item.setEmail(data.optString("authorid"));
                item.setSign(data.optString("views"));
                item.setLevel(data.optString("replies"));
                item.setGroup(data.optString("posttime"));
                item.setValue(data.optString("message"));
                item.setHint("1");
                items.add(item);
            }
            JSONArray array = post.optJSONArray("list");
            // With no replies the header, plus the opening post on page 1, is still returned.
            // Example: page 2 with 10 replies gives 11 items, and page 1 with 10 replies gives 12.
            if (array == null || array.length() == 0) {
                return items;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                item = new ExtendedUserInfo();
                // For a reply, the hint is the server's position value, while the opening post's
                // hint is fixed at "1".
                item.setKey(obj.optString("pid"));
                item.setValue(obj.optString("message"));
                item.setHint(obj.optString("position"));
                item.setAvatar(obj.optString("author"));
                item.setEmail(obj.optString("authorid"));
                item.setGroup(obj.optString("posttime"));
                item.setPage(page);
                item.setPages(pages);
                item.setSize(size);
                items.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * 解析用户列表
     *
     * @return 用户列表
     */
    public static ArrayList parseOnlineUsers(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data == null)
                return null;
            int page = data.optInt("page");
            String pages = data.optString("pages");
            JSONArray array = data.optJSONArray("list");
            if (array == null) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                LinkItem item = new LinkItem();
                item.setValue(obj.optString("uid"));
                item.setKey(obj.optString("username"));
                // The keys j and w pass through unchanged into heading and url.
                item.setHeading(obj.optString("j"));
                item.setUrl(obj.optString("w"));
                item.setNote(obj.optString("vtime"));
                item.setPage(page);
                item.setPages(pages);
                items.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * 解析用户列表
     *
     * @param resp 服务器返回的内容
     * @return items
     */
    public static ArrayList parseFriends(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data == null)
                return null;
            // As in the other list parsers, page and pages are copied onto every friend entry.
            int page = data.optInt("page");
            String pages = data.optString("pages");
            JSONArray array = data.optJSONArray("list");
            if (array == null) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                ValueEntry item = new ValueEntry();
                item.setValue(obj.optString("uid"));
                item.setKey(obj.optString("un"));
                item.setLabel(obj.optString("gid"));
                item.setData(obj.optString("dateline"));
                item.setPage(page);
                item.setPages(pages);
                items.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * 解析短消息列表
     *
     * @return items
     */
    public static ArrayList parsePrivateMessages(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data == null)
                return null;
            int page = data.optInt("page");
            String pages = data.optString("pages");
            JSONArray array = data.optJSONArray("list");
            if (array == null) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                UserProfile item = new UserProfile();
                // Each conversation stores the sender's uid and name in name and url, the
                // receiver's uid and name in avatarUrl and email, the summary text in signature
                // and the message count in summary.
                item.setId(obj.optString("plid"));
                item.setName(obj.optString("fruid"));
                item.setUrl(obj.optString("frun"));
                item.setAvatarUrl(obj.optString("touid"));
                item.setEmail(obj.optString("toun"));
                item.setSignature(obj.optString("summary"));
                item.setSummary(obj.optString("pmnum"));
                item.setCategory(obj.optString("time"));
                // Only an isnew value of exactly "0" marks a conversation as read, which disables
                // it. A missing key reads as empty and counts as new.
                if (obj.optString("isnew").equals("0"))
                    item.setEnabled(false);
                else
                    item.setEnabled(true);
                item.setPage(page);
                item.setPages(pages);
                // Both participants are recorded so that parseChatMessages can name them later. A
                // uid seen again takes the newest name.
                userNames.put(obj.optString("fruid"), obj.optString("frun"));
                userNames.put(obj.optString("touid"), obj.optString("toun"));
                items.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items.size() > 0 ? items : null;
    }

    /**
     * 未读短消息
     *
     * @return 消息列表
     */
    public static ArrayList parseNewPrivateMessages(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data == null)
                return null;
            int page = data.optInt("page");
            String pages = data.optString("pages");
            // The list is read only when data.isnew is not "0". A missing isnew reads as empty, so
            // the list is read in that case too.
            if (!data.optString("isnew").equals("0")) {
                // getJSONArray throws when list is absent. The catch then leads to null, because
                // nothing has been added.
                JSONArray array = data.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    UserProfile item = new UserProfile();
                    item.setId(obj.optString("plid"));
                    item.setName(obj.optString("fruid"));
                    item.setUrl(obj.optString("frun"));
                    item.setAvatarUrl(obj.optString("touid"));
                    item.setEmail(obj.optString("toun"));
                    item.setSignature(obj.optString("summary"));
                    item.setSummary(obj.optString("pmnum"));
                    item.setCategory(obj.optString("time"));
                    if (obj.optString("isnew").equals("0"))
                        item.setEnabled(false);
                    else
                        item.setEnabled(true);
                    item.setPage(page);
                    item.setPages(pages);
                    userNames.put(obj.optString("fruid"), obj.optString("frun"));
                    userNames.put(obj.optString("touid"), obj.optString("toun"));
                    items.add(item);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * 解析版区帖子
     *
     * @param resp 服务器返回的内容
     * @return items
     */
    public static ArrayList parseThreadList(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data == null)
                return null;
            // Defaults differ from most other parsers here: page is 1 and pages is empty when
            // absent.
            int page = data.optInt("page", 1);
            String pages = data.optString("pages", "");
            JSONArray array = data.optJSONArray("list");
            if (array == null) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for an entry that is not an object, and the catch keeps the
                // entries before it.
                JSONObject obj = array.getJSONObject(i);
                UserInfo item = new UserInfo();
                item.setPage(page);
                item.setPages(pages);
                item.setName(obj.optString("tid"));
                item.setUrl(obj.optString("title"));
                item.setNote(obj.optString("time"));
                items.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items.size() > 0 ? items : null;
    }

    /**
     * 解析图片链接列表
     *
     * @param resp 服务器返回的内容
     * @return items
     */
    public static ArrayList parseBanners(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        ArrayList items = new ArrayList();
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data == null)
                return null;
            int page = data.optInt("page", 1);
            // The defaults here are page 1 and pages "1", so an unpaged banner list reads as a
            // single complete page.
            String pages = data.optString("pages", "1");
            JSONArray array = data.optJSONArray("list");
            if (array == null) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ForumItem item = new ForumItem();
                item.setPage(page);
                item.setPages(pages);
                item.setName(obj.optString("id"));
                item.setTag(obj.optString("name"));
                // The image address goes to url and the link target goes to summary, while id goes
                // to name and name goes to tag.
                item.setUrl(obj.optString("img"));
                item.setSummary(obj.optString("url"));
                items.add(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items.size() > 0 ? items : null;
    }
}
