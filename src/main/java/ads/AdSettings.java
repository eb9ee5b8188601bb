package ads;

import android.content.Context;

/**
 * The app's ad configuration: which kind of banner the ad controllers show.
 */
public final class AdSettings {

    /** The banner kinds the controllers know (AdBannerController.createWrapper). */
    public enum AdType {
        AdMob
    }

    public static AdType adType = AdType.AdMob;

    /** The banner kind for this device; AdMob is the only one. */
    public static AdType detectAdType(Context context, boolean debug) {
        return AdType.AdMob;
    }

    private AdSettings() {
    }
}
