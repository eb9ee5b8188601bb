/*
 * Checks that AndroidHelper.setTextWithImageTags turns a tag such as [m:1001] after plain text
 * into an ImageSpan. Because the emoji is bundled, its drawable is already sized when the call
 * returns. The width is 70% of the large text size, converted from dip to pixels.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.activity.TextZoomSettings;
import app.loader.AndroidHelper;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.TkUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Emoji tags in list text become images (the bundled ones synchronously, 70% of the text width). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiTextTest {

    @Test
    public void bundledEmojiTagIsDrawnAsSizedImage() {
        // The helper reads resources through MyContext, so it must hold the application first.
        MyContext.setContext(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView textView = new TextView(activity);

        AndroidHelper.setTextWithImageTags(activity, textView, "いいね[m:1001]", null);

        Spanned text = (Spanned) textView.getText();
        // The leading text stays as written; the tag after it carries the span.
        assertEquals("いいね", text.toString().substring(0, 3));
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        Rect bounds = spans[0].getDrawable().getBounds();
        // Integer arithmetic: textSizeLarge is cast to int, times 7, divided by 10, e.g. 20 gives
        // 140 / 10 = 14 dip before dipToPixel converts it.
        int expectedWidth = TkUtil.INSTANCE.dipToPixel(activity, (int) TextZoomSettings.textSizeLarge * 7 / 10);
        assertEquals(expectedWidth, bounds.width());
        // Only the width follows the 70% rule; the height just has to be positive.
        assertTrue(bounds.height() > 0);
    }
}
