/*
 * Tests the ad banner controller on a bare activity whose only content is a RelativeLayout
 * carrying the ad area's id, under a plain Application. Each test calls initAd, advances the main
 * looper three seconds, then inspects the area and the controller's wrapper. With an ad-hide start
 * date in the TkViewer preferences, no banner view is added, no wrapper is made and the area is
 * gone. Without one, a single banner view is added, its wrapper ends in the Failed state, and the
 * area is hidden.
 */
package app.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import adwrapper.AdWrapperState;
import java.time.Duration;
import jp.quasatro.util.MyContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import tkmv.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBannerControllerTest {
    private AppCompatActivity activity;
    private RelativeLayout adArea;
    private AdBannerController controller;

    @Before
    public void setUp() {
        // MyContext is given the application first, because the hide test writes its preference
        // through MyContext's context.
        MyContext.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        adArea = new RelativeLayout(activity);
        adArea.setId(R.id.adarea);
        activity.setContentView(adArea);
        controller = new AdBannerController();
        // The activity and caller fields are set directly on the controller instead of through a
        // hosting screen.
        controller.activity = activity;
        controller.caller = "test";
    }

    @Test
    public void adHideSettingHidesTheAreaAndLoadsNoBanner() {
        MyContext.getContext().getSharedPreferences("TkViewer", 0).edit()
                .putLong("AdHideStartDate", System.currentTimeMillis()).commit();
        controller.initAd(activity);
        // Advances the looper clock three seconds, so tasks posted with a delay up to that long
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, adArea.getVisibility());
        assertEquals(0, adArea.getChildCount());
        assertNull(controller.adWrapper);
    }

    @Test
    public void bannerWithNoAdIsAddedThenItsAreaHidden() {
        controller.initAd(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, adArea.getChildCount());
        assertEquals(AdWrapperState.Failed, controller.adWrapper.state);
        assertEquals(View.GONE, adArea.getVisibility());
    }
}
