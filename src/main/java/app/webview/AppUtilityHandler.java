/*
 * Holds a numeric kind and a target object chosen by the constructors: shared preferences for kind
 * 11, an Activity for kind 12, and a fresh bit set otherwise. The static zipper packs a fixed list
 * of debug files from the app's internal files directory into one archive and returns its path.
 * The cookie and token methods cast the target to SharedPreferences, so they need an instance
 * built with kind 11 or given a preferences target directly. Cookies are read as a stored JSON
 * array and joined into one request header, while tokens are copied from a JSON response into
 * preferences.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StorageUtil;

import kotlin.io.CloseableKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared implementation of several listeners and callbacks; {@link #kind} selects the role
 * an instance plays and {@link #target} holds the object that role works on.
 */
public final class AppUtilityHandler {
    /**
     * Set by the constructors shown to 4, 8, 11 or 12, or to any value through the two-argument
     * constructor; public and mutable.
     */
    public int kind;
    public final Object target;

    public AppUtilityHandler() {
        this(4);
    }

    public AppUtilityHandler(int kind) {
        // Kinds other than 8 and 11 collapse to 4, but createTarget still sees the original value:
        // kind 5 gives kind 4 with a BitSet, and kind 11 gives kind 11 with preferences.
        this(kind == 8 || kind == 11 ? kind : 4, createTarget(kind));
    }

    public AppUtilityHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public AppUtilityHandler(Activity activity) {
        this.kind = 12;
        this.target = activity;
    }

    // kind 11 works on the viewer preferences, any other kind on a bit set
    private static Object createTarget(int kind) {
        if (kind == 11) {
            // Mode 0 is Context.MODE_PRIVATE.
            return MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
        }
        return new BitSet();
    }

    /**
     * Returns null only when the directory is unavailable; otherwise it returns the archive path
     * even if writing failed partway.
     */
    public static String zipDebugLogs(Context context) {
        File directory = StorageUtil.INSTANCE.getInternalStorageAppFilesDirectoryAsFile(context);
        if (directory == null) {
            MyLog.ee("directory is null");
            return null;
        }

        String attachmentFileName = directory.getAbsolutePath() + "/attach.zip";

        try {
            // Passing false overwrites any previous archive instead of appending to it.
            FileOutputStream fileOutputStream = new FileOutputStream(attachmentFileName, false);
            try {
                ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
                try {
                    String[] thisErrorLogNames = {
                            "log.txt",
                            "00_detail_view.html",
                            "response.html",
                            "response.txt",
                            "toppage.html",
                            "toppage_rpc.txt",
                            "20_post_response.txt",
                            "post_response_confirm.html",
                            "last_error_header.html",
                            "last_error_body.html",
                            "70_login_page.html",
                            "71_login_result.html",
                            "72_ssl_login_result.html",
                            "73_birthday_login_result.html",
                            "74_ssl_login_result2.html",
                            "60_groups_me_member.json",
                    };
                    int length = thisErrorLogNames.length;

                    int i = 0;
                    while (i < length) {
                        String name = thisErrorLogNames[i];
                        File file = new File(directory, name);
                        // Missing files are skipped without an entry, so the archive may hold
                        // anywhere from zero to all sixteen names.
                        if (file.exists()) {
                            zipOutputStream.putNextEntry(new ZipEntry(name));
                            try {
                                // A failure while reading one file is logged and its entry is
                                // still closed, which may leave a partial entry, and the loop goes
                                // on to the next name.
                                FileInputStream fileInputStream = new FileInputStream(file);
                                try {
                                    IOUtil.INSTANCE.copyFileWithoutClose(fileInputStream, zipOutputStream);
                                    // closeFinally with null closes normally; with a throwable it
                                    // closes and adds any close error to that throwable as
                                    // suppressed.
                                    CloseableKt.closeFinally(fileInputStream, null);
                                } catch (Throwable th5) {
                                    CloseableKt.closeFinally(fileInputStream, th5);
                                    throw th5;
                                }
                            } catch (Exception e) {
                                MyLog.e(e);
                            }
                            zipOutputStream.closeEntry();
                        }
                        i++;
                    }
                } catch (Throwable th8) {
                    CloseableKt.closeFinally(zipOutputStream, th8);
                    throw th8;
                }
                // The zip stream is closed before the file stream so the archive's trailing
                // directory is written to the file first.
                CloseableKt.closeFinally(zipOutputStream, null);
            } catch (Throwable th11) {
                CloseableKt.closeFinally(fileOutputStream, th11);
                throw th11;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
        } catch (IOException e2) {
            MyLog.e(e2);
        }

        return attachmentFileName;
    }

    /**
     * Joins the stored cookies into one header value, e.g.
     * [{"name":"a","value":"1"},{"name":"b","value":"2"}] gives "a=1; b=2", and puts it under
     * "cookie" only when non-empty.
     */
    public final void addCookieHeaders(HashMap addHeaders) {
        String cookieHeader = null;

        try {
            JSONArray cookieArray = getCookiesArray();
            if (cookieArray != null) {
                int cookieCount = cookieArray.length();
                String cookie = "";

                for (int i = 0; i < cookieCount; i++) {
                    JSONObject jObj = cookieArray.getJSONObject(i);

                    String name = jObj.getString("name");
                    String value = jObj.getString("value");

                    // The separator goes before every cookie but the first, so there is no
                    // trailing "; ".
                    if (i >= 1) {
                        cookie = cookie + "; ";
                    }

                    cookie = cookie + name + "=" + value;
                }

                cookieHeader = cookie;
            }
        } catch (JSONException e) {
            MyLog.e(e);
        }
        if (cookieHeader != null && cookieHeader.length() != 0) {
            MyLog.dd("set cookie");
            addHeaders.put("cookie", cookieHeader);
        }
    }

    public final JSONArray getCookiesArray() {
        // Throws ClassCastException when the target is a BitSet or an Activity.
        SharedPreferences sharedPreferences = (SharedPreferences) this.target;
        String cookieJson = null;
        if (sharedPreferences != null) {
            cookieJson = sharedPreferences.getString("mixi_cookies", null);
        }

        // Both a missing key and, below, malformed JSON lead to a null return.
        if (cookieJson == null) {
            MyLog.ww("no cookies");
            return null;
        }

        JSONArray arrCookies = null;
        try {
            arrCookies = new JSONArray(cookieJson);
        } catch (JSONException e) {
            MyLog.e(e);
        }
        return arrCookies;
    }

    /**
     * Returns true only when both tokens were found and handed to the editor; apply() writes to
     * storage asynchronously.
     */
    public boolean saveTokensFromJson(String jsonString) {
        boolean res = false;

        try {
            JSONObject jObj = new JSONObject(jsonString);

            // If either key is absent nothing is stored, so the two tokens are never saved
            // separately.
            if (jObj.has("access_token") && jObj.has("refresh_token")) {
                String access_token = jObj.getString("access_token");
                String refresh_token = jObj.getString("refresh_token");

                SharedPreferences.Editor editor = ((SharedPreferences) target).edit();

                editor.putString("APIAccessToken20130627", access_token);
                editor.putString("APIRefreshToken", refresh_token);
                editor.apply();

                MyLog.i("token saved");

                res = true;
            } else {
                MyLog.e("access token or refresh token not found");
            }
        } catch (JSONException e) {
            MyLog.e("Json Parse Error", e);
        }
        return res;
    }
}
