/*
 * Keeps read counts and flags in static maps that mirror two SQLite tables opened through
 * ReadHistoryDbHelper. Getters read only the maps and return -1 when there is no entry. Setters
 * write to the database first and then put the value in the map. Whether a key is already in the
 * map decides between UPDATE and INSERT, so the maps must match the stored rows. After each INSERT
 * the table is cut back to its most recent rows by update_date.
 */
package app.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import jp.quasatro.util.MyLog;

public abstract class ReadHistory {
	
	/**
	 * Keys are boxed Long topic ids, so lookups must also pass a long.
	 */
	public static final HashMap topicCounts = new HashMap();

	public static final HashMap type1Counts = new HashMap();
	public static final HashMap voiceCounts = new HashMap();
	public static final HashMap flaggedHistory = new HashMap();
	public static boolean loaded = false;

	public static int getTopicCount(final long topicId) {
		// -1 means no record for this topic.
		return topicCounts.containsKey(topicId) ? (Integer) topicCounts.get(topicId) : -1;
	}

	public static void setTopicCount(Context context, final long topicId, final int setCount) {
		SQLiteDatabase db = new ReadHistoryDbHelper(context).getWritableDatabase();

		try {
			// If a topic is missing from the map but its row exists, the INSERT hits the primary
			// key and only the logged SQLException results.
			if (topicCounts.containsKey(topicId)) {
				MyLog.d("UPDATE topic/count " + topicId + " => " + setCount);
				db.execSQL("UPDATE already_read_topics SET count=?, update_date=datetime('now') WHERE topic_id=?", new Object[] { setCount, topicId });
			}
			else {
				MyLog.d("INSERT topic/count " + topicId + " => " + setCount);
				// The DELETE that follows uses LIMIT -1 OFFSET 10000 to select every row after the
				// newest 10000 and remove it.
				db.execSQL("INSERT INTO already_read_topics VALUES(?, ?, datetime('now'))", new Object[] { topicId, setCount });

				// 最大保持数は固定
				db.execSQL("DELETE FROM already_read_topics WHERE topic_id" + " IN (" + "SELECT topic_id FROM already_read_topics" + " ORDER BY update_date DESC" + " LIMIT -1 OFFSET 10000" + ")");

				Cursor cursor = db.rawQuery("SELECT count(*) FROM already_read_topics", new String[] {});
				// count(*) always yields exactly one row.
				cursor.moveToFirst();
				if (cursor.getCount() > 0)
					MyLog.i(" record count:" + cursor.getInt(0));
				cursor.close();
			}
		}
		catch (SQLException e) {
			MyLog.e(e.getMessage(), e);
		}

		// The map is updated even when the SQL failed, so memory and database can differ.
		topicCounts.put(topicId, setCount);
		// A new helper and connection are opened and closed on every call.
		db.close();
	}

	/**
	 * コンテンツの既読記録を DB とマップに保存する
	 */
	public static void saveContentCount(Context context, HashMap map, int type, final long ownerId, final long contentId, final int setCount) {
		// For example, owner 12 and content 345 give "12_345". The separator keeps 1/23 apart from
		// 12/3.
		String key = ownerId + "_" + contentId;

		SQLiteDatabase db = new ReadHistoryDbHelper(context).getWritableDatabase();
		try {
			if (map.containsKey(key)) {
				MyLog.d("UPDATE voice, count " + key + " => " + setCount);
				db.execSQL("UPDATE already_read_contents SET count=?, update_date=datetime('now') WHERE content_type=? AND owner_id=? AND content_id=?", new Object[] { setCount, type, ownerId, contentId });
			}
			else {
				MyLog.d("INSERT voice, count " + key + " => " + setCount);
				// The cap of 1000 newest rows covers all content types together. Rows are matched
				// by rowid because the table has a composite key.
				db.execSQL("INSERT INTO already_read_contents VALUES(?, ?, ?, ?, datetime('now'))", new Object[] { type, ownerId, contentId, setCount });

				// 最大保持数は固定
				db.execSQL("DELETE FROM already_read_contents WHERE rowid" + " IN (" + "SELECT rowid FROM already_read_contents" + " ORDER BY update_date DESC" + " LIMIT -1 OFFSET 1000" + ")");

				Cursor cursor = db.rawQuery("SELECT count(*) FROM already_read_contents", new String[] {});
				cursor.moveToFirst();
				if (cursor.getCount() > 0)
					MyLog.i(" already_read_contents count:" + cursor.getInt(0));
				cursor.close();
			}
		}
		catch (SQLException e) {
			MyLog.e(e.getMessage(), e);
		}

		map.put(key, setCount);
		db.close();
	}

	public static int getVoiceCount(final long ownerId, final long contentId) {
		String key = ownerId + "_" + contentId;
		return voiceCounts.containsKey(key) ? (Integer) voiceCounts.get(key) : -1;
	}

	public static void setVoiceCount(Context context, final long ownerId, final long contentId, final int setCount) {
		// Content type 2 holds voice counts.
		saveContentCount(context, voiceCounts, 2, ownerId, contentId, setCount);
	}

	public static int getContentCount(final long ownerId, final long contentId) {
		String key = ownerId + "_" + contentId;
		return type1Counts.containsKey(key) ? (Integer) type1Counts.get(key) : -1;
	}

	public static void setContentCount(Context context, final long ownerId, final long contentId, final int setCount) {
		// Content type 1 holds plain content counts.
		saveContentCount(context, type1Counts, 1, ownerId, contentId, setCount);
	}

	public static boolean isFlagged(final long ownerId, final long contentId) {
		String key = ownerId + "_" + contentId;
		boolean res = false;
		if (flaggedHistory.containsKey(key)) {
			Integer count = (Integer) flaggedHistory.get(key);
			// setFlagged(false) stores -1, which reads as not flagged. Any other value, including
			// null, counts as flagged.
			if (count == null || count.intValue() != -1) {
				res = true;
			}
		}
		return res;
	}

	public static void setFlagged(Context context, final long ownerId, final long contentId, final boolean isFlagged) {
		saveContentCount(context, flaggedHistory, 3, ownerId, contentId, isFlagged ? 1 : -1);
	}
}
