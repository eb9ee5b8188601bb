/*
 * Robolectric tests that call ReadHistory's setters and then check both the in-memory getters and
 * the rows in the SQLite tables. The static maps are cleared after each test. The second test
 * fills the contents table directly so that one more insert triggers pruning.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.quasatro.util.MyContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The read-history store: counts and flags are written through to SQLite and kept in memory. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadHistoryTest {

    /**
     * Returns the first column of the first row as an int, or -99 when the query returns no row,
     * so -99 is never confused with a stored value.
     */
    private static int stored(Context context, String sql) {
        SQLiteDatabase db = new ReadHistoryDbHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        int value = c.moveToFirst() ? c.getInt(0) : -99;
        c.close();
        db.close();
        return value;
    }

    /** The maps are static: leave none of this test's entries to the next test. */
    @After
    public void tearDown() {
        ReadHistory.topicCounts.clear();
        ReadHistory.type1Counts.clear();
        ReadHistory.voiceCounts.clear();
        ReadHistory.flaggedHistory.clear();
    }

    @Test
    public void countsAreStoredOncePerItemAndFlagsCanBeCleared() {
        Context context = RuntimeEnvironment.getApplication();
        MyContext.setContext(context);
        // -1 is the getter's answer for a topic id that has never been stored.
        assertEquals(-1, ReadHistory.getTopicCount(4201));
        ReadHistory.setTopicCount(context, 4201, 5);
        ReadHistory.setTopicCount(context, 4201, 7);
        assertEquals(7, ReadHistory.getTopicCount(4201));
        // Only one row exists for topic 4201, so the second setTopicCount updated the count
        // instead of adding a row.
        assertEquals(1, stored(context, "SELECT count(*) FROM already_read_topics WHERE topic_id=4201"));
        assertEquals(7, stored(context, "SELECT count FROM already_read_topics WHERE topic_id=4201"));

        // Voices and other contents are kept apart by their type.
        ReadHistory.setVoiceCount(context, 1, 100, 3);
        ReadHistory.setContentCount(context, 1, 100, 9);
        assertEquals(3, ReadHistory.getVoiceCount(1, 100));
        assertEquals(9, ReadHistory.getContentCount(1, 100));
        // The voice count 3 is stored under content_type 2, which keeps it apart from
        // setContentCount's 9 for the same pair of arguments.
        assertEquals(3, stored(context, "SELECT count FROM already_read_contents WHERE content_type=2 AND content_id=100"));

        ReadHistory.setFlagged(context, 1, 100, true);
        assertTrue(ReadHistory.isFlagged(1, 100));
        ReadHistory.setFlagged(context, 1, 100, false);
        assertFalse(ReadHistory.isFlagged(1, 100));
        // An empty result would give -99, so the expected -1 means a type-3 row still exists after
        // the flag is cleared, holding the count -1.
        assertEquals(-1, stored(context, "SELECT count FROM already_read_contents WHERE content_type=3 AND content_id=100"));
    }

    @Test
    public void pruningTheOldestContentRowKeepsNewRowsWithTheSameContentId() {
        Context context = RuntimeEnvironment.getApplication();
        MyContext.setContext(context);
        SQLiteDatabase db = new ReadHistoryDbHelper(context).getWritableDatabase();
        // Inserts 999 rows with a later date and content ids 1001 to 1999, so the one older row
        // added next brings the table to 1,000 rows.
        for (int id = 1; id < 1000; id++) {
            db.execSQL("INSERT INTO already_read_contents VALUES(?, ?, ?, ?, ?)", new Object[] { 1, 1, 1000 + id, 1, "2030-01-01" });
        }
        // This is the only row with the earlier date, which makes it the oldest row and the one
        // pruning must remove.
        db.execSQL("INSERT INTO already_read_contents VALUES(?, ?, ?, ?, ?)", new Object[] { 1, 2, 7, 1, "2000-01-01" });
        db.close();

        // The 1,001st row prunes the oldest, another owner's content 7, and not the voice 7 just stored.
        ReadHistory.setVoiceCount(context, 1, 7, 3);
        assertEquals(3, stored(context, "SELECT count FROM already_read_contents WHERE content_type=2 AND content_id=7"));
        // No rows remain for owner_id 2, which shows that the older row was deleted.
        assertEquals(0, stored(context, "SELECT count(*) FROM already_read_contents WHERE owner_id=2"));
    }
}
