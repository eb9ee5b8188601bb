package html;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Named HTML entities used when escaping and unescaping page text. "&lt;", "&gt;" and "&quot;" are
 * handled by StringUtil itself.
 */
public final class HtmlEntities {
    public static final Object[][] entityTable = {
            {"amp", 38}, {"nbsp", 160}, {"copy", 169}, {"reg", 174}, {"yen", 165},
            {"laquo", 171}, {"raquo", 187}, {"middot", 183}, {"hellip", 8230}, {"trade", 8482},
    };
    /** code point → "&name;", filled by initEntities */
    public static final HashMap<Integer, String> entityMap = new HashMap<>();
    private static final HashMap<String, Integer> names = new HashMap<>();
    private static final Pattern ENTITY = Pattern.compile("&(\\w+);");

    private HtmlEntities() {
    }

    public static synchronized void initEntities() {
        for (Object[] row : entityTable) {
            entityMap.put((Integer) row[1], "&" + row[0] + ";");
            names.put((String) row[0], (Integer) row[1]);
        }
    }

    /** Decodes the named entities of the table; numeric references are left as they are. */
    public static String unescapeEntities(String text) {
        synchronized (HtmlEntities.class) {
            if (names.isEmpty()) {
                initEntities();
            }
        }
        Matcher m = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Integer code = names.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(code == null ? m.group() : new String(Character.toChars(code))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
