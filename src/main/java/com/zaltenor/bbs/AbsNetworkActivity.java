/*
 * Base activity that loads forum lists, posts and user data, either from a local cache or over the
 * network, and delivers every result as a Message to one shared handler. getListsData checks
 * connectivity and then queues a NetworkRequestTask on the thread pool. preloading replays cached
 * JSON from the database or from soft references in the application's memory cache, and returns
 * whether a network fetch is still needed. doBackground parses a fresh response for each action
 * code, sends the result, and then writes first pages back to the database. Fields such as
 * formHash, hashtime, plid, mForumId and mThreadId are shared between these steps. onCreate must
 * run before any fetch, because it creates mDao and sets app.
 */
package com.zaltenor.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.BitmapUtil;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.cache.ErrorMessages;
import com.jalrelia.cache.ResponseParser;
import com.jalrelia.cache.ThreadPool;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.LoginDialog;
import com.jalrelia.layout.LoginListener;
import com.jalrelia.layout.SimpleAlertDialog;
import com.jalrelia.model.ExtendedUserInfo;
import com.jalrelia.model.LinkItem;
import com.jalrelia.model.ThreadItem;
import com.jalrelia.model.UserInfo;
import com.jalrelia.model.UserProfile;
import com.jalrelia.model.ValueEntry;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement doComplete. They inherit the login-dialog callbacks through
 * LoginListener.
 */
public abstract class AbsNetworkActivity extends SuperActivity implements
        LoginListener {

    /**
     * login dialog
     */
    public final int DIALOG_ID_LOGIN = 0;

    /**
     * loading dialog
     */
    public final int DIALOF_ID_LOADIND = 1;

    public final int TIME_LIMIT_REFRESH = 8000;

    /**
     * request from preloading
     */
    public final int REQUEST_PRELOADING = 100;

    // network disconnet
    public static final int NETWORK_DISCONNET = 400;

    // 缓存刷新间隔
    public static final int REFRESH_INTERVAL = 900;

    /**
     * In doBackground, request code 10 on ACTION_POST and ACTION_POST_CONTENT reads form-hash data
     * instead of a list.
     */
    public static final int REQUEST_REPLY = 10;

    /**
     * Request code used when starting BbsQQLogin for a result.
     */
    public static final int RESULT_LOGIN = 1000;

    /**
     * action types
     */
    private final int ACTION_FAILURE = -1;
    private final int ACTION_BEGIN = 0;
    /**
     * Action codes serve as the switch keys in doBackground and preloading, and as Message.what
     * for successful results. Failures use ACTION_FAILURE (-1) instead and carry the action in the
     * bundle.
     */
    public final int ACTION_HOME = 1;
    public final int ACTION_FORUM = 2;
    public final int ACTION_POST = 3;
    public final int ACTION_POST_CONTENT = 4;
    public final int ACTION_FAVORITE = 5;
    public final int ACTION_MESSAGE = 6;
    public final int ACTION_NEARBY = 7;
    public final int ACTION_CHAT = 8;
    public final int ACTION_REPLY = 9;
    public final int ACTION_MYPOST = 11;
    public final int ACTION_SKINS = 12;
    /**
     * 本地缓存数据库
     */
    public DatabaseManager mDao;

    /**
     * Set to the current seconds in onResume. preloading measures cache age against this value,
     * not against the time of the call.
     */
    public long lastRefreshTime = 0;

    public Resources sResources;

    /**
     * formHash and hashtime are overwritten by each REQUEST_REPLY response, and needTypeId only by
     * the ACTION_POST one. mForumId plus a target id forms the thread-list cache key, mThreadId
     * keys post content, and plid is taken from chat responses whose request code is not 1.
     */
    public String formHash = "",// 调用接口的所需的hash值
            needTypeId = "0", // 是否需要選擇分類id
            mForumId, mThreadId, plid, hashtime = "";

    public boolean canRefresh = true;

    public Handler timerHandler = new Handler();
    public Runnable timer = new RefreshTask(this);

    public int mCurrentPage = 1;
    public UserInfo mPostInfo;

    /**
     * Set to this in onCreate. It is passed to the error-message lookup when there is no network.
     */
    public Activity activity;
    public BbsApplication app;

    /**
     * Every success and failure message goes through this handler. onDestroy clears whatever is
     * still queued on it.
     */
    Handler parentHandler = new NetworkResultHandler(this);

    /**
     * Each branch sends its result before any database write, so the message is already queued
     * while the write runs. A non-null list must hold at least one item, because get(0) supplies
     * the page. Database type codes used here: 100 forums, 101 home, 102 forum threads, 103
     * favorites, 104 my posts, 105 friends, 106 private messages, 107 nearby.
     */
    final void doBackground(String responseCode, final int what, final int request,
            final JSONObject object, final String json, final String targetId) {
        // Stays null for actions and request codes that parse nothing, so their message carries no
        // result.
        List<?> list = null;
        switch (what) {
        case ACTION_HOME:
            list = ResponseParser.parseThreads(object);
            sendActionMessage(responseCode, what, request, list);
            if (list != null) {
                // The home list is always stored as page 1, whatever page it came from.
                addToDB(101, 1, json);
            }
            break;
        case ACTION_FORUM:
            list = ResponseParser.parseForums(object);
            sendActionMessage(responseCode, what, request, list);
            if (list != null) {
                // Only the first page of forums is cached, under type 100.
                final int page = ((ThreadItem) list.get(0)).getPage();
                if (page <= 1) {
                    addToDB(100, page, json);
                }
            }
            break;
        case ACTION_POST:
            // Reply preparation collects the categories as [typeid, name] pairs and sends them, or
            // null, at the send after this if/else.
            if (request == REQUEST_REPLY) {
                final JSONObject data = object.optJSONObject("data");
                String newFormHash = data.optString("formhash", "");
                needTypeId = data.optString("needTypeId");
                hashtime = data.optString("hashtime");
                final JSONArray array = data.optJSONArray("categories");
                if (array != null) {
                    final int length = array.length();
                    if (length > 0) {
                        list = new ArrayList<String[]>();
                        for (int i = 0; i < length; i++) {
                            try {
                                final JSONObject category = array.getJSONObject(i);
                                ((ArrayList<String[]>) list)
                                        .add(new String[] { category.optString(
                                                "typeid"),
                                                category.optString("name") });
                            } catch (JSONException e) {
                                // On a bad entry, collection stops, but the pairs already added
                                // are kept and sent.
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
                // The new hash is stored only after the category list is built.
                synchronized (formHash) {
                    formHash = newFormHash;
                }
            } else {
                list = ResponseParser.parseThreads(object);
                sendActionMessage(responseCode, what, request, list);
                if (list != null) {
                    // Pages above 1 go to the memory cache. For example, mForumId "12", page 3 and
                    // targetId "5" give the key "1235". Page 1 goes to the database as type 102
                    // under fid mForumId+targetId. When targetId is null, nothing is cached.
                    int page = ((UserInfo) list.get(0)).getPage();
                    if (targetId != null) {
                        if (page > 1) {
                            app.memoryCache
                                    .put(mForumId + page + targetId,
                                            new SoftReference<List<?>>(list));
                        } else {
                            addToDB(mForumId + targetId, 102, page, json);
                        }
                    }
                }
                // This break skips the shared send below, which is reached only in the reply
                // branch.
                break;
            }
            sendActionMessage(responseCode, what, request, list);
            break;
        case ACTION_POST_CONTENT:
            // Replies only refresh formHash and hashtime and send a null result. Request codes
            // other than 10, 3 and 1 send no message at all.
            if (request == REQUEST_REPLY) {
                JSONObject data = object.optJSONObject("data");
                String newFormHash = data.optString("formhash", "");
                hashtime = data.optString("hashtime");// 可发表時間
                synchronized (formHash) {
                    formHash = newFormHash;
                }
                sendActionMessage(responseCode, what, request, null);
                return;
            } else if (request == 3) {
                sendActionMessage(responseCode, what, request, null);
                return;
            } else if (request == 1) {
                list = ResponseParser.parsePosts(object);
                sendActionMessage(responseCode, what, request, list);
                if (list != null) {
                    // Post content is stored under mThreadId and the page of the first item.
                    addToDB(((ExtendedUserInfo) list.get(0)).getPage(), json);
                }
            }
            break;
        case ACTION_FAVORITE:
            list = ResponseParser.parseThreadList(object);
            sendActionMessage(responseCode, what, request, list);
            if (list != null) {
                // Favorites are cached per user id under type 103, for every page.
                addUToDB(app.getUserStore().getValue(), 103,
                        ((UserInfo) list.get(0)).getPage(), json);
            }
            break;
        case ACTION_MESSAGE:
            // Request 0 caches page 1 of private messages (106), request 1 caches page 1 of
            // friends (105), and request 2 is never cached. Any other request code sends nothing.
            if (request == 0) {
                list = ResponseParser.parsePrivateMessages(object);
                sendActionMessage(responseCode, what, request, list);
                if (list != null) {
                    final int page = ((UserProfile) list.get(0)).getPage();
                    if (page <= 1)
                        addUToDB(app.getUserStore().getValue(), 106, page, json);
                }
            } else if (request == 1) {
                list = ResponseParser.parseFriends(object);
                sendActionMessage(responseCode, what, request, list);
                if (list != null) {
                    int page = ((ValueEntry) list.get(0)).getPage();
                    if (page <= 1)
                        addUToDB(app.getUserStore().getValue(), 105, page, json);
                }
            } else if (request == 2) {
                list = ResponseParser.parseNewPrivateMessages(object);
                sendActionMessage(responseCode, what, request, list);
            }
            break;
        case ACTION_NEARBY:
            list = ResponseParser.parseOnlineUsers(object);
            sendActionMessage(responseCode, what, request, list);
            if (list != null) {
                final int page = ((LinkItem) list.get(0)).getPage();
                // Only the first page of nearby users is cached per user, under type 107.
                if (page <= 1)
                    addUToDB(app.getUserStore().getValue(), 107, page, json);
            }
            break;
        case ACTION_CHAT:
            // For requests other than 1 the list stays null and only plid is read. If that read
            // fails, plid keeps its old value and the message is still sent.
            if (request == 1) {
                list = ResponseParser.parseChatMessages(app, object);
            } else {
                try {
                    plid = object.getJSONObject("data").getString("plid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sendActionMessage(responseCode, what, request, list);
            break;
        case ACTION_MYPOST:
            list = ResponseParser.parseThreads(object);
            sendActionMessage(responseCode, what, request, list);
            if (list != null) {
                addUToDB(app.getUserStore().getValue(), 104,
                        ((UserInfo) list.get(0)).getPage(), json);
            }
            break;
        case ACTION_SKINS:
            list = ResponseParser.parseBanners(object);
            // The download map is seeded only while it is empty. Each file whose name contains
            // ".als" adds the text before its first dot as an id, so "42.als" becomes "42".
            if (list != null && BbsSkins.sDownloadTasks.size() == 0) {
                File[] existedSkins = CacheManager.getInstance().getSkinFile(null)
                        .listFiles();
                if (existedSkins != null) {
                    String name, id;
                    int mLength = existedSkins.length;
                    if (mLength > 0) {
                        for (int i = 0; i < mLength; i++) {
                            File tmpFile = existedSkins[i];
                            if (tmpFile.isFile()) {
                                name = tmpFile.getName();
                                if (name.contains(".als")) {
                                    id = name.substring(0, name.indexOf("."));
                                    BbsSkins.sDownloadTasks.put(id, true);
                                }
                            }
                        }
                    }
                }
            }
            sendActionMessage(responseCode, what, request, list);
            break;
        case ACTION_REPLY:
            sendActionMessage(responseCode, what, request, null);
            // The result goes out before the pictures folder is deleted. Only code "0" clears
            // it.
            if ("0".equals(responseCode))
                // 图片缓存清除
                CacheManager.getInstance().deleteRecursive(
                        BitmapUtil.getTempDir());

            break;
        default:
            break;
        }
    }

    // 把数据写入数据库
    private void addToDB(final int type, final int page, final String json) {
        // Insert-or-update keyed by type and page, stamped with the current seconds as a string.
        if (mDao.hasCache(type, page))
            mDao.updateCache(type, page,
                    String.valueOf(AppHelper.currentTimeSeconds()), json);
        else
            mDao.insertCache(null, null, json,
                    String.valueOf(AppHelper.currentTimeSeconds()), page,
                    type);
    }

    // 把主题内容写入数据库
    private void addToDB(final int page, final String json) {
        // Insert-or-update keyed by mThreadId and page. trimPostContent runs only after an insert,
        // never after an update.
        if (mDao.hasPostContent(mThreadId, page))
            mDao.updatePostContent(mThreadId, page,
                    AppHelper.currentTimeSeconds(), json);
        else {
            mDao.insertPostContent(mThreadId, page,
                    AppHelper.currentTimeSeconds(), json);
            mDao.trimPostContent();
        }
    }

    // 把数据写入数据库
    private void addToDB(final String fid, final int type, final int page,
            final String json) {
        // Same as the type/page version, but the key also includes the fid string built by the
        // caller.
        if (mDao.hasCacheByFid(type, page, fid))
            mDao.updateCacheWithFid(type, page, fid,
                    String.valueOf(AppHelper.currentTimeSeconds()), json);
        else {
            mDao.insertCache(fid, null, json,
                    String.valueOf(AppHelper.currentTimeSeconds()), page, type);
        }
    }

    // 把数据写入数据库
    private void addUToDB(final String uid, final int type, final int page,
            final String json) {
        // Keyed by type, page and user id, so each logged-in account keeps separate cached pages.
        if (mDao.hasCacheByUid(type, page, uid))
            mDao.updateCacheByUid(type, page, uid,
                    String.valueOf(AppHelper.currentTimeSeconds()), json);
        else {
            mDao.insertCache(null, uid, json,
                    String.valueOf(AppHelper.currentTimeSeconds()), page, type);
        }
    }

    // 改变夜间模式效果
    @Override
    protected void changeNightMode(final boolean isDay) {
    }

    /**
     * Exceptions are swallowed. Activity.dismissDialog throws when no dialog with that id was ever
     * created, which is the case whenever loading was never shown.
     */
    public void dismissDialog() {
        try {
            dismissDialog(DIALOF_ID_LOADIND);
        } catch (Exception e) {
        }
    }

    // 需要统一处理的内容,建议使用switch(requestCode)
    protected abstract void doComplete(final int requestCode,
            final String responseCode, final Object result);

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The second argument is passed on as the request code. usePreload is false and the page is
     * always 1.
     */
    public void getListsData(final int action, final int request, HashMap map) {
        getListsData(action, request, false, map);
    }

    /**
     * Defaults the page to 1.
     */
    public void getListsData(final int action, final int request, boolean usePreload, HashMap map) {
        getListsData(action, request, usePreload, map, 1);
    }
    /**
     * @param action
     *            请求的控制器(请使用系统预定义的控制器数值)
     * @param request
     *            各控制器下的不同功能
     * @param map
     *            传递的参数
     * @param page
     *            请求的页码
     */
    public void getListsData(final int action, final int request, boolean usePreload, HashMap map,
            final int page) {
        // Without a network the request fails with code "NWE100" and no network call. The code
        // goes in msg.obj and in the "ecode" extra that the failure handling reads.
        if (!app.isNetworkAvailable()) {
            final String mResponseCode = "NWE100";
            final String mErrorMessage = ErrorMessages.getInstance()
                    .getErrorMessage(activity, mResponseCode, null);
            // Besides obj, the bundle uses the same keys as sendErrorMessage (action, requestCode,
            // ecode, emsg), so both failure paths look alike.
            Message msg = new Message();
            msg.obj = mResponseCode;
            msg.getData().putString("ecode", mResponseCode);
            msg.what = ACTION_FAILURE;
            msg.getData().putInt("requestCode", request);
            msg.getData().putString("emsg", mErrorMessage);
            msg.getData().putInt("action", action);
            parentHandler.sendMessage(msg);
        } else
            ThreadPool.execute(new NetworkRequestTask(this, action,
                    usePreload, request, map, page));
    }

    /**
     * 缓存preloading请求
     * 
     * @param what
     *            控制器
     * @param request
     *            请求类型
     * @param page
     *            页码
     * @param tid
     *            缓存键的附加部分
     * @return true 需要请求网络数据 ,false 直接获取缓存数据 直接return
     * @throws JSONException
     */
    final boolean preloading(int what, int request, int page, String tid)
            throws JSONException {
        // Cached data is sent with code "0" before the method returns. When the cache is stale,
        // the caller therefore gets two results: the cached one, then the network one. Only home,
        // forum, the database path of post lists and nearby check age. The other cached cases
        // never request a refresh. A corrupt cached JSON or timestamp throws out of this method.
        boolean needNetwork = false;
        String[] cacheRow;
        SoftReference<?> mCache;
        switch (what) {
        case ACTION_HOME:
            if (mDao.hasCache(101, page)) {
                cacheRow = mDao.getCache(101, page);
                sendActionMessage("0", what, request,
                        ResponseParser.parseThreads(new JSONObject(cacheRow[0])));
                // For example, a row stored at 1000 with lastRefreshTime 1950 gives 950, which is
                // at least 900, so a network fetch follows.
                if (lastRefreshTime - Long.parseLong(cacheRow[1]) >= REFRESH_INTERVAL) {
                    needNetwork = true;
                }
            } else
                needNetwork = true;
            break;
        case ACTION_FORUM:
            if (mDao.hasCache(100, page)) {
                cacheRow = mDao.getCache(100, page);
                sendActionMessage("0", what, request,
                        ResponseParser.parseForums(new JSONObject(cacheRow[0])));
                if (lastRefreshTime - Long.parseLong(cacheRow[1]) >= REFRESH_INTERVAL) {
                    needNetwork = true;
                }
            } else
                needNetwork = true;
            break;
        case ACTION_POST:
            // Only request 1 of post lists is served from cache.
            if (request != 1) {
                needNetwork = true;
                break;
            }
            // A memory entry is used only for pages above 1. A cleared soft reference forces a
            // network fetch. Any other case falls through to the database check for the same page.
            mCache = (SoftReference<?>) app.memoryCache.get(mForumId + page + tid);
            if (mCache != null && page > 1) {// 缓存
                Object cached = mCache.get();
                if (cached == null)
                    needNetwork = true;
                else
                    sendActionMessage("0", what, request, cached);
            }else if (mDao.hasCacheByFid(102, page, mForumId + tid)) {
                cacheRow = mDao.getCacheByFid(page, mForumId + tid);
                // A missing row, even after hasCacheByFid, also forces a network fetch.
                if (cacheRow == null) {
                    needNetwork = true;
                    break;
                }
                sendActionMessage("0", what, request,
                        ResponseParser.parseThreads(new JSONObject(cacheRow[0])));
                if (lastRefreshTime - Long.parseLong(cacheRow[1]) >= REFRESH_INTERVAL) {
                    needNetwork = true;
                }
            } else
                needNetwork = true;
            break;
        case ACTION_POST_CONTENT:
            // Cached post content is replayed with no age check.
            if (mDao.hasPostContent(mThreadId, page)) {
                String content = mDao.getPostContent(mThreadId, page);
                sendActionMessage("0", what, request,
                        ResponseParser.parsePosts(new JSONObject(content)));
            } else
                needNetwork = true;
            break;
        case ACTION_FAVORITE:
            // User-scoped caches require a login and a non-null user id. Without them, a network
            // fetch follows.
            if (AppHelper.isLogined(this) && app.getUserStore().getValue()!=null) {
                if (mDao.hasCacheByUid(103, page, app.getUserStore().getValue())) {
                    cacheRow = mDao.getCacheByUid(103, page, app.getUserStore().getValue());
                    if (cacheRow == null) {
                        needNetwork = true;
                        break;
                    }
                    sendActionMessage("0", what, request,
                            ResponseParser.parseThreadList(new JSONObject(cacheRow[0])));
                } else
                    needNetwork = true;
                break;
            } else
                needNetwork = true;
            break;
        case ACTION_MYPOST:
            if (AppHelper.isLogined(this) && app.getUserStore().getValue()!=null) {
                if (mDao.hasCacheByUid(104, page, app.getUserStore().getValue())) {
                    cacheRow = mDao.getCacheByUid(104, page, app.getUserStore().getValue());
                    if (cacheRow == null) {
                        needNetwork = true;
                        break;
                    }
                    sendActionMessage("0", what, request,
                            ResponseParser.parseThreads(new JSONObject(cacheRow[0])));
                } else
                    needNetwork = true;
                break;
            } else
                needNetwork = true;
            break;
        case ACTION_MESSAGE:
            if (AppHelper.isLogined(this) && app.getUserStore().getValue()!=null) {
                // Request 0 reads type 106 and request 1 reads type 105. Any other request always
                // fetches.
                if (request == 0) {
                    if (mDao.hasCacheByUid(106, page, app.getUserStore().getValue())) {
                        cacheRow = mDao.getCacheByUid(106, page, app.getUserStore().getValue());
                        if (cacheRow == null) {
                            needNetwork = true;
                            break;
                        }
                        sendActionMessage("0", what, request,
                                ResponseParser.parsePrivateMessages(new JSONObject(
                                        cacheRow[0])));
                    } else
                        needNetwork = true;
                } else if (request == 1) {
                    if (mDao.hasCacheByUid(105, page, app.getUserStore().getValue())) {
                        cacheRow = mDao.getCacheByUid(105, page, app.getUserStore().getValue());
                        if (cacheRow == null) {
                            needNetwork = true;
                            break;
                        }
                        sendActionMessage("0", what, request,
                                ResponseParser.parseFriends(new JSONObject(
                                        cacheRow[0])));
                    } else
                        needNetwork = true;
                } else
                    needNetwork = true;
            } else
                needNetwork = true;
            break;
        case ACTION_NEARBY:
            if (AppHelper.isLogined(this) && app.getUserStore().getValue() != null) {
                if (mDao.hasCacheByUid(107, page, app.getUserStore().getValue())) {
                    cacheRow = mDao.getCacheByUid(107, page, app.getUserStore().getValue());
                    if (cacheRow == null) {
                        needNetwork = true;
                        break;
                    }
                    sendActionMessage("0", what, request,
                            ResponseParser.parseOnlineUsers(new JSONObject(cacheRow[0])));
                    if (lastRefreshTime - Long.parseLong(cacheRow[1]) >= REFRESH_INTERVAL) {
                        needNetwork = true;
                    }
                } else
                    needNetwork = true;
            } else
                needNetwork = true;
            break;
        default:
            needNetwork = true;
            break;
        }
        return needNetwork;
    }

    /**
     * Carries the action as what, the result as obj, and requestCode and ecode in the bundle.
     */
    final void sendActionMessage(final String responseCode, final int what,
            final int request, final Object result) {
        final Message message = new Message();
        message.what = what;
        message.obj = result;
        message.getData().putInt("requestCode", request);
        message.getData().putString("ecode", responseCode);
        parentHandler.sendMessage(message);
    }

    /**
     * Unlike the no-network failure built in getListsData, this message leaves obj unset.
     */
    final void sendErrorMessage(int what, int request,
            final String responseCode,
            final String errorDescription) {
        final Message fail = new Message();
        fail.what = ACTION_FAILURE;
        fail.getData().putInt("action", what);
        fail.getData().putInt("requestCode", request);
        fail.getData().putString("ecode", responseCode);
        fail.getData().putString("emsg", errorDescription);
        parentHandler.sendMessage(fail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDao and app must exist before getListsData or preloading run, since both dereference
        // them.
        mDao = new DatabaseManager(this);
        sResources = this.getResources();
        activity = this;
        app = (BbsApplication) this.getApplication();
    }

    /**
     * The login dialog reports back to this activity. The loading id gets a SimpleAlertDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog mDialog;
        switch (id) {
        case DIALOG_ID_LOGIN:
            mDialog = new LoginDialog(this);
            ((LoginDialog) mDialog).setLoginListener(this);
            break;
        case DIALOF_ID_LOADIND:
            mDialog = new SimpleAlertDialog(this);
            break;
        default:
            mDialog = super.onCreateDialog(id);
            break;
        }
        return mDialog;
    }

    @Override
    protected void onDestroy() {
        // Drops every pending result and failure, so none is handled after destruction.
        parentHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onLoginFinish() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any loading dialog is closed when the activity leaves the foreground.
        dismissDialog();
        MobileProbe.onPause(this);
    }

    @Override
    public void onQQLogin() {
        startActivityForResult(new Intent(this, BbsQQLogin.class), RESULT_LOGIN);
    }

    @Override
    protected void onResume() {
        // Taken before super.onResume, so subclasses resuming already see the new timestamp.
        lastRefreshTime = AppHelper.currentTimeSeconds();
        super.onResume();

        MobileProbe.onResume(this);

    }
}
