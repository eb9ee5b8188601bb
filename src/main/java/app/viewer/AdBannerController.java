/*
 * Manages a banner ad inside the activity's R.id.adarea view, and gates display on a hide period
 * stored as AdHideStartDate in the "TkViewer" preferences. initAd launches a lifecycle-scoped
 * start job only when showAd allows it. attachLayout creates the AdWrapper and loads the banner
 * once. restartAd and refreshAd launch a delayed job or a reload job, and restartAd also requires
 * markResumed to have run first. stopAd and pauseAd act on the wrapper only when one exists.
 * showAd, attachLayout and the job launchers read the activity field, so it must be set before any
 * of them run.
 */
package app.viewer;

import tkmv.R;

import ads.AdSettings;
import adwrapper.AdWrapper;
import adwrapper.AdWrapperState;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import com.amazon.device.ads.DTBAdRequest;
import com.socdm.adgeneration.ADG;
import java.lang.ref.WeakReference;
import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.MyLogger;

public final class AdBannerController implements AdController {

	public final MyLogger logger = new MyLogger(AdBannerController.class.getSimpleName());

	public AppCompatActivity activity;
	public String caller;

	/**
	 * Set by the first attachLayout call; while it is true, later calls only log and return.
	 */
	public boolean started;
	/**
	 * Set only by markResumed. restartAd does nothing while this is false, and logPauseState logs
	 * "not paused" in that state.
	 */
	public boolean resumed;
	public AdWrapper adWrapper;

	public static final void logPauseState(AdBannerController controller) {
		MyLogger logger = controller.logger;
		if (!controller.resumed) {
			logger.dd(controller.caller + ": not paused");
		} else {
			logger.dd(controller.caller + ":start");
		}
	}

	public final void initAd(AppCompatActivity activity) {
		logger.dd("[" + AdSettings.adType + "]");

		// 広告を表示できる場合のみ開始処理を非同期で行う
		if (showAd()) {
			// The start job receives only a weak reference to this controller, so the pending
			// coroutine does not hold it strongly. The activity itself is passed directly.
			WeakReference<AdController> weakThis = new WeakReference<>(this);

			BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
					(scope, continuation) -> new AdStartJob(weakThis, activity).run(continuation));
		}
	}

	public final void attachLayout(AppCompatActivity activity) {
		// Only the first call does anything; later calls only log. The first creates the wrapper
		// and loads the banner into the ad area.
		if (started) {
			logger.dd(caller + ":already started");
			return;
		}

		logger.dd(caller + ":start [" + AdSettings.adType + "]");

		started = true;

		// Reads the activity field, not the parameter. If the layout has no ad area, findViewById
		// yields null and loadAd receives null.
		RelativeLayout adArea = (RelativeLayout) this.activity.findViewById(R.id.adarea);
		// createWrapper throws for any ad type other than AdMob. Because started is already true
		// at that point, a later attachLayout call will not try again.
		createWrapper();
		adWrapper.loadAd(this.activity, adArea);
	}

	/**
	 * 広告表示を開始する。
	 * <p>
	 * 広告非表示期間中は広告エリアを隠して false を返す。
	 */
	public final boolean showAd() {
		RelativeLayout adArea = (RelativeLayout) activity.findViewById(R.id.adarea);

		// 広告非表示の開始から3日以内なら広告を消す
		final SharedPreferences context = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
		// Stored in milliseconds. With no stored value the default 0 places the hide start at the
		// epoch, so the check below lets ads show.
		long hideDate = context.getLong("AdHideStartDate", 0);
		long now = System.currentTimeMillis();
		int diffseconds = (int) ((now - hideDate) / 1000);
		MyLog.d(" ad hide elapsed sec:" + diffseconds);
		// 259200000 ms is 3 × 24 × 3600 × 1000, which is three days. Example: hidden at
		// 1,000,000,000,000, the ad area stays gone until now reaches 1,000,259,200,000.
		if (hideDate + 259200000L > now) { // 3日以内の場合
			MyLog.i("hide ad");
			if (adArea != null) {
				adArea.setVisibility(View.GONE);
			}
			return false;
		}

		logger.dd(caller + ":start [" + AdSettings.adType + "]");


		// Returns true even when the area is missing, so initAd still launches its start job.
		if (adArea == null) {
			logger.ee("adArea is null");
			return true;
		}

		// Before createWrapper has run, adWrapper is null. In that case showAd only reports
		// whether ads may show and loads nothing.
		if (adWrapper != null) {
			// 広告表示開始
			AdWrapper wrapper = adWrapper;
			if (wrapper != null) {
				AppCompatActivity activity = this.activity;
				wrapper.logger.dd("start");
				wrapper.loadAd(activity, adArea);
			}
		}

		return true;
	}

	public final void createWrapper() {
		logger.dd("create wrapper for [" + AdSettings.adType + "]");
		// Only AdMob builds a wrapper, and its state starts as Unknown.
		switch (AdSettings.adType) {
			case AdMob: {
				AdWrapper adWrapper = new AdWrapper(logger);
				adWrapper.state = AdWrapperState.Unknown;

				this.adWrapper = adWrapper;
				return;
			}
			default:
				throw new NoWhenBranchMatchedException();
		}
	}

	public final void stopAd() {
		logger.dd(caller + ":start");

		AdWrapper adWrapper = this.adWrapper;
		if (adWrapper != null) {
			adWrapper.logger.dd("");

			adWrapper.stopAd();
		}
	}

	/**
	 * 画面復帰フラグを立てる
	 */
	public final void markResumed() {
		logger.dd(caller + ":start");
		resumed = true;
	}

	/**
	 * 広告再読込要求
	 */
	public final void restartAd() {
		// 広告非表示の開始から3日以内なら何もしない
		final SharedPreferences context = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
		long hideDate = context.getLong("AdHideStartDate", 0);
		long now = System.currentTimeMillis();
		int diffseconds = (int) ((now - hideDate) / 1000);
		MyLog.d(" ad hide elapsed sec:" + diffseconds);
		if (hideDate + 259200000L > now) { // 3日以内の場合
			MyLog.i("hide ad");
			return;
		}

		// The hide-period check runs first; after it, the request is ignored until markResumed has
		// set resumed.
		if ((!resumed)) {
			// markResumed() 前はスキップ
			return;
		}

		// Unlike the start job, DelayedActionJob receives a strong reference to this controller.
		BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
				(scope, continuation) -> new DelayedActionJob(this).run(continuation));
	}

	/**
	 * 広告差し替え
	 */
	public final void refreshAd() {
		logger.dd("");

		// Launches the reload without the hide-period or resumed checks that restartAd applies.
		BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
				(scope, continuation) -> new AdLoadJob(this).run(continuation));
	}

	/**
	 * 広告の一時停止
	 */
	public final void pauseAd() {
		AdWrapper adWrapper = this.adWrapper;
		if (adWrapper != null) {
			MyLogger wrapperLogger = adWrapper.logger;
			// The ADG branch pauses the view and stops the wrapper. The DTB request branch below
			// is checked separately, so either, both or neither may run.
			if (adWrapper.adg != null) {
				wrapperLogger.dd("ADG: pause");
				ADG adg = adWrapper.adg;
				if (adg != null) {
					adg.pause();
				}
				adWrapper.stopAd();
			}
			if (adWrapper.adRequest != null) {
				wrapperLogger.dd("ADG: loader stop");
				DTBAdRequest adRequest = adWrapper.adRequest;
				if (adRequest != null) {
					adRequest.stop();
				}
				// Records on the wrapper that its DTB request was stopped.
				adWrapper.adRequestStopped = true;
			}
		}
	}

	public final void logStart() {
		logger.dd(caller + ":start");
	}
}
