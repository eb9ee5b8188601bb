/*
 * An empty BitmapDrawable whose draw delegates to the drawable field once a listener sets it;
 * until then it draws nothing.
 */
package app.image;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

// 画像を保持するDrawable
public final class ImageDrawable extends BitmapDrawable {
    public Drawable drawable;

    @Override
    public final void draw(Canvas canvas) {
        Drawable d = this.drawable;
        if (d != null) {
            d.draw(canvas);
        }
    }
}
