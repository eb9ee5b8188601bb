/*
 * Enumerates community page kinds, UNKNOWN included, and exposes them as a Kotlin EnumEntries list
 * built once from values().
 */
package tkmv.parser;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * コミュニティページの種類。
 *
 */
public enum CommunityPageType {
    UNKNOWN,
    TOPIC,
    EVENT,
    ENQUETE;

    private static final EnumEntries<CommunityPageType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CommunityPageType> getEntries() {
        return ENTRIES;
    }
}
