/*
 * Checks how MyImageView fits a picture. A 200×100 bitmap in a view laid out at 1000×500 is fitted
 * by fitAndCentering, and after rotateRight it is fitted again for the turned image. The shown
 * size is measured by mapping the drawable's intrinsic rectangle through getImageMatrix.
 */
package jp.quasatro.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The image viewer's view fits the picture to the screen and refits it after a rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyImageViewTest {

    @Test
    public void rotatedImageIsRefittedAndCentred() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyImageView view = new MyImageView(activity, null);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // layout gives the view its size without a window, and the fit reads that size.
        view.layout(0, 0, 1000, 500);
        RectF image = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());

        view.fitAndCentering();
        RectF shown = new RectF(image);
        view.getImageMatrix().mapRect(shown);
        // A scale of 4.95 maps 200×100 to 990×495, leaving a small margin inside 1000×500; the
        // tolerance is 2 px.
        assertEquals(990f, shown.width(), 2f);
        assertEquals(495f, shown.height(), 2f);

        view.rotateRight();
        view.fitAndCentering();
        shown = new RectF(image);
        view.getImageMatrix().mapRect(shown);
        // Turned on its side, the 2:1 picture is limited by the view height and stays centred.
        assertEquals(247.5f, shown.width(), 2f);
        // Turned, the image is 100×200, and a scale of 2.475 gives 247.5×495.
        assertEquals(495f, shown.height(), 2f);
        // The centre (500, 250) is the centre of the view.
        assertEquals(500f, shown.centerX(), 2f);
        assertEquals(250f, shown.centerY(), 2f);
    }
}
