package emoji;

import java.util.regex.Pattern;

/**
 * The site's emoji in text: API bodies write them as [m:N], pages as images named emoji/N.gif.
 */
public final class BodyTextConverter {

    private static final Pattern API_EMOJI = Pattern.compile("\\[m:([0-9]+)\\]");

    /** Start of the private-use block the emoji are mapped into (Google's emoji PUA). */
    private static final int PUA_BASE = 0xFE000;

    private BodyTextConverter() {
    }

    /** [m:N] becomes the emoji image the pages use. */
    public static String convertApiEmojiToImages(String body) {
        if (body == null) {
            return null;
        }
        return API_EMOJI.matcher(body).replaceAll("<img src=\"https://img.mixi.net/img/emoji/$1.gif\" alt=\"\" class=\"emoji\" />");
    }

    /** The private-use code point that stands for emoji N. */
    public static int convertEmojiId(int emojiId) {
        return PUA_BASE + emojiId;
    }

    public static char[] toChars(int codePoint) {
        return Character.toChars(codePoint);
    }
}
