/*
 * Opens the read-history database at schema version 2. A fresh install creates both tables: topic
 * counts keyed by topic id, and content counts keyed by content type, owner and content id.
 * Upgrading from version 1 adds only the content table.
 */
package app.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.quasatro.util.MyLog;

public final class ReadHistoryDbHelper extends SQLiteOpenHelper {

	// DB設定
	private static final String DATABASE_NAME = "TkMixiViewer.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static final int DATABASE_VERSION = 2;

	public ReadHistoryDbHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// 既読履歴テーブル作成
		MyLog.i("CREATE TABLE already_read_topics");
		// IF NOT EXISTS lets the same statements run against a database that already has the
		// tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS already_read_topics (" 
				+ "topic_id INTEGER PRIMARY KEY, "
				+ "count INTEGER NOT NULL, "
				+ "update_date DATETIME NOT NULL)");

		MyLog.i("CREATE TABLE already_read_contents");
		db.execSQL("CREATE TABLE IF NOT EXISTS already_read_contents (" 
				+ "content_type INTEGER NOT NULL, "
				+ "owner_id INTEGER NOT NULL, "
				+ "content_id INTEGER NOT NULL, "
				+ "count INTEGER NOT NULL, "
				+ "update_date DATETIME NOT NULL, "
				+ "PRIMARY KEY(content_type, owner_id, content_id) ) ");
	}

	// アップグレード
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Only the step from 1 to 2 is handled, and any other version pair leaves the schema
		// unchanged.
		if (oldVersion == 1 && newVersion == 2) {
			MyLog.i("CREATE TABLE already_read_contents");
			db.execSQL("CREATE TABLE IF NOT EXISTS already_read_contents (" 
					+ "content_type INTEGER NOT NULL, "
					+ "owner_id INTEGER NOT NULL, "
					+ "content_id INTEGER NOT NULL, "
					+ "count INTEGER NOT NULL, "
					+ "update_date DATETIME NOT NULL, "
					+ "PRIMARY KEY(content_type, owner_id, content_id) ) ");
		}
	}
}
