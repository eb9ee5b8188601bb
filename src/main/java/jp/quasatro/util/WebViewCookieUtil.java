/*
 * Moves cookies between the WebView CookieManager and JSON arrays of objects with name, value,
 * domain and path keys. toJsonArray reads a URL's cookie header through getCookies, splits each
 * entry at its first '=' and stamps the caller's domain and path on every entry. loadCookie takes
 * such an array, keeps the entries whose domain ends with a target domain, writes them back as
 * cookie strings and syncs. clearCookie wipes every stored cookie. All state lives in the shared
 * CookieManager; the class keeps none.
 */
package jp.quasatro.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewCookieUtil {
    public static final WebViewCookieUtil INSTANCE = new WebViewCookieUtil();

    private WebViewCookieUtil() {
    }

    // Trims leading and trailing characters that are whitespace or space characters
    private static String trimWhitespace(String text) {
        int start = 0;
        int end = text.length() - 1;
        boolean startFound = false;
        // Moves start past leading matches first, then end back past trailing ones; an all-blank
        // string leaves start past end and yields "". Unlike String.trim, this also removes
        // Unicode spaces such as U+3000.
        while (start <= end) {
            char c = text.charAt(!startFound ? start : end);
            boolean match = Character.isWhitespace(c) || Character.isSpaceChar(c);
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!match) {
                break;
            } else {
                end--;
            }
        }
        return text.substring(start, end + 1);
    }

    public static final void clearCookie(Context context) {
        MyLog.dd("clear");
        // Removal runs asynchronously with no callback; flush then writes the cookie store to
        // persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public static final List<String> getCookies(String url) {
        // getCookie returns the "name=value; name2=value2" header for the URL, or null when none
        // is stored; null is passed on to the caller.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie == null) {
            return null;
        }
        // Splits on ';' and keeps empty pieces, so "a=1; b=2;" gives "a=1", " b=2" and "".
        Pattern pattern = Pattern.compile(";");
        Matcher matcher = pattern.matcher(cookie);
        int index = 0;
        List<String> parts;
        if (!matcher.find()) {
            parts = Collections.singletonList(cookie);
        } else {
            ArrayList<String> found = new ArrayList<>(10);
            do {
                found.add(cookie.substring(index, matcher.start()));
                index = matcher.end();
            } while (matcher.find());
            found.add(cookie.substring(index, cookie.length()));
            parts = found;
        }
        // drop trailing empty entries
        List<String> nonEmptyParts = Collections.emptyList();
        if (!parts.isEmpty()) {
            ListIterator<String> listIterator = parts.listIterator(parts.size());
            while (listIterator.hasPrevious()) {
                if (listIterator.previous().length() != 0) {
                    // After previous(), nextIndex() is the index of the element just returned, so
                    // +1 keeps it in the sublist. Only zero-length pieces are dropped; a trailing
                    // " " survives here and is trimmed to "" below.
                    nonEmptyParts = new ArrayList<>(parts.subList(0, listIterator.nextIndex() + 1));
                    break;
                }
            }
        }
        ArrayList<String> cookies = new ArrayList<>(nonEmptyParts.size());
        for (String part : nonEmptyParts) {
            // Trimming the example's pieces gives "a=1" and "b=2".
            cookies.add(trimWhitespace(part));
        }
        return cookies;
    }

    /**
     * Returns the number of cookies written. A null array, or any JSONException such as a missing
     * key, gives 0.
     */
    public static final int loadCookie(JSONArray array, Context context, String targetDomain) {
        try {
            if (array == null) {
                MyLog.dd("jsonArray is null");
                return 0;
            }
            // The whole array is parsed before any setCookie call, so a malformed entry anywhere
            // means nothing is written.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().setAcceptCookie(true);
            ArrayList arrayList = new ArrayList();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String name = jsonObject.getString("name");
                String value = jsonObject.getString("value");
                String domain = jsonObject.getString("domain");
                String path = jsonObject.getString("path");
                if (domain.endsWith(targetDomain)) {
                    // Builds a cookie string such as "sid=abc; domain=.example.com; path=/".
                    String cookieString = name + "=" + value + "; domain=" + domain + "; path=" + path;
                    arrayList.add(cookieString);
                    MyLog.d(" sync cookie : [" + domain + "], name[" + name + "]");
                } else {
                    MyLog.d(" SKIP cookie : [" + domain + "], name[" + name + "]");
                }
            }
            int count = 0;
            if (!arrayList.isEmpty()) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    // targetDomain is passed as the URL the cookie is set for.
                    CookieManager.getInstance().setCookie(targetDomain, (String) it.next());
                    count++;
                }
                // Sync runs only when at least one cookie was written.
                CookieSyncManager.getInstance().sync();
            }
            return count;
        } catch (JSONException e) {
            MyLog.e(e);
            return 0;
        }
    }

    /**
     * url selects which cookies are read. domain and path are copied onto every entry because the
     * cookie header carries only names and values. No stored cookies gives an empty array, not
     * null.
     */
    public static final JSONArray toJsonArray(String url, String path, String domain) {
        JSONArray jsonArray = new JSONArray();
        List<String> cookies = getCookies(url);
        if (cookies == null) {
            return jsonArray;
        }
        MyLog.dd("raw cookies: count[" + cookies.size() + "]");
        for (String cookie : cookies) {
            Pattern pattern = Pattern.compile("=");
            Matcher matcher = pattern.matcher(cookie);
            List<String> splitList;
            if (!matcher.find()) {
                splitList = Collections.singletonList(cookie);
            } else {
                ArrayList<String> found = new ArrayList<>(10);
                int index = matcher.end();
                found.add(cookie.substring(0, matcher.start()));
                found.add(cookie.substring(index, cookie.length()));
                splitList = found;
            }
            String[] parts = splitList.toArray(new String[0]);
            // Only the first "=" separates name from value, so "a=b=c" gives value "b=c" and "a="
            // gives an empty value. Pieces without "=" are skipped.
            if (parts.length != 2) {
                MyLog.ee("error: unexpected cookie format, parts[" + parts.length + "]");
                continue;
            }

            // trim characters <= ' ' from both ends of the name
            String rawName = parts[0];
            int nameEnd = rawName.length() - 1;
            int nameStart = 0;
            boolean nameStartFound = false;
            while (nameStart <= nameEnd) {
                // Only chars up to ' ' are trimmed, as String.trim does, so U+3000 stays here,
                // unlike in trimWhitespace.
                boolean match = rawName.charAt(!nameStartFound ? nameStart : nameEnd) <= ' ';
                if (!nameStartFound) {
                    if (!match) {
                        nameStartFound = true;
                    } else {
                        nameStart++;
                    }
                } else if (!match) {
                    break;
                } else {
                    nameEnd--;
                }
            }
            String name = rawName.substring(nameStart, nameEnd + 1);

            // trim characters <= ' ' from both ends of the value
            String rawValue = parts[1];
            int valueEnd = rawValue.length() - 1;
            int valueStart = 0;
            boolean valueStartFound = false;
            while (valueStart <= valueEnd) {
                boolean match = rawValue.charAt(!valueStartFound ? valueStart : valueEnd) <= ' ';
                if (!valueStartFound) {
                    if (!match) {
                        valueStartFound = true;
                    } else {
                        valueStart++;
                    }
                } else if (!match) {
                    break;
                } else {
                    valueEnd--;
                }
            }
            String value = rawValue.substring(valueStart, valueEnd + 1);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", name);
                jsonObject.put("value", value);
                jsonObject.put("domain", domain);
                jsonObject.put("path", path);
            } catch (JSONException e) {
                MyLog.e(e);
            }
            // A failed put is only logged; the object, possibly missing keys, is still appended.
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }
}
