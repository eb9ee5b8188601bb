/*
 * Finds an image's rotation in degrees. A given file path is read first, and its EXIF orientation
 * tag is mapped to 0, 90, 180 or 270; if reading fails or no path is given, the orientation column
 * is queried from the content provider. Document URIs are resolved by using the second
 * colon-separated part of the document id as a MediaStore image _id, while other URIs are queried
 * directly. Failures handled here, such as a null context, an empty cursor or a caught exception,
 * yield 0 instead of an error.
 */
package jp.quasatro.util;

import androidx.exifinterface.media.ExifInterface;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImageOrientationResolver {
    private final MyLogger logger = new MyLogger("");

    /**
     * EXIF code 6 gives 90, 3 gives 180, 8 gives 270; every other code, such as 1 or the 0 used
     * for an absent tag, gives 0.
     */
    private final int exifOrientationToDegree(int orientation) {
        if (orientation == 8) {
            return 270;
        }
        if (orientation != 6) {
            return orientation != 3 ? 0 : 180;
        }
        return 90;
    }

    private final Cursor doQuery(Context context, Uri uri) {
        Cursor cursor;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                this.logger.dd("Query via documentId [" + uri + "]");
                String documentId = DocumentsContract.getDocumentId(uri);
                this.logger.dd(" documentId: [" + documentId + "]");
                Objects.requireNonNull(documentId);

                // split the document id by ':'
                Pattern pattern = Pattern.compile(":");
                Matcher matcher = pattern.matcher(documentId);
                List<String> splitList = new ArrayList<>(10);
                // Works like a regex split: with no colon the whole id is one part; otherwise each
                // piece between colons is kept, empty ones included.
                if (!matcher.find()) {
                    splitList.add(documentId);
                } else {
                    int start = 0;
                    do {
                        splitList.add(documentId.substring(start, matcher.start()));
                        start = matcher.end();
                    } while (matcher.find());
                    splitList.add(documentId.substring(start));
                }

                // drop trailing empty parts
                List<String> parts = Collections.emptyList();
                // If every part is empty, parts stays the empty list, so the [1] lookup below
                // throws and the generic catch returns null.
                ListIterator<String> listIterator = splitList.listIterator(splitList.size());
                while (listIterator.hasPrevious()) {
                    if (listIterator.previous().length() != 0) {
                        parts = new ArrayList<>(splitList.subList(0, listIterator.nextIndex() + 1));
                        break;
                    }
                }
                // For an id like "image:42" the parts are ["image", "42"], so _id 42 is selected;
                // an id without a colon has no second part and ends in the catch.
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"orientation"}, "_id = ?", new String[]{parts.toArray(new String[0])[1]}, null);
            } else {
                this.logger.dd("Simple query [" + uri + "]");
                cursor = contentResolver.query(uri, new String[]{"orientation"}, null, null, null);
            }
            return cursor;
        } catch (SQLiteException e) {
            this.logger.e(e);
            return null;
        } catch (Exception e2) {
            this.logger.e(e2);
            return null;
        }
    }

    private final int getOrientationByQuery(Uri uri, Context context) {
        this.logger.dd("start");
        // try-with-resources closes the cursor on each return, and a null resource is not closed.
        try (Cursor cursor = doQuery(context, uri)) {
            if (cursor == null) {
                this.logger.ww("cannot query (cursor is null)");
                return 0;
            }
            if (cursor.moveToFirst()) {
                if (cursor.getColumnCount() == 0) {
                    this.logger.ww("cannot query (columnCount is 0)");
                    return 0;
                }
                // Reads only the first row's first column, the sole projected column, and returns
                // it without mapping.
                int i = cursor.getInt(0);
                this.logger.dd("result: " + i);
                return i;
            }
            this.logger.ww("cannot query");
            return 0;
        } catch (IllegalArgumentException e) {
            this.logger.e(e);
            return 0;
        } catch (IllegalStateException e2) {
            this.logger.e(e2);
            return 0;
        }
    }

    private final Integer getExifOrientationFromFile(String filePath) {
        int exifOrientation = 0;
        try {
            // A read failure returns null, so the query fallback is then used.
            try {
                exifOrientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            } catch (Exception e) {
                this.logger.e(e);
                return null;
            }
            int degree = exifOrientationToDegree(exifOrientation);
            this.logger.dd("from ExifInterface: EXIF_ORIENTATION[" + exifOrientation + "], orientation[" + degree + "]");
            return Integer.valueOf(degree);
        } catch (Exception e2) {
            this.logger.e(e2);
            return null;
        }
    }

    public final int getOrientation(Uri uri, Context context, String filePath) {
        this.logger.dd("start, uri[" + uri + "], context[" + (context == null ? "null" : "valid") + "], filePath[" + filePath + ']');
        // A successful EXIF read wins even when it maps to 0, so the query is then never made.
        if (filePath != null) {
            Integer exifOrientationFromFile = getExifOrientationFromFile(filePath);
            if (exifOrientationFromFile != null) {
                this.logger.dd("result from ExifInterface: " + exifOrientationFromFile);
                return exifOrientationFromFile.intValue();
            }
            this.logger.ww("fallback");
        }
        if (context == null) {
            this.logger.ww("cannot query (context is null)");
            return 0;
        }
        int orientationByQuery = getOrientationByQuery(uri, context);
        this.logger.dd("result from query: " + orientationByQuery);
        return orientationByQuery;
    }
}
