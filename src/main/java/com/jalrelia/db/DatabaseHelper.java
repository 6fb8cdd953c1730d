/*
 * Provides one shared SQLiteOpenHelper for the app's local database and defines its six tables:
 * cookies, forums, posts, cached post pages, accounts and a general cache. The framework calls
 * onCreate when the file is first created. When the stored version is below DATABASE_VERSION,
 * onUpgrade drops every table and calls onCreate again, so a version bump clears all stored rows.
 */
package com.jalrelia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "jalrelia.db";
	/**
	 * Raising this number makes the framework call onUpgrade on the next open, which wipes and
	 * recreates every table.
	 */
	private static final int DATABASE_VERSION = 9;
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DatabaseHelper instance;
    private DatabaseHelper(Context context) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Builds the helper only on the first call. Later calls return the same object and ignore
     * their context argument.
     */
    public static DatabaseHelper getInstance(Context context) {
    	if(instance == null){
    		instance = new DatabaseHelper(context);
    	}
    	
    	return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    	// IF NOT EXISTS keeps onCreate from failing when a table is already present.
    	db.execSQL("CREATE TABLE IF NOT EXISTS BBS_COOKIE (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, domain TEXT, path TEXT, expires TEXT, secure TEXT);");
    	// Lets cookie queries that filter on path use an index instead of scanning the table.
    	db.execSQL("CREATE INDEX IF NOT EXISTS cookiesIndex ON BBS_COOKIE (path)");
    	// Counts such as threads and posts are stored as TEXT. Only the collectible and readable
    	// flags are INTEGER.
    	db.execSQL("CREATE TABLE IF NOT EXISTS BBS_FORUM (_id INTEGER PRIMARY KEY AUTOINCREMENT, fup TEXT, fid TEXT, fname TEXT, threads TEXT, posts TEXT, todays TEXT, collectible INTEGER,collecttime TEXT,readable INTEGER,readtime TEXT);");
    	db.execSQL("CREATE TABLE IF NOT EXISTS BBS_POST (_id INTEGER PRIMARY KEY AUTOINCREMENT, fid TEXT, tid TEXT, title TEXT, author TEXT, authorid TEXT, views TEXT, replies TEXT, posttime TEXT, replytime TEXT, replier TEXT, collectible INTEGER,collecttime TEXT,readable INTEGER,readtime INTEGER,readpage TEXT, pages TEXT);");
    	db.execSQL("CREATE TABLE IF NOT EXISTS BBS_POST_CONTENT (_id INTEGER PRIMARY KEY AUTOINCREMENT, tid TEXT, page TEXT, time TEXT, jsondate TEXT);");
    	db.execSQL("CREATE TABLE IF NOT EXISTS BBS_ACOUNT (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, uname TEXT, upass TEXT, cookie TEXT, time TEXT, state TEXT);");
    	db.execSQL("CREATE TABLE IF NOT EXISTS BBS_CACHE (_id INTEGER PRIMARY KEY AUTOINCREMENT, fid TEXT, tid TEXT, uid TEXT, content TEXT, time TEXT, page INTEGER, type INTEGER);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops each table and then calls onCreate to rebuild the schema. No table declares a
        // foreign key, so the drop order does not matter.
        if (oldVersion < newVersion) {
            // Drop every table and rebuild the schema from scratch
            db.execSQL("DROP TABLE IF EXISTS BBS_COOKIE");
            db.execSQL("DROP TABLE IF EXISTS BBS_FORUM");
            db.execSQL("DROP TABLE IF EXISTS BBS_POST");
            db.execSQL("DROP TABLE IF EXISTS BBS_POST_CONTENT");
            db.execSQL("DROP TABLE IF EXISTS BBS_ACOUNT");
            db.execSQL("DROP TABLE IF EXISTS BBS_CACHE");
            // Recreates every table empty, so rows from the old version are not carried over.
            onCreate(db);
        }
	}

}
