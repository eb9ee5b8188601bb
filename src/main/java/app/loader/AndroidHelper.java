package app.loader;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.image.EmojiImageGetter;
import app.image.RedrawImageGetter;
import app.links.LinkHandler;
import tkmv.model.ListItem;

/**
 * File and view helpers of the app.
 */
public final class AndroidHelper {
    private AndroidHelper() {
    }

    /**
     * Deletes the files in dir (and, when recursive, in its sub-directories) and returns how many
     * were deleted, or -1 when dir cannot be listed.
     */
    public static int deleteFiles(File dir, boolean recursive) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return -1;
        }
        int count = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    int n = deleteFiles(file, true);
                    if (n > 0) count += n;
                }
            } else if (file.delete()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets text whose emoji tags ([m:NNN]) are drawn as images (EmojiImageGetter). With a link
     * handler, an image that arrives later asks it to redraw instead of resetting the text.
     */
    public static void setTextWithImageTags(AppCompatActivity activity, TextView textView, String text, LinkHandler linkHandler) {
        EmojiImageGetter getter = linkHandler != null
                ? new RedrawImageGetter(activity, textView, text, linkHandler)
                : new EmojiImageGetter(activity, textView) {
                };
        setTextWithImages(textView, text, getter);
    }

    /** Sets HTML text; its images, and the [m:NNN] emoji tags, come from the getter. */
    public static void setTextWithImages(TextView textView, String text, Html.ImageGetter getter) {
        String html = text == null ? "" : text.replaceAll("\\[m:([0-9]+)\\]", "<img src=\"m:$1\">");
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, getter, null));
    }

    /**
     * Fits the image view's height to the bitmap's aspect ratio at the width it was given; without
     * a bitmap (not loaded yet) the view keeps its size.
     */
    public static void adjustImageSize(ImageView imageView, Bitmap bitmap, AppCompatActivity activity, ListItem item) {
        if (bitmap == null || bitmap.getWidth() <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp != null && lp.width > 0) {
            lp.height = lp.width * bitmap.getHeight() / bitmap.getWidth();
            imageView.setLayoutParams(lp);
        }
    }
}
