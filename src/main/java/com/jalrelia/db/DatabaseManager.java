/*
 * Reads and writes local SQLite tables for forums, posts, paged post content, cached pages and
 * accounts. Readers run a parameterised query on the helper's readable database and close the
 * cursor before returning. The list readers return null rather than an empty list. Insert methods
 * never check for an existing row, so callers pair the has/is checks with either an insert or an
 * update.
 */
package com.jalrelia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.model.ThreadItem;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

/**
 * Wraps the shared DatabaseHelper instance. Each write runs in its own transaction. Account fields
 * are stored AES-encrypted with the install's own key, so lookups by uname encrypt the argument
 * first. That only matches when encryptAes gives the same output for the same input.
 */
public final class DatabaseManager {
	/**
	 * Read once in the constructor. Every encrypt and decrypt of account columns uses it.
	 */
	private String encryptKey = null;
	/**
	 * Selects which flag and time columns getPostList and updatePostState touch. Any other value
	 * makes them return without querying.
	 */
	public static final int COLLECTIONS = 0;
	public static final int READABLE = 1;
	private Context context = null;
    private DatabaseHelper helper = null;

	public DatabaseManager(Context context) {
		this.context = context;
		helper = DatabaseHelper.getInstance(this.context);
		encryptKey = AppHelper.getEncryptKey(this.context);

	}

	/**
	 * The loop keeps the last matching row, so duplicate tid/page rows yield whichever is scanned
	 * last. The result is null when no row matches.
	 */
	public final String getPostContent(String tid,int blockpage){

		String result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery( "select jsondate from BBS_POST_CONTENT where tid=? and page=?",
						new String[] { tid,"" + blockpage });

		while (cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return  result;
	}

	/**
	 * Columns are read by position from select *. Column 0 is skipped, and columns 7 and 9 become
	 * booleans by comparing with 1. Callers must handle the null returned when no forum is
	 * collected.
	 */
	public final ArrayList getCollectedForums() {

		ArrayList list = new ArrayList();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery( "select * from BBS_FORUM"+ " where collectible=1 order by collecttime desc", new String[0]);

		while (cursor.moveToNext()) {

			boolean collectible = (cursor.getInt(7) == 1);
			boolean readable = (cursor.getInt(9) == 1);
			list.add(new ThreadItem(cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4),cursor.getString(5), cursor.getString(6),
					collectible , cursor.getString(8), readable , cursor.getString(10)));
		}

		cursor.close();

		return (list.size() > 0) ? list : null;
	}

	/**
	 * Returns at most 50 posts, newest first by collecttime or readtime. Columns 11 and 13 are the
	 * two flags and the rest are passed through as strings. An unknown mode returns null before
	 * the database is opened.
	 */
	public final ArrayList getPostList(int mode) {

		String sql = "";

		switch (mode) {

		case COLLECTIONS:
			sql = " where collectible=1 order by collecttime desc limit 0,50";
			break;

		case READABLE:
			sql = " where readable=1 order by readtime desc limit 0,50";
			break;
		default:
			return null;
		}
		;

		ArrayList list = new ArrayList();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select * from BBS_POST"
				+ sql, new String[0]);

		while (cursor.moveToNext()) {
			boolean collectible = (cursor.getInt(11) == 1);
			boolean readable = (cursor.getInt(13) == 1);
			list.add(new UserInfo(cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4),cursor.getString(5),
					cursor.getString(6), cursor.getString(7),cursor.getString(8),
					cursor.getString(9), cursor.getString(10),collectible ,
					cursor.getString(12), readable , cursor.getString(14),
					cursor.getString(15),cursor.getString(16)));
		}

		cursor.close();

		return (list.size() > 0) ? list : null;
	}

	/**
	 * Only updates existing rows, so with no row for this type and page nothing is stored. It
	 * matches on type and page alone, so every uid or fid variant of that page is overwritten.
	 */
	public final void  updateCache(int type, int page, String lastTime,String content){
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("update BBS_CACHE set content=? ,time=? where type=? and page=?",
				new Object[] {content, lastTime, type,page});
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Like updateCache but narrowed to one fid. A missing row is again silently left absent.
	 */
	public final void  updateCacheWithFid(int type, int page, String fid, String lastTime,String content){
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("update BBS_CACHE set content=? ,time=? where type=? and page=? and fid=?",
				new Object[] { content, lastTime, type,page,fid});
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * state is stored as 1 or 0. readpage, title and pages are overwritten in the same statement.
	 */
	public final void updatePostState(int postlistmode, String tid,boolean state,String time,String readpage,String title,String pages) {

		// An unknown mode returns before a database is opened. The bound values follow the
		// placeholder order state, time, readpage, title, pages, tid. For example, false with a
		// null time stores flag 0 and a NULL time column.
		String sql = "";

		switch (postlistmode) {

		case COLLECTIONS:
			sql = " set collectible=? , collecttime=? ,readpage=? , title=?, pages=?  where tid=? ";
			break;
			
		case READABLE:
			sql = " set  readable=? , readtime=? ,readpage=? , title=?, pages=?  where tid=? ";
			break;
			
		default:
			return;
		}

		SQLiteDatabase db = helper.getWritableDatabase();
        
		int stateInt;
		if (state){
			stateInt =1;
		}else{
		
			stateInt  =0;
		}
		
		db.beginTransaction();
		
		db.execSQL("update BBS_POST"+sql,
				new Object[] { stateInt, time,readpage,title,pages,tid });
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Always inserts, even if a row for this tid and page exists. Callers check hasPostContent and
	 * use updatePostContent for existing pages.
	 */
	public final void insertPostContent(String tid, int page, long time,
			String data) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("insert into BBS_POST_CONTENT (tid, page,time, jsondate) values (?, ?, ?, ?)",
								new Object[] { tid, page, time, data });
		db.setTransactionSuccessful();
		db.endTransaction();
		
	}

	/**
	 * The uname is encrypted so it matches the stored column. The state value is written
	 * unencrypted.
	 */
	public final void updateAccountState(String xuname, final String state) {
		String uname = AppHelper.encryptAes(encryptKey, xuname);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("update BBS_ACOUNT set state=? where uname=?",
						new Object[] {state,uname});
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * The tid column is always written as null. Rows are later found by type and page plus uid or
	 * fid.
	 */
	public final void insertCache(String fid, String uid, String content,
			String lastTime, int page, int type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("insert into BBS_CACHE (fid, tid, uid,content, time , page , type) values (?, ?, ?, ?, ?, ?, ?)",
						new Object[] { fid, null, uid, content, lastTime ,page,type});
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * Refreshes only the displayed stats. The collected and read flags, times and readpage are
	 * left as they were.
	 */
	public final void updatePostStats(String tid, String title, String views, String replies, String latestTime) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("update BBS_POST"+ " set title=?, views=? , replies=? , replytime=?  where tid=? ",
						new Object[] { title, views, replies, latestTime, tid });
		db.setTransactionSuccessful();
		db.endTransaction();
		
	}

	/**
	 * A new forum row is inserted already collected, with collectible 1, readable 0 and a null
	 * readtime. That makes it appear in getCollectedForums at once.
	 */
	public final void insertForum(String categoryName, String fid,String title,
			String topicCount, String postCount, String todayCount,
			String collectTime) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("insert into BBS_FORUM (fup, fid, fname, threads, posts, todays, collectible, collecttime, readable, readtime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { categoryName, fid, title, topicCount,
								postCount, todayCount, Integer.valueOf(1),collectTime, Integer.valueOf(0),null });

		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * The two booleans are stored as 1 or 0, which is the form getPostList and isPostCollected
	 * compare against.
	 */
	public final void insertPost(String fid, String tid, String title,
			String author, String authorId, String views, String replies,
			String postTime, String replyTime, String replier, boolean collectible,
			String collectedTime, boolean readable, String readTime, String readPage,String pages) {

		int collectibleInt = collectible ? 1 : 0;
		int readableInt = readable ? 1 : 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("insert into BBS_POST (fid, tid, title, author, authorid, views, replies,posttime,replytime, replier, collectible, collecttime ,readable, readtime,readpage,pages) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { fid, tid,title, author, authorId, views,
								replies, postTime,replyTime, replier, Integer.valueOf(collectibleInt),
								collectedTime, Integer.valueOf(readableInt),readTime,readPage,pages});

		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * Sets the collected flag to 1 or 0 together with its time. getCollectedForums orders by that
	 * time.
	 */
	public final void updateForumCollect(String fid, boolean collectible,String lastTime) {
		SQLiteDatabase db = helper.getWritableDatabase();

		int value = collectible ? 1 : 0;
		db.beginTransaction();
		db.execSQL("update BBS_FORUM"
						+ " set collectible=? , collecttime=? where fid=? ",
						new Object[] { Integer.valueOf(value),lastTime, fid });
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * True if at least one row has this fid.
	 */
	public final boolean isForumExists(String fid) {
		boolean exists = false;
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select fid from BBS_FORUM where fid = ?",
				new String[] { fid });
		exists = (cursor.moveToNext());
		cursor.close();

		return exists;
	}

	/**
	 * Always returns a two-element array of content and time. Both are null when no row matches,
	 * and the last row wins when several do.
	 */
	public final String[] getCache(int type, int page) {
		String[] strs = new String[2];
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select content,time from BBS_CACHE where type=? and page=?",
						new String[] { "" + type, "" + page });

		while (cursor.moveToNext()) {
			strs[0] = cursor.getString(0);
			strs[1] = cursor.getString(1);
		}
		cursor.close();
		
		return strs;
	}
	
	/**
	 * A null or empty uid returns null instead of an array, so callers must check both cases.
	 */
	public final String[] getCacheByUid(int type, int page,String uid) {
		
		if (uid==null||uid.equals("")) return null;
		
		String[] strs = new String[2];
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select content,time from BBS_CACHE where type=? and page=? and uid=?",
						new String[] { "" + type, "" + page ,uid});

		while (cursor.moveToNext()) {
			strs[0] = cursor.getString(0);
			strs[1] = cursor.getString(1);
		}
		cursor.close();
		
		return strs;
	}
	/**
	 * The type is fixed at 102 here, unlike hasCacheByFid, which takes the type as a parameter. A
	 * null or empty fid returns null.
	 */
	public final String[] getCacheByFid(int page, String fid) {
		
		if (fid==null||fid.equals("")) return null;
		
		String[] strs = new String[2];
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select content,time from BBS_CACHE where type=? and page=? and fid=?",
						new String[] { "102", "" + page ,fid});

		while (cursor.moveToNext()) {
			strs[0] = cursor.getString(0);
			strs[1] = cursor.getString(1);
		}
		cursor.close();
		
		return strs;
	}
		
	/**
	 * Finds the single row at offset 100 when ordered newest first, meaning the 101st newest, and
	 * deletes only that row. For example, with 105 rows one call leaves 104. With 100 or fewer
	 * rows, id stays -1 and nothing is deleted. It runs without a transaction.
	 */
	public final void trimPostContent() {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		int id = -1;
		Cursor cursor = db.rawQuery("select _id from BBS_POST_CONTENT order by time desc limit 100,1", null);
		while (cursor.moveToNext()) {
		    id=cursor.getInt(0);
		}
		cursor.close();
 
		if (id!=-1) db.execSQL("delete from BBS_POST_CONTENT where _id=?",new Object[] { id });

	}
	
	/**
	 * Updates only the row for this type, page and uid. A missing row is not created.
	 */
	public final void updateCacheByUid(int type, int page, String uid,String lastTime, String content) {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("update BBS_CACHE set content=? ,time=? where type=? and page=? and uid=?",
						new Object[] { content, lastTime, type,page,uid });
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * Overwrites the content and time for an existing tid and page. It pairs with hasPostContent
	 * before choosing this or insertPostContent.
	 */
	public final void updatePostContent(String tid, int blockpage,long time, String data) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("update BBS_POST_CONTENT set jsondate=? ,time=? where tid=? and page=?",
						new Object[] { data, time, tid,blockpage });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Encrypts uid, uname, password and cookie, but stores time as given. New accounts always
	 * start with state "1".
	 */
	public final void insertAccount(final String xuid, final String xuname,
			final String upass, final String cookie, String time) {

		String uid = AppHelper.encryptAes(encryptKey, xuid);
		String uname = AppHelper.encryptAes(encryptKey, xuname);
		String password = AppHelper.encryptAes(encryptKey,upass);
		String cookiestr = AppHelper.encryptAes(encryptKey,cookie);

		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("insert into BBS_ACOUNT (uid, uname, upass , cookie , time, state) values (?, ? ,?, ?, ?, ?)",
						new Object[] { uid,uname,password,cookiestr, time, "1" });
		db.setTransactionSuccessful();
		db.endTransaction();

	}
    
	
	/**
	 * Matches on type and page regardless of uid or fid, so any variant row makes this true.
	 */
	public final boolean hasCache(int type, int page) {
		boolean exists = false;
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db
				.rawQuery("select _id from BBS_CACHE where type=? and page=?",
						new String[] { "" + type, "" + page });

		exists = (cursor.moveToNext());
		cursor.close();
		return exists;
	}

	/**
	 * A null or empty fid returns false without a query.
	 */
	public final boolean hasCacheByFid(int type, int page,String fid) {

		if (fid==null||fid.equals("")) return false;
		
		boolean exists = false;
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select _id from BBS_CACHE where type=? and fid=? and page=? ", new String[] { "" + type, fid , "" + page });

		exists = (cursor.moveToNext());
		cursor.close();
		
		return exists;
	}

	/**
	 * True if at least one post row has this tid.
	 */
	public final boolean isPostExists(String tid) {
		boolean exists = false;
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select tid from BBS_POST where tid = ?",
				new String[] { tid });
		exists = (cursor.moveToNext());
		cursor.close();

		return exists;
	}

	/**
	 * A null tid returns false without opening the database.
	 */
	public final boolean hasPostContent(String tid,int page) {
		boolean exists = false;
		if (tid!=null){
		 SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db
				.rawQuery("select tid from BBS_POST_CONTENT where tid = ? and page=?",
						new String[] { tid,""+page });
		exists = (cursor.moveToNext());
		cursor.close();
		}
		return exists;
	}

	/**
	 * Each entry is a String[6] of decrypted uid, uname, password and cookie, followed by the
	 * plain time and state. Accounts are ordered by time, newest first, and null is returned when
	 * there are none.
	 */
	public final ArrayList listAccounts() {

		ArrayList list = new ArrayList();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select * from BBS_ACOUNT order by time desc",
				new String[0]);

		while (cursor.moveToNext()) {
			list.add(new String[] { AppHelper.decryptAes(encryptKey, cursor.getString(1)),AppHelper.decryptAes(encryptKey, cursor.getString(2)),AppHelper.decryptAes(encryptKey, cursor.getString(3)),AppHelper.decryptAes(encryptKey, cursor.getString(4)),cursor.getString(5),cursor.getString(6) });
		}

		cursor.close();

		return (list.size() > 0) ? list : null;
	}
	
	/**
	 * Finds the row by encrypted uname and rewrites password, cookie, time and state. The uid is
	 * left unchanged.
	 */
	public final void updateAccount(final String xuname, final String upass,
			final String cookie, String time, final String state) {
		String uname = AppHelper.encryptAes(encryptKey, xuname);
		String password = AppHelper.encryptAes(encryptKey,upass);
		String cookiestr = AppHelper.encryptAes(encryptKey, cookie);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("update BBS_ACOUNT set upass=? ,cookie=? ,time=?,state=? where uname=?",
						new Object[] { password,cookiestr, time,state,uname });
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * A null or empty uid returns false without a query.
	 */
	public final boolean hasCacheByUid(int type, int page,String uid) {

		if (uid==null||uid.equals("")) return false;
		
		boolean exists = false;
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select _id from BBS_CACHE where type=? and uid=? and page=? ", new String[] { ""+type, uid , "" + page });

		exists = (cursor.moveToNext());
		cursor.close();
		
		return exists;
	}

	/**
	 * Only the first matching row is checked. A missing post counts as not collected.
	 */
	public final boolean isPostCollected(String tid) {
		boolean collected = false;
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select collectible from BBS_POST where tid = ?",
				new String[] { tid });

		collected = cursor.moveToNext() && cursor.getInt(0)==1;
		cursor.close();
		
		return collected;
	}

	/**
	 * Encrypts the name first, since only the encrypted form is stored.
	 */
	public final boolean hasAccount(String xuname) {
		String uname = AppHelper.encryptAes(encryptKey, xuname);
		boolean exists = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select uname from BBS_ACOUNT where uname = ?",
				new String[] { uname });
		exists = cursor.moveToNext();
		cursor.close();
		return exists;
	}

	/**
	 * Runs as a single statement without a transaction. A name with no stored row deletes nothing.
	 */
	public final void deleteAccount(String xuname) {
		
		String uname = AppHelper.encryptAes(encryptKey, xuname);
        
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.execSQL("delete from BBS_ACOUNT where uname=?",new Object[] {uname});
		
	}
	/**
	 * Returns "" when no row matches or decryption yields null, so callers never get null. The
	 * last matching row wins.
	 */
	public final String getAccountCookie(String xuname) {
		
		String uname = AppHelper.encryptAes(encryptKey, xuname);
		
		String result = "";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery( "select cookie from BBS_ACOUNT where uname=?",new String[] { uname });
		while (cursor.moveToNext()) {
			result = AppHelper.decryptAes(encryptKey, cursor.getString(0));
		}
		cursor.close();
		return result == null ? "" : result;
	}
	

}
