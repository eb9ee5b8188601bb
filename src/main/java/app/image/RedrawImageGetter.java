/*
 * EmojiImageGetter whose refresh asks a LinkHandler to redraw instead of resetting the TextView
 * text.
 */
package app.image;

import android.graphics.Bitmap;
import android.widget.TextView;

import jp.quasatro.util.MyLog;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkHandler;

public final class RedrawImageGetter extends EmojiImageGetter {
    public final String imageUrl;
    public final LinkHandler callback;

    public RedrawImageGetter(AppCompatActivity activity, TextView textView, String imageUrl, LinkHandler callback) {
        super(activity, textView);
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    @Override
    public final void refresh(Bitmap bitmap) {
        // A null bitmap does nothing. Otherwise the method logs imageUrl and calls onRedraw(null)
        // on the callback when one is set.
        if (bitmap != null) {
            MyLog.dd("再描画する[" + this.imageUrl + "]");
            LinkHandler linkHandler = this.callback;
            if (linkHandler != null) {
                linkHandler.onRedraw(null);
            }
        }
    }
}
