/*
 * Keeps in download.db one row per download path and thread id, holding the bytes already written,
 * so FileDownloader can resume with a Range request. save replaces the row because of the primary
 * key on (downpath, threadid). query reads the row back and gives 0 when there is none, and delete
 * drops it.
 */
package wxd.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 在SQLite中按下载地址和线程记下已下载的长度, 用于断点续传
 */
public class DatabaseUtil extends SQLiteOpenHelper {

	public DatabaseUtil(Context context) {
		// Version 1 together with the empty onUpgrade means the schema is only ever created, never
		// migrated.
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps a second creation from failing when the table is already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (downpath TEXT, threadid INTEGER, downlength INTEGER, PRIMARY KEY (downpath, threadid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 已下载的长度, 没有记录时为0 */
	public int query(String path, int threadId) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT downlength FROM filedownlog WHERE downpath=? AND threadid=?",
				new String[] { path, String.valueOf(threadId) });
		try {
			// Only the first row is read; the primary key allows at most one per pair.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void save(String path, int threadId, int length) {
		getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO filedownlog (downpath, threadid, downlength) VALUES (?, ?, ?)",
				new Object[] { path, threadId, length });
	}

	public void delete(String path, int threadId) {
		getWritableDatabase().execSQL(
				"DELETE FROM filedownlog WHERE downpath=? AND threadid=?",
				new Object[] { path, threadId });
	}
}
