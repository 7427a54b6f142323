/*
 * Manages a cache table of downloaded web content and the files it points to under the app's files
 * directory. A shared instance is built from the first context, which also fixes the static
 * CACHEFILE root. Public entry points open the database, do their work and close it again. The
 * select methods don't open it themselves and depend on a caller that already has, as
 * deleteExpires does. deleteExpires compares stored modification dates with those in the given
 * Cache list and removes both the row and its file where they differ.
 */
package com.calnolor.cpicmobilelife.cs.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnolor.cpicmobilelife.cs.controller.GlobalSetting;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.cs.model.Cache;
import com.calnolor.cpicmobilelife.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class DatabaseImpl {

	public static final String DATABASENAME = "webviewCache.db";
	public static final String TABLE = "cache";
	public static final String ID = "_id";
	public static final String URL = "url";
	public static final String CONTENTLENGTH = "contentlength";
	public static final String EXPIRES = "expires";
	public static final String LASTMODIFY = "lastmodify";
	public static final String MIMETYPE = "mimetype";
	public static final String ETAG = "etag";
	public static final String HTTPSTATUS = "httpstatus";
	public static final String FILEPATH = "filepath";
	public static final String FILETEMP = "/cache/webviewCache";
	public static String CACHEFILE;
	private Context cxt;
	private static DatabaseImpl instance = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	MyLogger logger=MyLogger.getLogger();
	private DatabaseImpl(Context cxt) {
		super();
		this.cxt = cxt;
		// For a files directory F this gives F/cache/webviewCache, and deleteFile resolves the
		// table's file paths against it.
		CACHEFILE=cxt.getFilesDir()+FILETEMP;
	}

	public static DatabaseImpl getInstance(Context cxt) {
		if (instance == null) {
			instance = new DatabaseImpl(cxt);
		}
		return instance;
	}

	public Cursor selectAll() {
		open();
		if (mSQLiteDatabase != null) {
			Cursor cursor = mSQLiteDatabase.query(TABLE, new String[] { ID,
					URL, FILEPATH }, null, null, null, null, null);
			// Filled here: a cursor cannot read its rows once the database is closed.
			cursor.getCount();
			close();
			return cursor;
		}
		close();
		return null;
	}

	public void addComlun() {
		open();
		if (mSQLiteDatabase != null) {

			String sql = "alter table " + TABLE + " add COLUMN " + "MySalary "
					+ "CURRENCY ";

			mSQLiteDatabase.execSQL(sql);
			close();
		}
		close();
	}

	public Cursor select() {
		if (mSQLiteDatabase != null) {
			// 过期时间比当前时间晚 12 小时以上的记录
			return mSQLiteDatabase.query(TABLE, new String[] { ID, URL,
					FILEPATH, EXPIRES, LASTMODIFY }, EXPIRES + "-"
					+ System.currentTimeMillis() + ">"
					+ GlobalSetting.updateCacheTimes, null, null, null, null);
		}
		return null;

	}

	public Cursor select(String url, String lastmodify) {
		logger.e(url);
		logger.e(lastmodify);
		if (mSQLiteDatabase != null) {
			Cursor cursor = mSQLiteDatabase.query(TABLE, new String[] { ID,
					LASTMODIFY, FILEPATH }, URL + " like ?", new String[] { url + "%" },
					null, null, null);
			logger.e("=====cursor===="+cursor.getCount());
			return cursor;
		}
		return null;
	}

	public void deleteExpires(ArrayList<Cache> caches) throws Exception {
		open();
		try {
			Cursor cur;
			for (Cache cache : caches) {
				cur = select(cache.url, cache.date);

				if (cur.getCount() > 0) {
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						// Columns come back in projection order, so index 0 is the id, 1 the
						// last-modified text and 2 the file path.
						String lastmodify = cur.getString(1);
						logger.e("====database==="
								+ Utils.getSeverDate(lastmodify)
								+ "=====net=======" + cache.lastmodify);
						// The row and its file are removed only when the parsed stored date
						// differs from the list entry's; equal dates keep the entry.
						if (Utils.getSeverDate(lastmodify) != cache.lastmodify) {
							delete(cur.getInt(0));
							deleteFile(cur.getString(2));
						}
						cur.moveToNext();
					}
				}
				cur.close();
			}
		} catch (Exception e) {
			// Any exception inside the loop is logged at debug level and skips the remaining
			// entries; the database is still closed below.
			logger.d("deleteExpires:" + e);
		}
		close();
	}

	private void close() {
		// Requires open to have run first, since mSQLiteDatabase is null until then.
		mSQLiteDatabase.close();
	}

	private void open() {
		mSQLiteDatabase = cxt.openOrCreateDatabase(DATABASENAME,
				Context.MODE_PRIVATE, null);
	}

	private void delete(int id) {
		if (mSQLiteDatabase != null) {
			logger.i("======delete id========"+id);
			// The int id is concatenated straight into the where clause, so no selection arguments
			// are needed.
			int succes=mSQLiteDatabase.delete(TABLE, " " + ID + "=" + id, null);
			logger.i("==========delete is succes=========="+succes);
		}

	}

	public void deleteFile(String filepath) {
		File file = new File(CACHEFILE+"/"+filepath);
		logger.e("===delete file==="+file.getAbsolutePath());
		if (file.exists()) {
			file.delete();
		}
	}
}
