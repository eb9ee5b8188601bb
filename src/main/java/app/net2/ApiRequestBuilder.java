/*
 * Assembles the parts of an OkHttp request: a header map, an OAuth Authorization header taken from
 * a token in shared preferences, and one of three body kinds. The body can be multipart form data
 * with text and file fields, raw text with a given content type, or a URL-encoded form. Each body
 * setter overwrites the body field, so the last one called wins. The header and body setters may
 * be called in any order.
 */
package app.net2;

import android.content.SharedPreferences;

import app.convert.BodyTextConverter;

import app.fetch.FileWithContentType;

import app.webview.AppUtilityHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.quasatro.util.MyLog;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * One request to build: its url, the stored credentials, the charset of its text, its headers
 * and its body.
 */
public final class ApiRequestBuilder {
    public String url;
    /**
     * Its target is read as SharedPreferences when the authorization header is added.
     */
    public AppUtilityHandler credentials;
    public String charset;
    public HashMap<String, String> headers;
    public RequestBody body;

    public ApiRequestBuilder(String requestUrl, AppUtilityHandler credentialsProvider, String topic) {
        Intrinsics.checkNotNullParameter(requestUrl, "requestUrl");
        Intrinsics.checkNotNullParameter(credentialsProvider, "credentialsProvider");
        this.url = requestUrl;
        this.credentials = credentialsProvider;
        this.charset = topic;
        this.headers = new HashMap();
    }

    public final void addAuthorizationHeader() {
        // When no token is stored, the headers stay unchanged; a stored token abc yields
        // Authorization: OAuth abc.
        String string = ((SharedPreferences) this.credentials.target)
                .getString("APIAccessToken20130627", null);
        if (string != null) {
            this.headers.put("Authorization", "OAuth ".concat(string));
        }
    }

    /**
     * Every text pair becomes a field encoded in the given charset, and every file entry becomes a
     * file part.
     */
    public final void setMultipartBody(HashMap textPairs, HashMap fileParts, String encoding) {
        // Generating a boundary using current system time.
        String valueOf = String.valueOf(System.currentTimeMillis());
        MultipartBody.Builder list = new MultipartBody.Builder(valueOf).setType(MultipartBody.FORM);

        for (Map.Entry param : (Set<Map.Entry>) textPairs.entrySet()) {
            MyLog.dd(" [" + ((String) param.getKey()) + "] => [" + ((String) param.getValue()) + "]");

            String value = (String) param.getValue();

            // For EUC_JP the value first goes through convertUTF8UnicodeEntity and is then
            // encoded.
            boolean isEucJp = Intrinsics.areEqual(encoding, "EUC_JP");
            if (isEucJp) {
                value = BodyTextConverter.convertUTF8UnicodeEntity(value);
            }

            try {
                // keeps the checked catch below valid
                if (false) {
                    throw (UnsupportedEncodingException) null;
                }
                String name = (String) param.getKey();

                // An unknown charset name makes Charset.forName throw an unchecked exception,
                // which the catch below does not take, so it leaves the method.
                Charset forName = Charset.forName(encoding);
                byte[] bytes = value.getBytes(forName);
                // Text parts carry no filename and no content type, only the encoded bytes.
                list.addPart(MultipartBody.Part.createFormData(name, null, RequestBody.create(bytes, null, 0, bytes.length)));
            } catch (UnsupportedEncodingException e2) {
                MyLog.e(e2);
            }
        }

        MyLog.d("attach file");

        for (Map.Entry param : (Set<Map.Entry>) fileParts.entrySet()) {
            String key = (String) param.getKey();
            FileWithContentType fileWithContentType = (FileWithContentType) param.getValue();

            MyLog.d(" [" + key + "]");

            File file = fileWithContentType.file;
            String name = file.getName();
            // MediaType.parse returns null for a malformed type, and the file part is then sent
            // without a content type.
            MediaType contentType = MediaType.parse(fileWithContentType.contentType);

            // The file's contents are read when the body is written, not here.
            RequestBody fileBody = RequestBody.create(file, contentType);

            // The field name comes from the map key and the filename from the file itself.
            list.addPart(MultipartBody.Part.createFormData(key, name, fileBody));
        }

        // Throws when both maps are empty: "Multipart body must have at least one part."
        this.body = list.build();
    }


    /**
     * OkHttp encodes the text as UTF-8 unless the content type names a charset, and a malformed
     * content type leaves the body without one.
     */
    public final void setTextBody(String text, String type) {
        Intrinsics.checkNotNullParameter(text, "postText");
        Intrinsics.checkNotNullParameter(type, "contentType");
        this.body = RequestBody.create(text, MediaType.parse(type));
    }

    /**
     * Builds a URL-encoded form in UTF-8; an empty map gives an empty body rather than an error.
     */
    public final void setFormBody(HashMap params) {
        Charset charset = Charset.forName("UTF-8");
        FormBody.Builder form = new FormBody.Builder(charset);
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            MyLog.dd(" [" + ((String) entry.getKey()) + "] => [" + ((String) entry.getValue()) + "]");
            String sourceStr = (String) entry.getValue();
            if (Intrinsics.areEqual("UTF-8", "EUC_JP")) {
                sourceStr = BodyTextConverter.convertUTF8UnicodeEntity(sourceStr);
            }
            String name = (String) entry.getKey();
            form.add(name, sourceStr);
        }
        this.body = form.build();
    }

    /**
     * Leaves every field null, including headers and credentials, so addAuthorizationHeader cannot
     * be used on an object made this way.
     */
    public ApiRequestBuilder() {
    }
}
