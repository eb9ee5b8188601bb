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

    /**
     * Emoji typed on the phone (code points in Google's emoji private-use block) become the site's
     * [m:N] codes, the form a posted body carries them in; other text is kept.
     */
    public static String convertCarrierEmoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (cp >= PUA_BASE && cp < PUA_BASE + 0x1000) {
                sb.append("[m:").append(cp - PUA_BASE).append(']');
            } else {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /** A body as it is posted: see convertCarrierEmoji. */
    public static String convert(String text) {
        return convertCarrierEmoji(text);
    }

    public static char[] toChars(int codePoint) {

        return Character.toChars(codePoint);
    }
}
