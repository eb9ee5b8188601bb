/*
 * Process-wide record of when URLs were last marked, used to suppress repeated loads within 2
 * seconds. Both methods synchronize on INSTANCE, which guards the static map.
 */
package app.image;

import java.util.Iterator;
import java.util.LinkedHashMap;

// 直近に読み込んだURLを記録して重複読み込みを抑制する
public final class RecentLoadTracker {
    public final static RecentLoadTracker INSTANCE = new RecentLoadTracker();

    public final static LinkedHashMap recentLoads = new LinkedHashMap();

    public final synchronized boolean isRecentlyLoaded(String url) {
        Long loadTime = (Long) recentLoads.get(url);
        // True only when the URL was marked less than 2000 ms ago. For example, checked at 5000, a
        // mark at 3500 gives true and a mark at 3000 gives false.
        if (loadTime != null && System.currentTimeMillis() - loadTime < 2_000L) {
            return true;
        }
        return false;
    }

    public final synchronized void markLoaded(String url) {
        recentLoads.put(url, System.currentTimeMillis());

        {
            // 10件を超えたら古いものから削除
            if (recentLoads.size() > 10) {
                // Re-marking an existing URL keeps its original insertion position, so the entry
                // removed is the one inserted first. At most one entry is removed, which brings
                // the size back to 10.
                Iterator iter = recentLoads.keySet().iterator();
                if (iter.hasNext()) {
                    recentLoads.remove(iter.next());
                }
            }
        }
    }
}
