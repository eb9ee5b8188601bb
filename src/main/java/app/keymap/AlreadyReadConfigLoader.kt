/*
 * Refills the in-memory ReadHistory maps from the read-history database after a short delay. Topic
 * rows fill topicCounts, keyed by topic id. Content rows are sorted by their type column into
 * three maps, keyed by owner and content id. Each map is cleared before it is refilled, and
 * ReadHistory.loaded is set only after both queries finish.
 */
package app.keymap

import app.activity.ReadHistory
import app.activity.ReadHistoryDbHelper
import androidx.appcompat.app.AppCompatActivity
import jp.quasatro.util.MyLog
import kotlinx.coroutines.delay

class AlreadyReadConfigLoader(private val startTime: Long, private val context: AppCompatActivity?) {
    suspend fun run() {
        MyLog.ddWithElapsedTime("startupseq[{elapsed}ms] read-config start", startTime)

        // 少し待つ
        delay(300L)

        MyLog.d("MZ3AlreadyReadConfig.load()")

        // DB から読み込む
        run {
            // A null context skips the whole database load and leaves ReadHistory.loaded false, so
            // the next initAppConfig call starts another load.
            val context = context ?: return@run

            val t1 = System.currentTimeMillis()

            val dbHelper = ReadHistoryDbHelper(context)
            val db = dbHelper.readableDatabase

            // トピック読み込み
            run {

                // 全データ取得
                val cursor = db.query(
                    "already_read_topics",
                    arrayOf<String>("topic_id, count"),
                    null,
                    null,
                    null,
                    null,
                    null
                )

                // The row count drives the loop. With zero rows, moveToFirst fails harmlessly and
                // the loop body never runs.
                val maxRows = cursor.count
                cursor.moveToFirst()

                val topicCounts = ReadHistory.topicCounts
                topicCounts.clear()
                MyLog.d(" already_read_topics: $maxRows")

                for (i in 0 until maxRows) {

                    val topicId = cursor.getLong(0)
                    val count = cursor.getInt(1)
                    // A repeated topic id overwrites the earlier count, so the last row read wins.
                    topicCounts[topicId] = count

                    cursor.moveToNext()
                }
                cursor.close()

                MyLog.dWithElapsedTime("[{elapsed}ms] read-config, topic info loaded[$maxRows]", t1)
            }

            // コンテンツ読み込み
            run {
                val cursor = db.rawQuery(
                    "SELECT content_type, owner_id, content_id, count FROM already_read_contents",
                    arrayOf()
                )
                val maxRows = cursor.count
                cursor.moveToFirst()

                val type1Counts = ReadHistory.type1Counts
                type1Counts.clear()
                val voiceCounts = ReadHistory.voiceCounts
                voiceCounts.clear()
                val flagged = ReadHistory.flaggedHistory
                flagged.clear()

                MyLog.d(" already_read_contents: $maxRows")

                for (i in 0 until maxRows) {

                    val type = cursor.getInt(0)
                    val owner = cursor.getLong(1)
                    val content = cursor.getLong(2)
                    val count = cursor.getInt(3)

                    // Keys join the owner and content ids with an underscore: owner 12 and content
                    // 345 give "12_345". Rows of any other type are read but stored nowhere.
                    when (type) {
                        1 -> {
                            type1Counts["${owner}_$content"] = count
                        }

                        2 -> {
                            voiceCounts["${owner}_$content"] = count
                        }

                        3 -> {
                            flagged["${owner}_$content"] = count
                        }
                    }

                    cursor.moveToNext()
                }

                cursor.close()

                // Time is still measured from t1, so this figure covers both queries together.
                MyLog.dWithElapsedTime(
                    "[{elapsed}ms] read-config, other info loaded[$maxRows]",
                    t1
                )
            }

            // 閉じる
            db.close()

            // This is reached only after both cursors and the database are closed.
            ReadHistory.loaded = true
        }

        MyLog.ddWithElapsedTime("startupseq[{elapsed}ms] read-config(1/2) loaded", startTime)
    }
}
