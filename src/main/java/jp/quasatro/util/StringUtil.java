/*
 * Provides static string helpers. They cover regex extraction with patterns that cross line
 * breaks, text between two markers, tag stripping, HTML entity escaping and unescaping through the
 * HtmlEntities tables, truncation with an ellipsis, MD5 hex digests and URL encoding. Many helpers
 * map null input to null, "" or a caller default instead of throwing. Several log and swallow
 * regex or encoding failures.
 */
package jp.quasatro.util;

import html.HtmlEntities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
    public static final StringUtil INSTANCE = new StringUtil();

    private StringUtil() {
    }

    public static final String extractMatchString(String regex, String text) {
        StringUtil stringUtil = INSTANCE;
        // Returns group 1 of the first match, or "" when text is null or nothing matches. A match
        // whose group 1 did not take part gives null, which the NN step turns into a
        // NullPointerException.
        return stringUtil.extractMatchStringNN(regex, text, "");
    }

    public static final String cutByLength(String text, int maxLength) {
        // Cuts to maxLength chars and appends the ellipsis char U+2026, so ("abcdef", 3) gives
        // "abc…"; strings up to maxLength come back unchanged.
        return text == null ? "" : text.length() > maxLength ? new StringBuilder(text.substring(0, maxLength)).append((char) 8230).toString() : text;
    }

    public static final String deleteMatchStringsButNotContains(String target, String deletePattern, String keepKeyword) {
        // Flag 32 is Pattern.DOTALL. Each match is removed unless it contains keepKeyword; pattern
        // "\\[.*?\\]" with keyword "ok" turns "a[ok]b[no]c" into "a[ok]bc".
        Matcher matcher = Pattern.compile(deletePattern, 32).matcher(target);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            String matched = matcher.group(0);
            try {
                // A null keepKeyword throws NullPointerException on the first match, and the catch
                // below does not handle it.
                Objects.requireNonNull(keepKeyword);
                if (matched.contains(keepKeyword)) {
                    // matches containing the keyword are kept as they are
                    matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(matched));
                    continue;
                }
                matcher.appendReplacement(stringBuffer, "");
            } catch (ArrayIndexOutOfBoundsException e) {
                MyLog.w(e);
            }
        }
        matcher.appendTail(stringBuffer);
        String result = stringBuffer.toString();
        return result;
    }

    /**
     * Characters in the entity map become named entities. Others above 128 become decimal
     * references, e.g. 'é' becomes "&#233;". Null is returned as null.
     */
    public static final String escapeHtmlSpecialChars(String text) {
        if (text != null) {
            HashMap entityMap = HtmlEntities.entityMap;
            // The entity map is filled lazily under the class lock, so only the first caller
            // initialises it.
            synchronized (HtmlEntities.class) {
                if (entityMap.isEmpty()) {
                    HtmlEntities.initEntities();
                }
            }
            StringBuilder sb = new StringBuilder(text.length());
            int length = text.length();
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                String entity = (String) entityMap.get(Integer.valueOf((int) c));
                if (entity == null) {
                    if (c > 128) {
                        // A supplementary character is read as one code point and the loop skips
                        // its low surrogate, so U+1F600 becomes "&#128512;" rather than two
                        // references.
                        int codePoint = text.codePointAt(i);
                        sb.append("&#" + codePoint + ";");
                        i += Character.charCount(codePoint) - 1;
                    } else {
                        sb.append(c);
                    }
                } else {
                    sb.append(entity);
                }
            }
            String escaped = sb.toString();
            Object[][] entityTable = HtmlEntities.entityTable;
            // Any literal '<' or '>' still left after the entity pass is escaped here.
            return escaped.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        }
        return text;
    }

    public static final String extractBetweenString(String text, String left, String right) {
        if (text == null) {
            return null;
        }
        int leftIndex = text.indexOf(left, 0);
        if (leftIndex == -1) {
            return null;
        }
        Objects.requireNonNull(right);
        // The search for right starts after the end of left, so ("a[x]b[y]", "[", "]") gives "x";
        // a missing marker gives null.
        int rightIndex = text.indexOf(right, left.length() + leftIndex);
        if (rightIndex == -1) {
            return null;
        }
        String result = text.substring(left.length() + leftIndex, rightIndex);
        return result;
    }

    public static final String extractBetweenStringNotNull(String text, String left, String right) {
        if (text == null) {
            return "";
        }
        int leftIndex = text.indexOf(left, 0);
        if (leftIndex == -1) {
            return "";
        }
        Objects.requireNonNull(right);
        // Same search as extractBetweenString, but every miss returns "" instead of null.
        int rightIndex = text.indexOf(right, left.length() + leftIndex);
        if (rightIndex == -1) {
            return "";
        }
        String result = text.substring(left.length() + leftIndex, rightIndex);
        return result;
    }

    public static final String extractMatchString(String regex, String text, String defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String result = defaultValue;
        try {
            // A bad regex, or a pattern without a capturing group, throws inside the try, is
            // logged and leaves defaultValue as the result.
            Matcher matcher = Pattern.compile(regex, 32).matcher(text);
            if (matcher.find()) {
                // group(1) is null when that group did not take part in the match, so the result
                // can be null even with a non-null default.
                result = matcher.group(1);
            }
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
        return result;
    }

    public static final String extractMatchStringNN(String regex, String text, String defaultValue) {
        String result = extractMatchString(regex, text, defaultValue);
        // Throws NullPointerException when the result is null, for example a null default with no
        // match.
        Objects.requireNonNull(result);
        return result;
    }

    public static final String[] extractMatchStrings(String regex, String text) {
        ArrayList arrayList = new ArrayList();
        if (text == null) {
            MyLog.e("target is null");
            return (String[]) arrayList.toArray(new String[0]);
        }
        try {
            Matcher matcher = Pattern.compile(regex, 32).matcher(text);
            while (matcher.find()) {
                String group = matcher.group(1);
                // A null group throws here and is caught below, ending the scan; only the groups
                // collected before it are returned.
                Objects.requireNonNull(group);
                arrayList.add(group);
            }
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
        String[] results = (String[]) arrayList.toArray(new String[0]);
        return results;
    }

    public static final boolean isEmpty(String text) {
        if (text != null && text.length() != 0) {
            return false;
        }
        return true;
    }

    public static final String md5(String s) {
        StringBuilder sb;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 stops negative bytes from being sign-extended, so -1 prints as
                // "ff". The result is always 32 lowercase hex digits.
                sb.append(String.format("%02x", b & 255));
            }
        } catch (NoSuchAlgorithmException e) {
            sb = new StringBuilder();
            sb.append("00000000000000000000000000000000");
        }
        String result = sb.toString();
        return result;
    }

    public static final String replaceAllIncludeLn(String text, String pattern, String replace) {
        if (text == null) {
            return null;
        }
        // DOTALL lets '.' match line breaks. replace follows Matcher replacement syntax, so "$1"
        // inserts group 1 and a literal '$' must be escaped.
        String result = Pattern.compile(pattern, 32).matcher(text).replaceAll(replace);
        return result;
    }

    public static final String stripTags(String text) {
        String result = "";
        if (text != null) {
            StringUtil stringUtil = INSTANCE;
            // The reluctant pattern removes each tag separately, even across lines, so
            // "a<b\nc>d<e>f" becomes "adf".
            result = stringUtil.replaceAllIncludeLn(text, "<.*?>", "");
            Objects.requireNonNull(result);
        }
        return result;
    }

    /**
     * If a NumberFormatException is thrown, the later replacements are skipped. Any numeric
     * reference left over, such as "&#233;", is removed, not decoded.
     */
    public static final String unescapeHtmlSpecialChars(String text) {
        // keeps the result of the last step that succeeded
        String result = text;
        try {
            String unescaped = HtmlEntities.unescapeEntities(text);
            result = unescaped;
            String angleBracketsUnescaped = unescaped.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            result = angleBracketsUnescaped;
            result = angleBracketsUnescaped.replaceAll("&quot;", "\"");
        } catch (NumberFormatException e) {
            MyLog.w(e);
        }
        Pattern pattern = Pattern.compile("&#[0-9]+;");
        String stripped = pattern.matcher(result).replaceAll("");
        return stripped;
    }

    public static final String urlDecode(String text, String encoding) {
        try {
            // URLDecoder turns '+' into a space. Malformed '%' escapes throw
            // IllegalArgumentException, which is not caught here.
            String decoded = URLDecoder.decode(text, encoding);
            Objects.requireNonNull(decoded);
            return decoded;
        } catch (UnsupportedEncodingException e) {
            MyLog.e(e);
            return text;
        }
    }

    public static final String urlEncode(String text) {
        try {
            // Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c".
            String encoded = URLEncoder.encode(text, "UTF-8");
            Objects.requireNonNull(encoded);
            return encoded;
        } catch (UnsupportedEncodingException e) {
            MyLog.e(e);
            return text;
        }
    }
}
