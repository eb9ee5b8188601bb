package adwrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.ADGConsts;
import com.socdm.adgeneration.ADGListener;
import jp.quasatro.util.MyLogger;

/**
 * One banner: a TAM bid (DTBAdRequest) first, then the ADG view in the ad layout. While no banner
 * is received the layout stays hidden.
 */
public final class AdWrapper {

    public final MyLogger logger;
    public AdWrapperState state = AdWrapperState.Unknown;
    public ADG adg;
    public DTBAdRequest adRequest;
    public boolean adRequestStopped;
    public boolean reloadNeeded;

    public AdWrapper(MyLogger logger) {
        this.logger = logger;
    }

    /** Puts the ADG view into adArea (once) and loads a banner. */
    public void loadAd(AppCompatActivity activity, RelativeLayout adArea) {
        loadInto(activity, adArea);
    }

    /** Asks TAM for a bid, then starts ADG in layout whatever the bid's outcome. */
    public void loadInto(AppCompatActivity activity, RelativeLayout layout) {
        if (adg == null) {
            adg = new ADG(activity);
            adg.setAdListener(new ADGListener() {
                @Override
                public void onReceiveAd() {
                    logger.dd("ADG: received");
                    state = AdWrapperState.Loaded;
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
                    logger.dd("ADG: failed " + code);
                    state = AdWrapperState.Failed;
                    layout.setVisibility(View.GONE);
                }
            });
            layout.addView(adg, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        state = AdWrapperState.Loading;
        adRequest = new DTBAdRequest();
        adRequestStopped = false;
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError error) {
                logger.dd("TAM: " + error.getMessage());
                if (adRequestStopped) {
                    return;
                }
                startAdg();
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                logger.dd("TAM: bid received");
                if (adRequestStopped) {
                    return;
                }
                startAdg();
            }
        });
    }

    /** Requests the next banner from ADG. */
    public void startAdg() {
        if (adg != null) {
            adg.start();
        }
    }

    /** Stops ADG; the next refresh asks TAM again. */
    public void stopAd() {
        if (adg != null) {
            adg.stop();
        }
        adRequestStopped = true;
        state = AdWrapperState.Stopped;
        reloadNeeded = true;
    }
}
