/*
 * Walks through src in segments, returning one per getNext call. Each segment begins at an
 * occurrence of search and ends just before the next one, so text before the first occurrence is
 * never returned. lastPos carries the next segment's start between calls.
 */
package jp.quasatro.util;

public final class StringSearcher {
    private final String search;
    private final String src;
    // 0: not started yet, -1: no more segments
    private int lastPos;

    public StringSearcher(String search, String src) {
        this.search = search;
        this.src = src;
    }

    public final String getNext() {
        int pos = this.lastPos;
        if (pos == -1) {
            return null;
        }
        if (pos == 0) {
            if (this.src == null || this.search == null || (this.lastPos = this.src.indexOf(this.search, 0)) == -1) {
                return null;
            }
        }
        // Searching from past the current match keeps it from being found again; with search "<a"
        // and src "x<a1<a2", calls return "<a1", then "<a2", then null.
        int nextPos = this.src.indexOf(this.search, this.search.length() + this.lastPos);
        String result;
        if (nextPos == -1) {
            result = this.src.substring(this.lastPos);
            this.lastPos = -1;
        } else {
            result = this.src.substring(this.lastPos, nextPos);
            this.lastPos = nextPos;
        }
        return result;
    }

    public final int getPos() {
        return this.lastPos;
    }

    public final String getSearch() {
        return this.search;
    }

    public final String getSrc() {
        return this.src;
    }
}
