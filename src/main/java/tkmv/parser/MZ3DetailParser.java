/*
 * Turns a fetched mixi page or API response into a standalone HTML document for an in-app detail
 * view. convertResponseHtmlToViewHtml writes a shared head (CSS, scripts, and colors taken from
 * the option Article). It then lets parse pick a page-specific builder by matching the location
 * URL against fixed patterns, and closes the document with the footer. The page builders cut known
 * fragments out of the source by regex or Jsoup and rewrite links and buttons into calls on the
 * page's JavaScript. Several failures are logged, turned into a short error text or partial
 * output, and recorded in parseError. Companion.createInstance picks the community or voice parser
 * for matching URLs, and this class for all others.
 */
package tkmv.parser;

import tkmv.R;

import java.util.regex.Pattern;

import response.ResponseParser;

import util.HtmlBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;

import tkmv.model.Article;
import tkmv.model.ParseTarget;

import android.content.Context;

import java.util.regex.Matcher;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import emoji.BodyTextConverter;


/**
 * MZ3 詳細HTML解析クラス。
 * 
 */
public class MZ3DetailParser implements ResponseParser {
	
	/**
	 * Static factory holder, created through the marker constructor with null.
	 */
	public static final Companion Companion = new Companion(null);
	private final Context context;
	private final ParseTarget mParseTarget;
	/**
	 * Supplies the style values for every page: name, url, iconUrl, rating, date and memo are all
	 * read as CSS values or switches below.
	 */
	private final Article option;
	/**
	 * URL the response came from; it drives dispatch in parse and may be null, which parse reports
	 * as an error.
	 */
	private final String mLocation;
	
	/** 解析エラーが発生したかどうか */
	private boolean parseError;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 * @param parseTarget 解析対象
	 * @param option 実行中の詳細実行オプション
	 * @param location 参照先URL
	 */
	public MZ3DetailParser(Context context, ParseTarget parseTarget, Article option, String location) {
		this.context = context;
		mParseTarget = parseTarget;
		this.option = option;
		mLocation = location;
	}

	/**
	 * Builds the album list view used for both photo home/list_album and new_album URLs. It joins
	 * up to four fragments cut from the page inside one bodyMainAreaMain div: album list, simple
	 * upload, other photos, and for new_album the friends' newest photos. Add links are rewritten
	 * into tkmv JavaScript calls.
	 */
	private final String parseListHomeAlbum(String inputText, String location) {
		StringBuilder sb = new StringBuilder();
		loadRawResourceCss(sb, R.raw.list_home_album, null);
		
		sb.append("<style type=\"text/css\">\n");
		sb.append(".contents, .newPhotoList01 {\n");
		// option.name colors the contents boxes and option.url the links, so the list follows the
		// same color settings as the common header.
		sb.append("color: " + option.name + "; ");
		sb.append("border: 1px solid #FFC356;");
		sb.append("padding: .2em; ");
		sb.append("margin: 0 0 0.5em 0.3em");
		sb.append("}\n");
		sb.append("div a { color: " + option.url + " }\n");
		sb.append("</style>\n");

		// The base element makes relative hrefs inside the copied fragments resolve against the
		// page's own URL.
		sb.append("<base href=\"" + location + "\" />");
		
		sb.append("<div id=\"bodyMainAreaMain\">");
		
		// アルバムリスト部分を抽出
		String tempText = StringUtil.extractMatchString("(<div class=\"bodyMainAreaMainSection01 albumList01\">.*?<!--/bodyMainAreaMainSection01--></div>)", inputText);
		
		// アルバム名編集（「新しいアルバムを作る」ボタン挿入）
		Pattern pattern = Pattern.compile("(<div class=\"contents\">)");
		// Adds a "create new album" button right after every contents div opening tag; $1 re-emits
		// the matched tag so it is kept.
		Matcher matcher = pattern.matcher(tempText);
		tempText = matcher.replaceAll("$1\n<p class=\"addAlbum\"><a class=\"btnLink\" href=\"javascript:void(0);\" onclick=\"tkmv.addAlbum();\"><span class=\"btn\">新しいアルバムを作る</span></a></p>");
		
		// アルバムリスト編集（「フォトを追加する」ボタン挿入）
		pattern = Pattern.compile("(<p class=\"photoName\"><a href=\".*?(album_id=.*?)\">(.*?)</a>)");
		// Group 2 runs from album_id= to the closing quote, so
		// href="view_album.pl?album_id=12&owner_id=3" gives "album_id=12&owner_id=3". Group 3 is
		// the link text, passed as the album name argument.
		matcher = pattern.matcher(tempText);
		StringBuffer albumBuf = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement keeps any $ or backslash in album names literal. The name goes
			// through toJsStringArg because it lands inside a single-quoted JS string within a
			// double-quoted onclick attribute.
			matcher.appendReplacement(albumBuf, Matcher.quoteReplacement(matcher.group(1) + "\n<p class=\"addPhoto\"><a class=\"btnLink\" href=\"javascript:void(0);\" onclick=\"tkmv.addPhoto('" + matcher.group(2) + "', '" + toJsStringArg(matcher.group(3)) + "');\"><span class=\"btn\">フォトを追加する</span></a></p>"));
		}
		// appendTail copies the text after the last match; without it everything after the final
		// album would be dropped.
		matcher.appendTail(albumBuf);
		tempText = albumBuf.toString();
		
		sb.append(tempText);
		
		// シンプルなアップロード
		tempText = StringUtil.extractMatchString("(<div class=\"bodyMainAreaMainSection01 simpleUploadPhotoList01\">.*?<!--/bodyMainAreaMainSection01--></div>)", inputText);
		
		// script呼び出しに変更（href置換）
		pattern = Pattern.compile("href=\"add_photo.pl\"");
		matcher = pattern.matcher(tempText);
		// Points the simple upload link at the tkmv.addSimplePhoto script call instead of
		// add_photo.pl.
		tempText = matcher.replaceAll("href=\"javascript:void(0);\" onclick=\"tkmv.addSimplePhoto();\"");
		
		sb.append(tempText);

		// その他のフォトリスト
		tempText = StringUtil.extractMatchString("(<div class=\"bodyMainAreaMainSection01 otherPhotoList01\">.*?<!--/bodyMainAreaMainSection01--></div>)", inputText);
		sb.append(tempText);

		// new_album の場合は最新フォトを追加
		pattern = Pattern.compile("https?://mixi\\.jp/new_album\\.pl.*");
		// matches() requires the whole location to be a new_album URL, so photo home and
		// list_album pages never get the newest-photo block.
		matcher = pattern.matcher(location);
		if (matcher.matches()) {
            String exception = StringUtil.extractMatchString("(<div class=\"newFriendPhoto\">.*?</div><!--/newFriendPhoto-->)", inputText);
            // When the friends' photo block is absent, a fixed "no newest photos" message is shown
            // in its place.
            if (exception.length() == 0) {
                exception = "<div>マイミクの最新フォトがありません。</div>";
            }
            sb.append(exception);
		}

		// Closes the bodyMainAreaMain div opened before the fragments.
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Prepares scraped text for use as a JS string argument inside an HTML attribute. It decodes
	 * entities, escapes the result with MZ3ParserUtil.escapeJsString, then re-encodes &, ", < and
	 * > for the attribute. The & replacement runs first so the & of the &quot;, &lt; and &gt;
	 * added next is not encoded twice. For example, Tom &amp; Jerry decodes to Tom & Jerry and, if
	 * escapeJsString leaves & alone, is written back as Tom &amp; Jerry.
	 */
	private static String toJsStringArg(String s) {
		String js = MZ3ParserUtil.escapeJsString(Parser.unescapeEntities(s, false));
		return js.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Builds the album detail view. A lead block holds the cover, title, description cell,
	 * creation date, visibility level and comment link, and is followed by one div.photo per
	 * thumbnail. Each lead field is a separate regex extraction over the raw page.
	 */
	private final String parseViewAlbum(String inputText) {
		String cssCommon = 
			"<style type=\"text/css\">";

            StringBuilder sb = new StringBuilder(cssCommon + 
                    "div.lead { " +
                            "color: " + this.option.name + "; " + 
                            "margin: " + "0 0 0 0.3em" + "}\n");
            sb.append("div.photo          { border: 1px solid #FFC356; padding: .2em; }\n");
            sb.append("div.photo          { margin: 0.5em 0 0 0 }\n");
            sb.append("p.cover            { margin: 0 0 0 0 }\n");
            sb.append("</style>");
            // Relative links in the copied album markup resolve against the mixi.jp root.
            sb.append("<base href=\"https://mixi.jp\" />");
			
		// ヘッダ
		sb.append("<div class=\"lead\">");
		String albumContent = StringUtil.extractMatchString("<td .*? class=\"photo_al\">(.*?)</td>", inputText);
		// The greedy .* takes everything from the first <div to the last </div> inside the album
		// cell.
		sb.append(StringUtil.extractMatchString("(<div.*</div>)", albumContent));
		
		sb.append("<div class=\"photo_title\">");
		sb.append(StringUtil.extractMatchString("<td class=\"photo_title\">(.*?)</td>", inputText));
		sb.append("</div>");

		sb.append("<div class=\"h120\">");
		sb.append(StringUtil.extractMatchString("<td class=\"h120\">(.*?)</td>", inputText));
		sb.append("</div>");
		
		sb.append("<div class=\"date\">");
		sb.append("作成日時：");
		// Captures the cell text after the 作成日時 header, up to the next tag.
		sb.append(StringUtil.extractMatchString("作成日時</th>.*?<td>(.*?)<", inputText));
		sb.append("</div>");

		sb.append("<div class=\"level\">");
		sb.append("公開レベル：");
		sb.append(StringUtil.extractMatchString("公開レベル</th>.*?<td>(.*?)<", inputText));
		sb.append("</div>");
		
		sb.append("<div class=\"cm\">");
		sb.append(StringUtil.extractMatchString("(<a href=\"view_album[^\"]+\">コメント.*?</a>)", inputText));
		sb.append("</div>");
		
		sb.append("</div>");
		
		// フォトリスト
		StringUtil util = StringUtil.INSTANCE;
		// Limits thumbnail matching to the list area between inner_line_list and the end-of-list
		// marker, so thumbnails elsewhere on the page are ignored.
		String extractAreaString = util.extractBetweenString(inputText, "<div class=\"inner_line_list\">", "<!-- end list -->");
		for (String photoHtml : util.extractMatchStrings("(<div class=\"thumbnail\">.*?</p>)", extractAreaString)) {
			Pattern pattern = Pattern.compile("<br /><a.*?</a>");
			Matcher matcher = pattern.matcher(photoHtml);
			
			// Strips every <br /> followed by an anchor from the thumbnail block before it is
			// wrapped.
			photoHtml = matcher.replaceAll("");

			sb.append("<div class=\"photo\">" + photoHtml + "</div>");
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds a message view from a JSON message response. Only the first element of the entry
	 * array is rendered, and an empty array yields just the CSS and base tag. Any JSONException is
	 * logged, sets parseError, and returns whatever HTML was appended before the failure. Causes
	 * include a missing sender and recipient, or a missing timeSent, title, id or body key.
	 */
	private final String parseViewApiMessage(String inputText, String location) {
		StringBuilder sb = new StringBuilder();

		String cssCommon = 
			"<style type=\"text/css\">";
			
		// option.name colors the sender and date values in the message header.
		cssCommon += 
				"\n" +
				"div.messageDetailHead dd { " +
						"color: " + option.name + "; " + 
						"margin: " + "0 0 0 0.3em" + "}\n";
		cssCommon +=
			"</style>\n";

		sb.append(cssCommon);
		sb.append("<base href=\"https://mixi.jp\" />");
		
		try {
			JSONObject json = new JSONObject(inputText);
			JSONArray entryArray = json.getJSONArray("entry");
			int size = entryArray.length();
			MyLog.ii("entry size:" + size);
			
			if (size > 0) {
				// 先頭の一件のみ読み込む
				JSONObject entry = entryArray.getJSONObject(0);
				
				// sender または recipient のデータを取得
				JSONObject sndOrRcp;
				// When sender is absent, recipient is read instead, and getJSONObject throws if
				// that is missing too.
				if (entry.has("sender")) {
					sndOrRcp = entry.getJSONObject("sender");
				} else {
					sndOrRcp = entry.getJSONObject("recipient");
				}

				String displayName;
				if (sndOrRcp.has("displayName")) {
					displayName = sndOrRcp.getString("displayName");
					// ディスプレイ名からIMGタグを除去
					Pattern pattern = Pattern.compile("<img.*?>");
					Matcher matcher = pattern.matcher(displayName);

					displayName = matcher.replaceAll("");

				} else {
					displayName = "";
				}

				String thumbnailUrl;
				if (sndOrRcp.has("thumbnailUrl")) {
					thumbnailUrl = sndOrRcp.getString("thumbnailUrl");
				} else {
					thumbnailUrl = "";
				}

				// 指定のフォーマットに整形
				String timeSent = MZ3ParserUtil.INSTANCE.formatMixiJsonDateTime(entry.getString("timeSent"), false);
				String title = entry.getString("title");
				String id = entry.getString("id");
				String body = entry.getString("body");
				if (body == null) {
					body = "";
				}
				
				// フルURLをアンカー化し、API絵文字をIMG表示に差し替え
				if (!location.contains("@noticebox") || !body.contains("<br")) {
					// This block runs unless the location is a noticebox URL and the body already
					// contains <br. In that case the body is treated as ready-made HTML and
					// inserted unchanged. Escaping comes first so the anchors and emoji images
					// added next are not escaped.
					body = StringUtil.INSTANCE.escapeHtmlSpecialChars(body);
					
					body = StringUtil.INSTANCE.replaceAllIncludeLn(body, "(https?:\\/\\/[-_.!~*\\'()a-zA-Z0-9;/?:@&=+$,%#]+)", "<a href=\"$1\">$1</a>");
					
					// API絵文字をIMG表示に差し替え
					body = BodyTextConverter.convertApiEmojiToImages(body);

					// 改行キャラクタ設定
					body = body.replace("\r\n", "\n");
					// CRLF is folded to LF beforehand so each Windows line break becomes exactly
					// one <br /> with no stray CR.
					body = body.replace("\n", "<br />\n");
				}
				
				String profileUrl;
				if (sndOrRcp.has("profileUrl")) {
					profileUrl = sndOrRcp.getString("profileUrl");
				} else {
                    // Without a profileUrl in the JSON, the sender link is derived from the API
                    // location by messageViewApiUrlToWebUrl.
                    profileUrl = MZ3DetailParserUtil.INSTANCE.messageViewApiUrlToWebUrl(location);
				}

				sb.append("<div id=\"messageDetail\">\n");

				// サムネイル部分
				sb.append("<div class=\"thumb\">\n");
				// Each JSON-derived value passes through escapeHtmlSpecialChars before entering
				// markup; only body is appended as prepared above.
				sb.append("<a href=\"" + StringUtil.INSTANCE.escapeHtmlSpecialChars(profileUrl) + "\">");
				sb.append("<img width=\"100px\" src=\"" + StringUtil.INSTANCE.escapeHtmlSpecialChars(thumbnailUrl) + "\" alt=\"" + StringUtil.INSTANCE.escapeHtmlSpecialChars(displayName) + "\" /></a>\n");
				sb.append("</div>\n");
				
				// メッセージヘッダ
				sb.append("<div class='messageDetailHead'>\n");
				sb.append("<h3>" + StringUtil.INSTANCE.escapeHtmlSpecialChars(title) + "</h3>\n");
				sb.append("<dl>\n");
				sb.append("<dt>差出人</dt><dd>\n");
				sb.append("<a href=\"" + StringUtil.INSTANCE.escapeHtmlSpecialChars(profileUrl) + "\">"  + StringUtil.INSTANCE.escapeHtmlSpecialChars(displayName) + "</a>\n");
				sb.append("</dd>\n");
				sb.append("<dt>日付</dt><dd>" + StringUtil.INSTANCE.escapeHtmlSpecialChars(timeSent) + "</dd>\n");
				sb.append("</dl>\n");
				sb.append("</div>\n");
				
				// メッセージ本文
				sb.append("<div id=\"message_body\" class=\"messageDetailBody FANCYURL_EMBED\">");
				sb.append(body);
				sb.append("</div>\n");
				
				// 返信リンク
				if (mParseTarget == ParseTarget.ForDetailView && location.contains("@inbox")) {
					// The reply button appears only in the detail view and only for @inbox
					// locations.
					sb.append("<div class=\"btn\">\n");
					sb.append("<a class=\"btnLink\" href=\"javascript:tkmv.doReplyMessage();\"><span class=\"btn\">返信する</span></a> \n");
					sb.append("</div>\n");
				}
				sb.append("</div><!-- #messageDetail -->\n");

				// The extra menu links appear only in the detail view; the spam report link
				// carries the escaped message id.
				if (mParseTarget == ParseTarget.ForDetailView) {
					// オプション
					sb.append("<div class=\"messageOption\">\n");
					sb.append("<ul>\n");
					sb.append("<li><a href=\"javascript:tkmv.doOpenByInternalBrowser()\">ブラウザで開く(スタンプの閲覧・送信はこちらから)</a></li>\n");
					sb.append("<li><a href=\"https://mixi.jp/spam_message.pl?message_id=" + StringUtil.INSTANCE.escapeHtmlSpecialChars(id) + "&box=inbox\">スパムメッセージをmixi運営事務局に報告する</a></li>\n");
					sb.append("<li><a href=\"https://mixi.jp/edit_message_setting.pl\">受信範囲の設定</a></li>\n");
					sb.append("<li><a href=\"https://mixi.jp/edit_account_notice_mail.pl\">受信通知の設定</a></li>\n");
					sb.append("</ul>\n");
					sb.append("</div>\n");
				}
			}
		} catch (JSONException e) {
			MyLog.ee("JSON Parse Error", e);
			// Flags the failed conversion; the partial HTML built so far is still returned.
			parseError = true;
		}
		
		return sb.toString();
	}

	/**
	 * 日記の詳細用HTMLを構築する。
	 * @param sb 更新対象となるStringBuilder
	 * @param inputText HTML本体
	 */
	private final void parseViewDiary(StringBuilder sb, String inputText) {
        // Assembles the diary page in sb2, then post-processes the whole text (CSS, script, title,
        // body and comments) to make photo images clickable, and only then appends it to sb. With
        // ForComposeActivity, the like, comment and delete controls are stripped instead of
        // rewritten.
        StringBuilder sb2 = new StringBuilder();

        // CSS設定
        long t = System.currentTimeMillis();

        int i = R.raw.view_diary;
        // Alternating placeholder tokens and values for loadRawResourceCss: %%cssEmColor%% with
        // option.name, %%cssBaseColor%% with option.iconUrl, %%cssAnchorColor%% with option.url.
        String[] strArr = new String[6];
        strArr[0] = "%%cssEmColor%%";
        Article article = this.option;
        strArr[1] = article.name;
        strArr[2] = "%%cssBaseColor%%";
        strArr[3] = article.iconUrl;
        strArr[4] = "%%cssAnchorColor%%";
        strArr[5] = article.url;
        loadRawResourceCss(sb2, i, strArr);
        sb2.append("<base href=\"https://mixi.jp\" />\n\n");
        MyLog.ddWithElapsedTime("parseViewDiary: css done [{elapsed}ms]", t);
        
        // JS設定
		MZ3DetailParserUtil parserUtil = MZ3DetailParserUtil.INSTANCE;
		parserUtil.loadRawResourceJs(context, sb2, R.raw.view_diary_js);
        
        try {
	        // タイトル
	        Element doc = Jsoup.parse(inputText);
	        Elements e = doc.select(".diaryTitleFriend > h2");
            // A friend's diary has a .diaryTitleFriend heading. The owner name is the text before
            // さんの日記, linked to the first show_friend.pl URL found anywhere in the page. Otherwise
            // the plain .diaryTitle heading text is used.
            if (e.size() >= 1) {
                String name = StringUtil.extractMatchString("([^<]+)さんの日記", new StringBuilder(e.text()).toString());
                // Entities.escape re-encodes the name because Jsoup's text() returns decoded text.
                sb2.append("<h2><a href=\"" + StringUtil.extractMatchString("href=\"(https?://mixi.jp/show_friend.pl.*?)\"", inputText) + "\">" + Entities.escape(name) + "</a>さんの日記</h2>");
            } else {
                e = doc.select(".diaryTitle > h2");
                sb2.append("<h2>" + Entities.escape(e.text()) + "</h2>");
            }
                		
            // Pager
            e = doc.select(".DIARY_paging02");
            // The outerHtml of an empty selection is empty, so pages without paging add nothing
            // here.
            sb2.append(e.outerHtml());
        } catch (Exception e2) {
            // A failure in the title or pager step is only logged, so the diary body and comments
            // are still built.
            MyLog.ee(e2);
        }
		
		StringUtil util = StringUtil.INSTANCE;
		String viewDiaryBox = util.extractBetweenString(inputText, "<!--[viewDiaryBox]-->", "<!--/viewDiaryBox-->");
		// When the viewDiaryBox markers are missing, the wider contents block is used as-is,
		// without the rewrites below, and a closing div is added only in that case.
		if (viewDiaryBox == null) {
			MyLog.ee("日記本文抽出失敗");
			String contents = util.extractBetweenString(inputText, "<!--[contents]-->", "<!--/contents-->");
			if (contents != null) {
				sb2.append(contents);
				sb2.append("</div>");
			}
		} else {
			
			// input削除
			Pattern pattern = Pattern.compile("<input.*?>");
			Matcher matcher = pattern.matcher(viewDiaryBox);
			
			// Removes every input element before the anchor rewrites.
			viewDiaryBox = matcher.replaceAll("");

			// アンカーのfunction挿し替え
			viewDiaryBox = util.replaceAllIncludeLn(viewDiaryBox, "<a class=\"iine JS_iine.*?\" .*? rel=\"name=diary.feedback\">(イイネ！)</a>", mParseTarget == ParseTarget.ForComposeActivity ? "" : "<a class=\"iine\" href=\"javascript:void(0);\" onclick=\"doDiaryIine(this);\">$1</a>");
			// With ForComposeActivity, the like and comment anchors are replaced with nothing.
			// Otherwise they call doDiaryIine or doDiaryComment with the clicked element, and $1
			// keeps the link text.
			viewDiaryBox = util.replaceAllIncludeLn(viewDiaryBox, "<a class=\"comment.*?\".*?>(コメント)</a>", mParseTarget == ParseTarget.ForComposeActivity ? "" : "<a class=\"comment\" href=\"javascript:void(0);\" onclick=\"doDiaryComment(this);\">$1</a>");
			
			// The viewer-list switch keeps its id and text, but its remaining attributes are
			// replaced with a showDiaryViewerList click handler.
			viewDiaryBox = util.replaceAllIncludeLn(viewDiaryBox, " id=\"viewerListSwitch\"[^>]*>(.*?)</a>", " id=\"viewerListSwitch\" onclick=\"showDiaryViewerList(this);\">$1</a>");
			
			// 削除ボタン
			pattern = Pattern.compile("<a href=[^>]* class=\"deleteButton(.*?)</a>");
			matcher = pattern.matcher(viewDiaryBox);
			
			// Delete buttons follow the same target rule: removed for compose, else the href
			// becomes a doDeleteDiaryIine call while $1 keeps the rest of the class and contents.
			viewDiaryBox = matcher.replaceAll(mParseTarget == ParseTarget.ForComposeActivity ? "" : "<a href=\"javascript:void(0);\" onclick=\"doDeleteDiaryIine(this);\" class=\"deleteButton$1</a>");
			
			// photoLastでtr分離
			pattern = Pattern.compile("(<td class=\"photoLast\">)");
			matcher = pattern.matcher(viewDiaryBox);
			
			// Closes the current table row and opens a new one before each photoLast cell, so that
			// cell starts its own row.
			viewDiaryBox = matcher.replaceAll("</tr><tr>$1");

            MZ3DetailParserUtil detailUtil = MZ3DetailParserUtil.INSTANCE;
            // YouTube embeds are converted to links first, then NicoVideo embeds.
            sb2.append(detailUtil.replaceNicoVideoEmbedToLink(detailUtil.replaceYoutubeEmbedToLink(viewDiaryBox)));
            sb2.append("\n");
		}

        String comment = util.extractBetweenString(inputText, "<!--comment-->", "<!--/comment-->");
        if (comment == null) {
            // Missing comment markers are only logged at info level and do not set parseError.
            MyLog.ii("コメントがない、またはコメント抽出失敗");
        } else {
            // input削除
            String str = "</form>";
            Pattern compile = Pattern.compile("<input.*?>");
            // Removes input elements from the comment block first.
            String replaceAll = compile.matcher(comment).replaceAll("");

            // 削除リンク削除
            Pattern compile2 = Pattern.compile("\\| <a href=\"delete_comment.pl.*?\">.*?</a>");
            // Strips each delete_comment link together with the | separator before it.
            String replaceAll2 = compile2.matcher(replaceAll).replaceAll("");

            // コメント本体以外を削除
            String replaceAllIncludeLn = util.replaceAllIncludeLn(util.replaceAllIncludeLn(util.replaceAllIncludeLn(replaceAll2, "<div class=\"formButtons01.*?>.*?</div>", ""), "<div class=\"commentFeedback.*?</div>", ""), "<div class=\"commentInputArea02.*?" + str + ".*?</div>", "");

            // コメントメニュー表示設定
            Pattern compile3 = Pattern.compile("</dl>");
            // After form buttons, feedback divs and the input area up to its </form> are dropped,
            // a コメント menu entry goes before every </dl>. It calls showCommentMenu on the element
            // two levels above the clicked span.
            String replaceAll3 = compile3.matcher(replaceAllIncludeLn).replaceAll("<div class=\"commentLink\"><span class=\"commentLink\" onclick=\"javascript:showCommentMenu(this.parentNode.parentNode);\">コメント</span></div></dl>");

            sb2.append(replaceAll3);
        }

        // 画像クリックでフォトを開けるようにする
        String substring = sb2.toString();
        // Runs over all of sb2, so image anchors in the title, body and comments are all converted
        // before the wrapping below.
        String callableHtml = MZ3DetailParserUtil.INSTANCE.replaceJsImageAnchorToCallable(substring);
        String pattern = "(<img src=\"[^\"]+/picture/([0-9]+)_([0-9]+)_[^\"]+\"[^>]+>)";
        // Wraps each picture image in a link to its photo page. For
        // src=".../picture/123_456_a.jpg", group 2 is 123 and group 3 is 456, giving
        // view_photo.pl?photo_id=456&owner_id=123.
        sb.append(util.replaceAllIncludeLn(callableHtml, pattern, "<a href=\"https://photo.mixi.jp/view_photo.pl?photo_id=$3&owner_id=$2\">$1</a>"));
    }


	/**
	 * Closes the wrapper div, body and html that appendCommonHtmlHeader opens; the two must be
	 * used as a pair.
	 */
	public final void appendCommonHtmlFooter(StringBuilder sb) {
		sb.append("\n\n\n</div><!-- #wrapper -->\n");
		sb.append("</body>\n");
		sb.append("</html>\n");
	}

	/**
	 * Opens the document up to the wrapper div: inline base styles from option, then the common
	 * CSS and JS resources.
	 */
	public final void appendCommonHtmlHeader(StringBuilder sb) {
		sb.append("<!DOCTYPE html>\n");
		sb.append("<html>\n");
		sb.append("<head>\n");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n");
		sb.append("<title>title</title>\n");
		sb.append("<style type=\"text/css\">\n");
		
		// option.iconUrl is the default text color for every element.
		sb.append("*         { color: " + option.iconUrl + "}\n");
		sb.append("body      { \n");
		// option.rating is used as a percentage; e.g. 120 gives font-size: 120%.
		sb.append("  font-size: " + option.rating + "%;\n");
		// A non-null memo makes the background transparent; otherwise option.date supplies the
		// background color.
		if (option.memo != null) {
			sb.append("  background-color: transparent;\n");
		} else {
			sb.append("  background-color: " + option.date + ";\n");
		}
        
        HtmlBuilder.appendAll(sb, "  padding: 0;\n", "  margin: 0;\n", "}\n", "div#wrapper { \n");
        HtmlBuilder.appendAll(sb, "  margin: 0em;\n", "  padding: 0.1em 0.1em 4em 0.1em;\n", "}\n", "img       { margin: 0.2em; }\n");
		sb.append("img.emoji { margin: 0}\n");
		
		sb.append("</style>\n");
		
		loadRawResourceCss(sb, R.raw.detail_view_common, null);
		
		// JS設定
		MZ3DetailParserUtil.INSTANCE.loadRawResourceJs(context, sb, R.raw.detail_view_common_js);
		
		sb.append("</head>\n");
		sb.append("<body>\n");
		sb.append("<div id=\"wrapper\">\n\n\n");
	}

	/**
	 * Entry point for ResponseParser. It resets parseError so the flag reflects only this call,
	 * then writes header, page body and footer into one builder with a 131072-character initial
	 * capacity. responseText must not be null, since its length is logged first.
	 */
	@Override
	public String convertResponseHtmlToViewHtml(String responseText) {
		long t = System.currentTimeMillis();
		
		MyLog.ii("start[" + mLocation + "][" + responseText.length() + "]");
		StringBuilder sb = new StringBuilder(131072);
		
		// 解析
		parseError = false;
		
		// HTML header
		appendCommonHtmlHeader(sb);
		
		// 本体
		parse(sb, responseText, mLocation);
		
		// HTML footer
		appendCommonHtmlFooter(sb);
		
		String result = sb.toString();
		MyLog.iiWithElapsedTime("convertResponseHtmlToViewHtml end ---------- parse elapsed[{elapsed}ms]", t);
		
		return result;
	}
	
	/**
	 * 渡されたURLに応じて適切なパーサに処理を委譲する。
	 * 
	 * @param sb 結合先StringBuilder
	 * @param responseText 入力文字列（HTML）
	 * @param location 解析対象URL
	 */
	public void parse(StringBuilder sb, String responseText, String location) {
        // Checks patterns in this order: view_diary, view_news (handed to MZ3NewsContentParser),
        // view_album, photo home/list_album, new_album, then API message URLs. Each pattern must
        // match the whole location. Any other URL, or a null location, appends an error text and
        // sets parseError.
        if (location != null) {
            if (!Pattern.compile("https?://mixi\\.jp/view_diary\\.pl.*").matcher(location).matches()) {
                if (Pattern.compile("https?://news\\.mixi\\.jp/view_news\\.pl.*").matcher(location).matches()) {
                    new MZ3NewsContentParser(this.context, this.option).parseViewNews(sb, responseText);
                    return;
                } else if (Pattern.compile("https?://mixi\\.jp/view_album\\.pl.*").matcher(location).matches()) {
                    sb.append(parseViewAlbum(responseText));
                    return;
                } else {
                    if (!Pattern.compile("https?://photo\\.mixi\\.jp/(home|list_album)\\.pl.*").matcher(location).matches()) {
                        if (Pattern.compile("https?://mixi\\.jp/new_album\\.pl.*").matcher(location).matches()) {
                            sb.append(parseListHomeAlbum(responseText, location));
                            return;
                        } else if (Pattern.compile("https?://api\\.mixi-platform\\.com/2/messages/@me/@(inbox|outbox|noticebox)/[0-9a-z]+.*").matcher(location).matches()) {
                            // Reached for @inbox, @outbox or @noticebox message URLs followed by a
                            // lowercase alphanumeric id.
                            sb.append(parseViewApiMessage(responseText, location));
                            return;
                        } else {
                            MyLog.ee("no matched url for view, url[" + location + "]");
                            sb.append("(HTML 解析エラー)");
                            this.parseError = true;
                            return;
                        }
                    } else {
                        sb.append(parseListHomeAlbum(responseText, location));
                        return;
                    }
                }
            }

            // Reached only for view_diary URLs, because every other branch returns first.
            parseViewDiary(sb, responseText);

        } else {
            MyLog.ee("location is null");
            sb.append("(HTML 解析エラー null)");
            this.parseError = true;
        }
    }
	
	public final Context getContext() {
		return context;
	}

	public final ParseTarget getMParseTarget() {
		return mParseTarget;
	}

	public final Article getOption() {
		return option;
	}
	
	/**
	 * Delegates with this parser's context; callers here pass null for ss when no placeholder
	 * substitution is needed.
	 */
	public final void loadRawResourceCss(StringBuilder sb, int i, String[] ss) {
		MZ3DetailParserUtil.INSTANCE.loadRawResourceCss(context, sb, i, ss);
	}

	/**
	 * Static factory holder exposed through the Companion field.
	 */
	public static final class Companion {
		
		/**
		 * The marker parameter is unused; this only delegates to the private constructor.
		 */
		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
		
		private Companion() {
		}
		
		/**
		 * インスタンスを生成する。
		 * 
		 * @param context コンテキスト
		 * @param parseTarget 解析ターゲット
		 * @param option 実行中の詳細実行オプション
		 * @param location 参照先URL
		 */
		public final MZ3DetailParser createInstance(Context context, ParseTarget parseTarget, Article option, String location) {
			// Picks the parser for a location. bbs, enquete, event and community pages get
			// MZ3DetailCommunityParser, and recent, list and view voice pages get
			// MZ3DetailVoiceParser. Everything else, including a null location, gets this class.
			// matches() requires the full URL to fit a pattern.
			return (location == null ? new MZ3DetailParser(context, parseTarget, option, null) : (Pattern.compile("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*").matcher(location).matches() || Pattern.compile("https?://mixi\\.jp/view_community\\.pl.*").matcher(location).matches()) ? new MZ3DetailCommunityParser(context, parseTarget, option, location) : (Pattern.compile("https?://mixi\\.jp/(recent_voice|list_voice)\\.pl.*").matcher(location).matches() || Pattern.compile("https?://mixi\\.jp/view_voice\\.pl.*").matcher(location).matches()) ? new MZ3DetailVoiceParser(context, parseTarget, option, location) : new MZ3DetailParser(context, parseTarget, option, location));
		}
	}
}
