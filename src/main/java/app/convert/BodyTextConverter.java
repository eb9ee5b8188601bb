package app.convert;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;

/**
 * Text conversion for the site's EUC-JP pages and forms.
 */
public final class BodyTextConverter {
    /**
     * EUC-JP code of a 0xAD-row character → Unicode code point; built on first use by HttpFetcher.
     */
    public static HashMap<Integer, Integer> codeValueMap;

    /**
     * Characters that EUC-JP cannot hold become numeric character references ("&#N;").
     */
    public static String convertUTF8UnicodeEntity(String text) {
        CharsetEncoder encoder = Charset.forName("EUC_JP").newEncoder();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            if (encoder.canEncode(ch)) {
                sb.append(ch);
            } else {
                sb.append("&#").append(cp).append(';');
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
