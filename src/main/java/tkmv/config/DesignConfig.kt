/*
 * Provides a settings screen for display design, with a live preview of the result. The user picks
 * a theme style, text sizes for the list and the detail view, per-item custom colors stored in the
 * "TkViewer" shared preferences, and an optional list background image. onCreate builds the
 * spinners and buttons, fills prefEntries with pairs of display text and preference key, seeds
 * listData with sample rows, and launches DelayedConfigRefresh. reflectSettingsToView re-applies
 * the current settings to the sample list and the sample detail page. The background image waits
 * in pendingBackground until onWindowFocusChanged, because the list has no size before layout.
 */
package tkmv.config

import tkmv.R

import tkmv.model.ListItem
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ParseTarget
import tkmv.model.Theme

import app.base.BaseActivity
import app.ui.handlers.FeedAdapter

import service.DetailParserProviderImpl

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.activity.result.contract.ActivityResultContracts

import callback.MenuActionListener

import jp.quasatro.util.IOUtil
import jp.quasatro.util.ImageUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkConfig
import jp.quasatro.util.TkUtil
import jp.quasatro.util.TkUtilException
import jp.quasatro.util.TkWebViewUtil

import app.ui.SpinnerItemListener

import app.viewer.DialogClickListener
import app.viewer.MenuRegistry

import tkmv.core.ui.MyGestureOverlayView

import app.settings.DesignSpinnerListener
import app.settings.DelayedConfigRefresh
import app.settings.FontSizeSpinnerListener
import app.settings.DesignButtonClickListener
import app.settings.KeyValuePair
import app.settings.ScrollToTopTask

import app.activity.AppSettings
import app.activity.TextZoomSettings

import app.connection.UrlUtil

import web.ConfigWebViewClient

import java.io.IOException
import java.nio.charset.Charset

import kotlinx.coroutines.launch

/**
 * Spinner labels and preference keys are linked only by matching substrings against prefEntries,
 * so a label with the " (*)" suffix still finds its key and its color.
 */
class DesignConfig : BaseActivity() {

	/**
	 * Created on the first reflectSettingsToView call; that call and each later one builds a new
	 * detail parser from this provider.
	 */
	val viewConverterProvider by lazy { DetailParserProviderImpl() }

	// 画像を反映するタイミング
	var pendingBackground = false

	// キー選択スピナーの初期化が済んだら true になる
	var spinnerReady = false

	@JvmField
	var dialog: AlertDialog? = null

	// 初回の reflectSettingsToView() かどうか
	var firstLoad = true

	// サンプルリストのデータ
	val listData = ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "")

	// ********************************************************************************
	// 設定ファイルの設定名＆表示名セット
	// ********************************************************************************
	val prefEntries = mutableListOf<KeyValuePair>()

	// ********************************************************************************
	// 画像ファイル選択結果
	// ********************************************************************************
	val imagePicker = registerForActivityResult(
		ActivityResultContracts.StartActivityForResult(), MenuActionListener(25, this)
	)

	/**
	 * Rebuilds both previews from the current settings: it refreshes text sizes, shows the
	 * selected item's color, replaces the list adapter, updates the background, and re-renders the
	 * sample detail HTML.
	 */
	fun reflectSettingsToView() {

		// Start time for the elapsed-millisecond figures written by the dWithElapsedTime log calls
		// below.
		val start = System.currentTimeMillis()
		MyLog.d("doReflectSettingsToView start --------------------")

		// テキストサイズの再適用（リストのフォントサイズ）
		val prevTextSizeLarge = TextZoomSettings.textSizeLarge
		// Runs before the FeedAdapter is recreated below, so the new adapter binds its rows after
		// the text sizes are updated.
		TextZoomSettings.applyTextSettings(AppSettings.fontSize, AppSettings.fontSizeWebview)

		// 現在選択中のアイテムの色表示
		val spinnerKey = findViewById<Spinner>(R.id.designConfig_SpinnerKey)
		// The cast needs the key spinner to already hold entries; onCreate fills it with
		// populatePrefSpinner and selects index 0.
		val selectedItem = spinnerKey.selectedItem as String
		// The label may end in " (*)", for example "リスト:本文 (*)"; both lookups use contains, so
		// they still match "リスト:本文".
		val selectedColor = labelToColor(selectedItem)
		val selectedPrefKey = findPreferenceKey(selectedItem)
		// A null result means the user never saved a value for this key, so the color shown comes
		// from the theme default.
		val selectedPrefColor = MyContext.getContext().getSharedPreferences("TkViewer", Context.MODE_PRIVATE).getString(selectedPrefKey, null)
		val isDefaultValue = selectedPrefColor == null

		val selectedItemColor = findViewById<TextView>(R.id.designConfig_SelectedItemColor)

		// Example: an unsaved title color shows as "#rrggbb(初期値)"; a saved one shows the hex value
		// alone.
		selectedItemColor.text = selectedColor + (if (isDefaultValue) "(初期値)" else "")

		// リストの表示
		val listView = findViewById<RecyclerView>(R.id.designConfig_ListView)
		// The sample rows of the main list, in the list's own adapter.
		listView.adapter = FeedAdapter(null, this, listData.items, null, null, null)

		MyLog.dWithElapsedTime(" [{elapsed}ms] list initialized", start)

		// リスト背景画像設定
		updateListBackground()

		// 詳細のサンプルページの読み込み
		var sampleHtml = ""
		// If the asset can't be opened or read, the error is logged and sampleHtml stays empty, so
		// the converter below gets an empty string.
		try {
			val assetManager = resources.assets
			val ins = assetManager.open("detail_config_sample_html/view_bbs.pl")
			ins.use {
				// The buffer is sized from available() and filled by one read, then decoded as
				// EUC-JP into a String.
				val length = ins.available()
				val buffer = ByteArray(length)
				ins.read(buffer)
				val encoding = "EUC_JP"
				sampleHtml = String(buffer, Charset.forName(encoding))
			}
		} catch (e: IOException) {
			MyLog.e(e)
		}

		MyLog.dWithElapsedTime(" [{elapsed}ms] view_bbs.pl sample loaded, size[" + sampleHtml.length + "]", start)

		// 詳細表示用のコンバータで HTML に変換する
		val specialViewConverter = viewConverterProvider.createParser(
			this,
			ParseTarget.ForDetailView,
			"https://mixi.jp/view_bbs.pl?id=61627847&comment_count=499&comm_id=5271196"
		)
		// The converter gets the raw sample page and produces the HTML that the preview WebView
		// displays.
		val viewHtml = specialViewConverter.convertResponseHtmlToViewHtml(sampleHtml)
		MyLog.dWithElapsedTime(" [{elapsed}ms] parsed, size[" + viewHtml.length + "]", start)
		// Only in debug mode or on an emulator, the converted HTML is also written to the app
		// files directory for inspection.
		if (TkConfig.debugMode || TkUtil.isEmulator()) {
			IOUtil.dumpFileToInternalStorageAppFilesDirectory("10_sample.html", viewHtml)
		}

		val webView = findViewById<WebView>(R.id.designConfig_InnerWebView)
		// The HTML is passed as a String, so it is handed over as UTF-8 whatever encoding the
		// asset had.
		webView.loadDataWithBaseURL("", viewHtml, "text/html", "UTF-8", null)

		MyLog.dWithElapsedTime(" [{elapsed}ms] web view loaded", start)

		// Only the first call schedules the scroll to the top; later refreshes leave the preview's
		// scroll position alone.
		if (firstLoad) {
			firstLoad = false

			lifecycleScope.launch {
				ScrollToTopTask(this@DesignConfig).execute()
			}
		}

		MyLog.dWithElapsedTime("doReflectSettingsToView end --------------------[{elapsed}ms]", start)
	}

	// リストの背景画像をリストのサイズに合わせて設定する
	fun updateListBackground() {
		// The image is scaled to the list's measured size. While width or height is still 0,
		// nothing changes, and any existing background stays.
		val listView = findViewById<RecyclerView>(R.id.designConfig_ListView)

		val path = AppSettings.bgImagePath
		if (path != null) {
			val targetWidth = listView.width
			val targetHeight = listView.height
			if (targetWidth > 0 && targetHeight > 0) {
				try {
					// A null bitmap leaves the current background in place; only a TkUtilException
					// clears it.
					val bmp = ImageUtil.INSTANCE.loadResizedImage_SizePrior(path, targetWidth, targetHeight)
					if (bmp != null) {
						@Suppress("DEPRECATION")
						listView.setBackgroundDrawable(BitmapDrawable(resources, bmp))
					}
				} catch (e: TkUtilException) {
					listView.setBackgroundResource(0)
				}

			}
		} else {
			listView.setBackgroundResource(0)
		}

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		val start = System.currentTimeMillis()
		MyLog.d("DesignConfig.onCreate start --------------------")

		// setTheme runs before super.onCreate and setContentView so the chosen theme applies to
		// the inflated layout.
		setTheme(Theme.getThemeResId())
		super.onCreate(savedInstanceState)

		// Keeps the soft keyboard hidden when the screen opens.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

		setContentView(R.layout.activity_design_config)

		// ********************************************************************************
		// スタイル選択
		// ********************************************************************************
		run {
			val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

			val themeColorNames = AppSettings.colorNames
			// Only the first five color names are used, one per spinner position mapped in the
			// when block below.
			for (i in 0 until 5) {
				adapter.add(themeColorNames[i] as String)
			}

			val spinner = findViewById<Spinner>(R.id.designConfig_SelectTheme)
			spinner.adapter = adapter

			// Maps the stored style to a spinner index: Theme_Light to 0, Theme_Black to 1, 1 to
			// 2, 2 to 3, 3 to 4. Any other value leaves the adapter's default selection.
			when (AppSettings.getThemeStyle()) {
				1 -> spinner.setSelection(2)
				2 -> spinner.setSelection(3)
				3 -> spinner.setSelection(4)
				android.R.style.Theme_Black -> spinner.setSelection(1)
				android.R.style.Theme_Light -> spinner.setSelection(0)
				else -> {
				}
			}

			// The listener is attached after the initial setSelection above.
			spinner.onItemSelectedListener = DesignSpinnerListener(this, this)

			// テーマのリセットボタン
			val resetButton = findViewById<Button>(R.id.designConfig_Button_ResetTheme)
			resetButton.setOnClickListener(DesignButtonClickListener(this, 2))

			// 設定ファイルのオールリセットボタン
			val resetAllButton = findViewById<Button>(R.id.designConfig_Button_ResetAll)
			resetAllButton.setOnClickListener(DesignButtonClickListener(this, 5))
		}

		// ********************************************************************************
		// 文字サイズ
		// ********************************************************************************
		run {
			// spinner の中身
			val spinnerTextSizeForList = findViewById<Spinner>(R.id.designConfig_SpinnerTextSizeForList)
			val pl = FontSizeSpinnerListener(this, spinnerTextSizeForList, 0)
			spinnerTextSizeForList.onItemSelectedListener = pl
			// Selects the entry equal to the current list font size, using the same scale as the
			// detail zoom spinner.
			populateZoomSpinner(spinnerTextSizeForList, AppSettings.fontSize)

			// webview の拡大率
			val spinnerTextZoomForDetailList = findViewById<Spinner>(R.id.designConfig_SpinnerTextSizeForDetailView)
			val pd = FontSizeSpinnerListener(this, spinnerTextZoomForDetailList, 1)
			spinnerTextZoomForDetailList.onItemSelectedListener = pd
			val zoom = AppSettings.fontSizeWebview
			populateZoomSpinner(spinnerTextZoomForDetailList, zoom)
		}

		// ********************************************************************************
		// カスタム色
		// ********************************************************************************
		// 設定ファイル項目名セット
		prefEntries.clear()
		// The order here sets the key spinner's order. findPreferenceKey returns the first entry
		// whose text the label contains, so each text must not be a substring of another label.
		run {
			var pair = KeyValuePair()
			pair.text = "グラデーション開始"
			pair.label = "mainViewListBgResouceForCategory1"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "グラデーション終了"
			pair.label = "mainViewListBgResouceForCategory2"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "リスト:タイトル"
			pair.label = "titleTextColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "リスト:日付/既読等"
			pair.label = "dateTextColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "リスト:本文"
			pair.label = "bodyTextColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "リスト:強調文字色"
			pair.label = "emphasisTextColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "リスト:背景色"
			pair.label = "mainViewListBgColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "リスト:選択時の背景"
			pair.label = "mainViewListBgColorForSelection"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "リスト:区切り線"
			pair.label = "listDividerColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "詳細:文字色"
			pair.label = "cssBaseColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "詳細:背景色1"
			pair.label = "cssBgColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "詳細:背景色2"
			pair.label = "cssClearBgColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "詳細:強調文字色"
			pair.label = "cssEmColor"
			prefEntries.add(pair)

			pair = KeyValuePair()
			pair.text = "詳細:リンク文字色"
			pair.label = "cssAnchorColor"
			prefEntries.add(pair)
		}

		val spinner = findViewById<Spinner>(R.id.designConfig_SpinnerKey)
		// The spinner is filled before spinnerReady is set and before its listener is attached.
		populatePrefSpinner(spinner)
		// Becomes true only once the key spinner holds its entries.
		spinnerReady = true
		spinner.setSelection(0)
		spinner.onItemSelectedListener = SpinnerItemListener(3, this)

		// "初期値に戻す"
		val btnInitColor = findViewById<Button>(R.id.designConfig_BtnResetSelectedItem)
		btnInitColor.setOnClickListener(DesignButtonClickListener(this, 4))

		// 選択時項目の色ラベル
		val selectedColor = findViewById<TextView>(R.id.designConfig_SelectedItemColor)
		// The color label itself is clickable, in addition to the buttons.
		selectedColor.setOnClickListener(DesignButtonClickListener(this, 3))

		// 「背景イメージの編集」「設定済みの解除」ボタン
		val buttonImageFile = findViewById<Button>(R.id.designConfig_ButtonImageFile)
		buttonImageFile.setOnClickListener(DesignButtonClickListener(this, 0))
		val buttonClearImage = findViewById<Button>(R.id.designConfig_ButtonClearImage)
		buttonClearImage.setOnClickListener(DesignButtonClickListener(this, 1))

		// ********************************************************************************
		// サンプルリスト
		// ********************************************************************************
		// リストの背景・境界線のテスト
		val listView = findViewById<RecyclerView>(R.id.designConfig_ListView)

		// 背景画像を設定している場合は、初回は更新をスキップ（リスト項目が無いため矩形が0になってしまう）
		val path = AppSettings.bgImagePath
		// With an image set, the background waits for onWindowFocusChanged, and the fading edge is
		// turned off over the image.
		if (path != null) {
			pendingBackground = true

			@Suppress("DEPRECATION")
			listView.isVerticalFadingEdgeEnabled = false
		} else {
			listView.setBackgroundResource(0)

			// スクロールバーのフェードを有効にする
			@Suppress("DEPRECATION")
			listView.isVerticalFadingEdgeEnabled = true
		}

		// The list preview uses a vertical LinearLayoutManager; reflectSettingsToView later hands
		// the same listData.items to a new FeedAdapter.
		listView.layoutManager = LinearLayoutManager(this)
		listView.adapter = FeedAdapter(null, this, listData.items, null, null, null)

		val dummyItems = listData.items

		dummyItems.add(UrlUtil.createLinkEntry("以下はサンプルです。", "https://mixi.jp/", 12))

		dummyItems.add(MenuRegistry.separatorElement)

		dummyItems.add(UrlUtil.createCommunityEntry(
			"コミュニティXYZ",
			"https://mixi.jp/view_community.pl?id=5003071",
			"ハンターさんへの質問トピック",
			"05月08日 23:26"
		))

		// This row matches the one before it except that isHidden is true, so the preview contains
		// both states.
		dummyItems.add(
			UrlUtil.createCommunityEntry(
				"コミュニティXYZ",
				"https://mixi.jp/view_community.pl?id=5003071",
				"新宿駅の掲示板前で待ち合わせるオフ",
				"05月08日 23:10"
			).also {
				it.isHidden = true
			}
		)

		run {
			// The range 0..2 is inclusive, which adds three near-blank filler rows below the
			// samples.
			for (i in 0..2) {
				dummyItems.add(ListItem(
					ElementKind.BASIC_ELEMENT,
					ElementGroup.Other,
					" ",
					"",
					"",
					" "
				))
			}
		}

		// 詳細サンプル
		val webView = findViewById<WebView>(R.id.designConfig_InnerWebView)
		// Turns on the WebView's built-in zoom controls, so the user can zoom the sample detail
		// page.
		webView.settings.builtInZoomControls = true
		webView.webViewClient = ConfigWebViewClient(this, this)

		val gestureView = findViewById<MyGestureOverlayView>(R.id.designConfig_GestureOverlayView)
		// Gestures on the overlay view are turned off for this screen.
		@Suppress("DEPRECATION")
		gestureView.isEnabled = false
		// Runs in lifecycleScope, so the refresh coroutine is cancelled if the activity is
		// destroyed.
		lifecycleScope.launch {
			DelayedConfigRefresh(this@DesignConfig).execute()
		}

		MyLog.dWithElapsedTime("DesignConfig.onCreate end -------------------- [{elapsed}ms]", start)
	}

	// ********************************************************************************
	// Menu
	// ********************************************************************************
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Item id 21 is the one onOptionsItemSelected checks for.
		menu.add(0, 21, 0, "カスタマイズのリセット").setIcon(android.R.drawable.ic_menu_revert)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		// The reset only goes ahead through the dialog's OK button; "キャンセル" just closes the
		// dialog.
		if (item.itemId == 21) {
			AlertDialog.Builder(this)
				.setTitle("確認")
				.setMessage("カスタマイズ内容を全て初期値に戻します。よろしいですか？")
				.setPositiveButton("OK", DialogClickListener(4, this))
				.setNeutralButton("キャンセル", null)
				.show()
		}

		// Returns true for every item, so the superclass handler never runs for this menu.
		return true
	}

	/**
	 * On the first focus gain, the list has been laid out, so the deferred background can be
	 * sized.
	 */
	override fun onWindowFocusChanged(hasFocus: Boolean) {

		MyLog.d("DesignConfig.onWindowFocusChanged(hasFocus=" + (if (hasFocus) "true" else "false") + ")")

		if (hasFocus) {
			if (pendingBackground) {
				// The flag is cleared before the call, so if the list is still unmeasured the
				// image is not retried on a later focus change.
				pendingBackground = false
				updateListBackground()
			}

		}

		val webView = findViewById<WebView>(R.id.designConfig_InnerWebView)
		// The preview WebView's pause or resume state follows window focus, whether focus is
		// gained or lost.
		TkWebViewUtil.updateWebViewResumeState(webView, hasFocus)

		super.onWindowFocusChanged(hasFocus)
	}

	companion object {
		const val INITIAL_INDEX = 0

		@JvmStatic
		fun toHexColor(col: Int): String {
			return String.format(
				"#%02x%02x%02x",
				(0x00FF0000 and col) shr 16,
				(0x0000FF00 and col) shr 8,
				(0x000000FF and col)
			)
		}

		@JvmStatic
		fun labelToColor(label: String): String {

			if (label.contains("グラデーション開始")) {
				return toHexColor(Theme.categoryBgResource1)
			}
			if (label.contains("グラデーション終了")) {
				return toHexColor(Theme.categoryBgResource2)
			}
			if (label.contains("リスト:タイトル")) {
				return toHexColor(Theme.titleTextColor)
			}
			if (label.contains("リスト:日付/既読等")) {
				return toHexColor(Theme.dateTextColor)
			}
			if (label.contains("リスト:本文")) {
				return toHexColor(Theme.bodyTextColorValue)
			}
			if (label.contains("リスト:強調文字色")) {
				return toHexColor(Theme.emphasisTextColor)
			}
			if (label.contains("リスト:背景色")) {
				return toHexColor(Theme.mainViewListBgColor)
			}
			if (label.contains("リスト:選択時の背景")) {
				return toHexColor(Theme.mainViewListBgColorForSelection)
			}
			if (label.contains("リスト:区切り線")) {
				return toHexColor(Theme.listDividerColor)
			}
			if (label.contains("詳細:文字色")) {
				return Theme.cssBaseColor
			}
			if (label.contains("詳細:背景色1")) {
				return Theme.cssBgColor
			}
			if (label.contains("詳細:背景色2")) {
				return Theme.cssClearBgColor
			}
			if (label.contains("詳細:強調文字色")) {
				return Theme.cssEmColor
			}
			return if (label.contains("詳細:リンク文字色")) Theme.cssAnchorColor else "#000000"

		}
	}

	/**
	 * Returns the key of the first entry whose text is contained in propertyName. If none matches,
	 * it logs an error and returns "dummyPreference". The !! calls require every entry to have
	 * text and label, as all entries set in onCreate do.
	 */
	fun findPreferenceKey(propertyName: String): String {
		for (entry in prefEntries) {
			if (propertyName.contains(entry.text!!, false)) {
				return entry.label!!
			}
		}
		MyLog.e("key not found...")
		return "dummyPreference"
	}


	/**
	 * Rebuilds the key spinner and marks with " (*)" each entry that has a saved value, so the
	 * marks update after a color is saved or reset.
	 */
	fun populatePrefSpinner(spinner: Spinner) {
		// 位置を保存して android.R.layout.simple_spinner_item を再セット
		val position = spinner.selectedItemPosition
		val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

		adapter.clear()

		val pref = MyContext.getContext().getSharedPreferences("TkViewer", Context.MODE_PRIVATE)

		for (item in prefEntries) {
			val value = pref.getString(item.label, null)
			if (value == null) {
				adapter.add(item.text)
			} else {
				adapter.add(item.text + " (*)")
			}
		}

		spinner.adapter = adapter

		// Before any adapter is set, selectedItemPosition is -1, so the first call keeps the
		// spinner's default selection.
		if (position != -1) {
			spinner.setSelection(position)

			// 選択位置を再セットした後に notifyDataSetChanged() を再実行する
			adapter.notifyDataSetChanged()
		}

	}

	/**
	 * Lists 200% down to 40% in steps of 5, which gives 33 entries. The selected index is (200 -
	 * current) / 5; for example, 100 gives index 20. A value off this grid or out of range leaves
	 * index 0, which is 200%.
	 */
	fun populateZoomSpinner(spinner: Spinner, current: Int) {

		// ラベルデータ設定
		val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		var pos = 0
		var cnt = 0
		var label = 200
		while (label >= 40) {
			adapter.add("$label%")
			if (label == current) {
				pos = cnt
			}
			label -= 5
			++cnt
		}
		spinner.adapter = adapter
		spinner.setSelection(pos)
	}
}
