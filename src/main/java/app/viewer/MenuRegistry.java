/*
 * Defines each entry of the app's navigation menu as a shared static ListItem, built once when the
 * class loads, and assembles these entries into lists. Most entries come from UrlUtil.createItem
 * or UrlUtil.createGroup, which take a group tag, title, URL, icon and, for items, a ViewMode. A
 * few entries are built directly with the ListItem constructor and an ElementKind. A block of
 * alias fields gives second names to some of the same objects. buildMenu returns a fresh flat list
 * of these shared objects, and populateChildLists fills each group header's items list once, so a
 * group's children and the flat menu hold the same instances. The class is abstract and has only
 * static members, so it is used without an instance.
 */
package app.viewer;

import tkmv.R;

import app.connection.UrlUtil;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.ViewMode;

import java.util.ArrayList;

/**
 * mixiメニュー項目の定義。
 */
public abstract class MenuRegistry {

    // 区切り（タイトルのない見出し行）
    public static final ListItem separatorElement = new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "", "", 0);
    // トップ
    public static final ListItem topPage = UrlUtil.createItem(ElementGroup.Other, "トップページ", "https://mixi.jp/", 0, ViewMode.ViewWithMainView);
    // 運営者からのお知らせ
    public static final ListItem operatorNotice = UrlUtil.createItem(ElementGroup.ReleaseInfo, "運営者からのお知らせ", "https://mixi.jp/release_info.pl", R.drawable.menu_calendar, ViewMode.ViewWithDetailViewRaw);
    // 友人のアクティビティ
    public static final ListItem friendActivity = UrlUtil.createItem(ElementGroup.NewActivityFeed, "友人のアクティビティ", "https://mixi.jp/new_activity_feed.pl", R.drawable.menu_friends, ViewMode.ViewWithMainView);
    // あなたのコメント履歴
    public static final ListItem myCommentHistory = UrlUtil.createItem(ElementGroup.NewAllComment, "あなたのコメント履歴", "https://mixi.jp/new_all_comment.pl", R.drawable.menu_diary, ViewMode.ViewWithMainView);

    //マイミク最新日記
    public static final ListItem friendDiaryLatest = UrlUtil.createItem(ElementGroup.FriendDiary, "マイミク最新日記", "https://mixi.jp/new_friend_diary.pl", R.drawable.menu_diary, ViewMode.ViewWithMainView);

    // 日記
    public static final ListItem diaryGroup = UrlUtil.createGroup(ElementGroup.DiaryGroup, "日記", "tkmv://mixi.jp/diary_group", R.drawable.menu_diary);
    // 自分の日記一覧
    public static final ListItem myDiaryList = UrlUtil.createItem(ElementGroup.MyDiary, "自分の日記一覧", "https://mixi.jp/list_diary.pl", R.drawable.menu_diary, ViewMode.ViewWithMainView);
    // 日記一覧（URL末尾にidを付けて使う）
    public static final ListItem diaryList = UrlUtil.createItem(ElementGroup.Other, "日記一覧", "https://mixi.jp/list_diary.pl?id=", R.drawable.menu_diary, ViewMode.ViewWithMainView);
    // 最近コメントした日記
    public static final ListItem recentCommentedDiary = UrlUtil.createItem(ElementGroup.NewDiaryComment, "最近コメントした日記", "https://mixi.jp/new_comment.pl", R.drawable.menu_diary, ViewMode.ViewWithMainView);
    // コメントをもらった日記
    public static final ListItem diaryWithComments = UrlUtil.createItem(ElementGroup.ListDiaryComment, "コメントをもらった日記", "https://mixi.jp/list_comment.pl", R.drawable.menu_diary, ViewMode.ViewWithMainView);
    // 日記の投稿
    public static final ListItem newDiaryPost = new ListItem(ElementKind.CREATE, ElementGroup.NewDiary, "日記の投稿", "https://mixi.jp/?dummy", R.drawable.menu_diary);
    // 日記検索
    public static final ListItem searchDiary = UrlUtil.createItem(ElementGroup.SearchDiary, "日記検索", "https://mixi.jp/search_diary.pl", R.drawable.menu_diary, ViewMode.ViewWithDetailViewRaw);
    // 自分の日記検索
    public static final ListItem searchMyDiary = UrlUtil.createItem(ElementGroup.SearchMyDiary, "自分の日記検索", "https://mixi.jp/list_diary.pl?phrase=&search=body&x=0&y=0&submit=search", R.drawable.menu_diary, ViewMode.ViewWithDetailViewRaw);

    // フォト
    public static final ListItem photoGroup = UrlUtil.createGroup(ElementGroup.PhotoGroup, "フォト", "tkmv://mixi.jp/photo_group", R.drawable.menu_photo);
    // フォトアルバム
    public static final ListItem photoHome = UrlUtil.createItem(ElementGroup.PhotoHome, "フォトアルバム", "https://photo.mixi.jp/home.pl", R.drawable.menu_photo, ViewMode.ViewWithDetailViewParsed);
    // フォトのかんたん公開
    public static final ListItem photoSimplePublish = new ListItem(ElementKind.CREATE, ElementGroup.AddPhotoSimple, "フォトのかんたん公開", "https://mixi.jp/?dummy", R.drawable.menu_photo);

    // コミュニティ
    //　コミュニティ最新書き込み
    public static final ListItem communityNewPosts = UrlUtil.createItem(ElementGroup.Bbs, "コミュニティ最新書き込み", "https://mixi.jp/new_bbs.pl", R.drawable.menu_community, ViewMode.ViewWithMainView);
    //　コミュニティコメント履歴
    public static final ListItem communityCommentHistory = UrlUtil.createItem(ElementGroup.BbsComment, "コミュニティコメント履歴", "https://mixi.jp/new_bbs_comment.pl", R.drawable.menu_community, ViewMode.ViewWithMainView);
    //　コミュニティ一覧
    public static final ListItem communityList = UrlUtil.createItem(ElementGroup.ListCommunity, "コミュニティ一覧", "https://mixi.jp/list_community.pl", R.drawable.menu_community, ViewMode.ViewWithMainView);
    //　お気に入りコミュニティ
    public static final ListItem bookmarkCommunities = UrlUtil.createItem(ElementGroup.ListBookmarkCommunity, "お気に入りコミュニティ", "https://mixi.jp/list_bookmark.pl?kind=community", R.drawable.menu_community, ViewMode.ViewWithMainView);
    //　注目のコミュニティ
    public static final ListItem pickupCommunities = UrlUtil.createItem(ElementGroup.PickupCommunity, "注目のコミュニティ", "https://mixi.jp/search_community.pl", R.drawable.menu_community, ViewMode.ViewWithDetailViewRaw);
    // コミュニティ検索
    public static final ListItem searchCommunity = UrlUtil.createItem(ElementGroup.SearchCommunity, "コミュニティ検索", "https://mixi.jp/search_community.pl", R.drawable.menu_community, ViewMode.ViewWithDetailViewRaw);
    // 注目のレビュー
      public static final ListItem pickupReviews = UrlUtil.createItem(ElementGroup.SearchItem, "注目のレビュー", "https://mixi.jp/search_item.pl", R.drawable.menu_app, ViewMode.ViewWithDetailViewRaw);

    // ニュース
    //　ニュース一覧
    public static final ListItem newsList = UrlUtil.createItem(ElementGroup.Other, "ニュース一覧", "https://news.mixi.jp/list_news.pl?from=home", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　注目のピックアップ
    public static final ListItem pickupNews = UrlUtil.createItem(ElementGroup.Other, "注目のピックアップ", "https://news.mixi.jp/list_news_category.pl?id=pickup&type=bn", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　エンタメ
    public static final ListItem entertainmentNews = UrlUtil.createItem(ElementGroup.Other, "エンタメ", "https://news.mixi.jp/list_news_category.pl?id=7&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news, ViewMode.ViewWithMainView);
    // トレンド
    public static final ListItem trendNews = UrlUtil.createItem(ElementGroup.Other, "トレンド", "https://news.mixi.jp/list_news_category.pl?id=3&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　社会
    public static final ListItem societyNews = UrlUtil.createItem(ElementGroup.Other, "社会", "https://news.mixi.jp/list_news_category.pl?id=1&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　地域
    public static final ListItem regionNews = UrlUtil.createItem(ElementGroup.Other, "地域", "https://news.mixi.jp/list_news_category.pl?id=4&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　コラム
    public static final ListItem columnNews = UrlUtil.createItem(ElementGroup.Other, "コラム", "https://news.mixi.jp/list_news_category.pl?id=10&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　ライフスタイル
    public static final ListItem lifestyleNews = UrlUtil.createItem(ElementGroup.Other, "ライフスタイル", "https://news.mixi.jp/list_news_category.pl?id=2&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news,  ViewMode.ViewWithMainView);
    //　ゲーム・アニメ
    public static final ListItem gameAnimeNews = UrlUtil.createItem(ElementGroup.Other, "ゲーム・アニメ", "https://news.mixi.jp/list_news_category.pl?id=9&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　IT・インターネット
    public static final ListItem itNews = UrlUtil.createItem(ElementGroup.Other, "IT・インターネット", "https://news.mixi.jp/list_news_category.pl?id=8&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　スポーツ
    public static final ListItem sportsNews = UrlUtil.createItem(ElementGroup.Other, "スポーツ", "https://news.mixi.jp/list_news_category.pl?id=6&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　海外
    public static final ListItem overseasNews = UrlUtil.createItem(ElementGroup.Other, "海外", "https://news.mixi.jp/list_news_category.pl?id=5&type=bn&sort={NEWS_SORT_TYPE}", R.drawable.menu_news, ViewMode.ViewWithMainView);
    // 　ニュース検索
    public static final ListItem searchNews = UrlUtil.createItem(ElementGroup.Other, "ニュース検索", "https://news.mixi.jp/search_news.pl", R.drawable.menu_news, ViewMode.ViewWithDetailViewRaw);
    /**
     * The news group is declared after the news entries it will hold, but it only stores them when
     * populateChildLists runs. Its URL string is identical to newsRankingGroup's, so in this file
     * only the ElementGroup tag and the title tell the two apart.
     */
    public static final ListItem newsGroup = UrlUtil.createGroup(ElementGroup.NewsGroup, "ニュース", "tkmv://mixi.jp/group", R.drawable.menu_news);

    // ニュースランキング
    //　ランキング
    public static final ListItem accessRanking = UrlUtil.createItem(ElementGroup.Other, "アクセス数ランキング", "https://news.mixi.jp/show_ranking.pl?type=access", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　エンタメ
    public static final ListItem entertainmentAccessRanking = UrlUtil.createItem(ElementGroup.Other, "エンタメ アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=7", R.drawable.menu_news, ViewMode.ViewWithMainView);
    // トレンド
    public static final ListItem trendAccessRanking = UrlUtil.createItem(ElementGroup.Other, "トレンド アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=3", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　社会
    public static final ListItem societyAccessRanking = UrlUtil.createItem(ElementGroup.Other, "社会 アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=1", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　地域
    public static final ListItem regionAccessRanking = UrlUtil.createItem(ElementGroup.Other, "地域 アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=4", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　コラム
    public static final ListItem columnAccessRanking = UrlUtil.createItem(ElementGroup.Other, "コラム アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=10", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　ライフスタイル
    public static final ListItem lifestyleAccessRanking = UrlUtil.createItem(ElementGroup.Other, "ライフスタイル アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=2", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　ゲーム・アニメ
    public static final ListItem gameAnimeAccessRanking = UrlUtil.createItem(ElementGroup.Other, "ゲーム・アニメ アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=9", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　IT・インターネット
    public static final ListItem itAccessRanking = UrlUtil.createItem(ElementGroup.Other, "IT・インターネット アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=8", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　スポーツ
    public static final ListItem sportsAccessRanking = UrlUtil.createItem(ElementGroup.Other, "スポーツ アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=6", R.drawable.menu_news, ViewMode.ViewWithMainView);
    //　海外
    public static final ListItem overseasAccessRanking = UrlUtil.createItem(ElementGroup.Other, "海外 アクセスランキング", "https://news.mixi.jp/show_ranking.pl?type=access&category_id=5", R.drawable.menu_news, ViewMode.ViewWithMainView);
    
    /**
     * This group has the same URL string as newsGroup. Its children are the eleven ranking entries
     * above, which populateChildLists adds; they are not added at construction.
     */
    public static final ListItem newsRankingGroup = UrlUtil.createGroup(ElementGroup.NewsRankingGroup, "ニュースランキング", "tkmv://mixi.jp/group", R.drawable.menu_news);

    // つぶやき
    //最新のつぶやき
    public static final ListItem recentVoice = UrlUtil.createItem(ElementGroup.RecentVoice, "最新のつぶやき", "https://mixi.jp/recent_voice.pl", R.drawable.menu_voice, ViewMode.ViewWithDetailViewParsed);
    // 自分のつぶやき
    public static final ListItem myVoice = UrlUtil.createItem(ElementGroup.ListVoice, "自分のつぶやき", "https://mixi.jp/list_voice.pl", R.drawable.menu_voice, ViewMode.ViewWithDetailViewParsed);
    // つぶやきのネタ一覧
    public static final ListItem voiceTopicList = UrlUtil.createItem(ElementGroup.SearchVoiceTopic, "つぶやきのネタ一覧", "https://mixi.jp/search_voice_topic.pl", R.drawable.menu_voice, ViewMode.ViewWithDetailViewRaw);
    // つぶやき検索
    public static final ListItem searchVoice = UrlUtil.createItem(ElementGroup.SearchVoice, "つぶやき検索", "https://mixi.jp/search_voice.pl", R.drawable.menu_voice, ViewMode.ViewWithDetailViewRaw);
    // つぶやく
    public static final ListItem newVoice = new ListItem(ElementKind.CREATE, ElementGroup.NewVoice, "つぶやく", "https://mixi.jp/?dummy", R.drawable.menu_voice);

    //  足あと
    public static final ListItem visitorGroup = new ListItem(ElementKind.GROUP, ElementGroup.VisitorGroup, "あしあと", "tkmv://mixi.jp/visitor_group", R.drawable.menu_footprints);
    // 訪問者
    public static final ListItem visitorList = UrlUtil.createItem(ElementGroup.ListVisitorDay, "訪問者", "https://mixi.jp/list_visitor.pl", R.drawable.menu_footprints, ViewMode.ViewWithMainView);
    // 自分が訪問した人
    public static final ListItem myVisitors = UrlUtil.createItem(ElementGroup.ListMyVisit, "自分が訪問した人", "https://mixi.jp/list_self_visitor.pl", R.drawable.menu_footprints, ViewMode.ViewWithDetailViewRaw);

    // マイミク
    public static final ListItem friendsList = UrlUtil.createItem(ElementGroup.Friends, "マイミク一覧", "https://api.mixi-platform.com/2/people/@me/@friends?sortBy=lastLogin&sortOrder=ascending&fields=thumbnailUrl%2CprofileUrl%2ClastLogin%2Cname", R.drawable.menu_friends, ViewMode.ViewWithMainView);
    // 友人を探す
    public static final ListItem searchFriends = UrlUtil.createItem(ElementGroup.SearchFriends, "友人を探す", "https://mixi.jp/search.pl", R.drawable.menu_friends, ViewMode.ViewWithDetailViewRaw);
    //　あなたの友人かも
    public static final ListItem recommendMembers = UrlUtil.createItem(ElementGroup.ListRecommendMember, "あなたの友人かも？", "https://mixi.jp/list_recommend_member.pl", R.drawable.menu_friends, ViewMode.ViewWithDetailViewRaw);
    // 最新のチェック
    public static final ListItem checkList = UrlUtil.createItem(ElementGroup.CheckList, "最新のチェック", "https://mixi.jp/recent_check.pl", R.drawable.menu_community, ViewMode.ViewWithDetailViewRaw);
    // 　お気に入り友人リスト
    public static final ListItem bookmarkFriends = UrlUtil.createItem(ElementGroup.MyList, "お気に入り友人リスト", "https://mixi.jp/view_mylist.pl", R.drawable.menu_friends, ViewMode.ViewWithMainView);

    // カレンダー
    public static final ListItem calendar = UrlUtil.createItem(ElementGroup.ShowSchedule, "カレンダー", "https://mixi.jp/show_schedule.pl", R.drawable.menu_calendar, ViewMode.ViewWithDetailViewRaw);
    //　アプリ
    public static final ListItem appList = UrlUtil.createItem(ElementGroup.RecentAppli, "アプリ一覧", "https://mixi.jp/recent_appli.pl?type=touch", R.drawable.menu_app, ViewMode.ViewWithCustomTabs);
    // プロフィール写真の確認・変更

    public static final ListItem profileImage = UrlUtil.createItem(ElementGroup.ProfileImage, "プロフィール写真の確認・変更", "https://api.mixi-platform.com/2/people/images/@me/@self", R.drawable.menu_friends, ViewMode.ViewWithMainView);
    /**
     * This entry is built with the ListItem constructor and ElementKind.CREATE, not with
     * createItem, so it takes no ViewMode argument.
     */
    public static final ListItem addProfileImage = new ListItem(ElementKind.CREATE, ElementGroup.AddProfileImage, "プロフィール写真を追加する", "https://mixi.jp/?dummy", R.drawable.menu_friends);
    // メッセージ
    public static final ListItem messageGroup = UrlUtil.createGroup(ElementGroup.MessageGroup, "メッセージ", "tkmv://mixi.jp/message_group", R.drawable.menu_message);
    /**
     * Inbox, outbox and notice box each request every field from an API endpoint and open in the
     * main view. The trash entry below instead loads a page URL in the raw detail view.
     */
    public static final ListItem messageInbox = UrlUtil.createItem(ElementGroup.MessageInbox, "受信箱", "https://api.mixi-platform.com/2/messages/@me/@inbox?fields=@all", R.drawable.menu_message, ViewMode.ViewWithMainView);
    public static final ListItem messageOutbox = UrlUtil.createItem(ElementGroup.MessageOutbox, "送信箱", "https://api.mixi-platform.com/2/messages/@me/@outbox?fields=@all", R.drawable.menu_message, ViewMode.ViewWithMainView);
    public static final ListItem messageNoticebox = UrlUtil.createItem(ElementGroup.MessageNoticebox, "mixiからのお知らせ", "https://api.mixi-platform.com/2/messages/@me/@noticebox?fields=@all", R.drawable.menu_message, ViewMode.ViewWithMainView);
    /**
     * This is the only message entry that uses ViewWithDetailViewRaw. It is also reached through
     * the menuOfGroup51 alias.
     */
    public static final ListItem messageTrash = UrlUtil.createItem(ElementGroup.MessageTrash, "ごみ箱", "https://mixi.jp/list_message.pl?box=thrash", R.drawable.menu_message, ViewMode.ViewWithDetailViewRaw);

    // 設定
    public static final ListItem configGroup = UrlUtil.createGroup(ElementGroup.ConfigGroup, "設定", "tkmv://mixi.jp/config_group", R.drawable.menu_config);
    /**
     * The four settings entries use ElementKind.CONFIG and app-internal scheme URLs, and they take
     * no ViewMode. They appear in a list only as children of configGroup, because buildMenu adds
     * configGroup but none of these four.
     */
    public static final ListItem loginConfig = new ListItem(ElementKind.CONFIG, ElementGroup.LoginConfig, "ログイン設定", "tkmv://mixi.jp/login_config", R.drawable.menu_config);
    public static final ListItem designConfig = new ListItem(ElementKind.CONFIG, ElementGroup.DesignConfig, "デザイン変更", "tkmv://mixi.jp/design_config", R.drawable.menu_config);
    public static final ListItem iconsetConfig = new ListItem(ElementKind.CONFIG, ElementGroup.IconsetConfig, "アイコン変更", "tkmv://mixi.jp/iconset_config", R.drawable.menu_config);
    /**
     * Its title is the same as configGroup's title, so the two can only be told apart by kind,
     * group tag or URL.
     */
    public static final ListItem detailConfig = new ListItem(ElementKind.CONFIG, ElementGroup.DetailConfig, "設定", "tkmv://mixi.jp/detail_config", R.drawable.menu_config);
    // 使い方
    public static final ListItem showTkmvIntro = new ListItem(ElementKind.CREATE, ElementGroup.ShowTkmvIntroDialog, "使い方と紹介", "https://mixi.jp/?dummy", R.drawable.menu_config);
    
    //「最近コメントしたつぶやき」
    public static final ListItem newVoiceComment = UrlUtil.createItem(ElementGroup.Other, "最近コメントしたつぶやき", "https://mixi.jp/new_voice_comment.pl", R.drawable.menu_voice, ViewMode.ViewWithDetailViewRaw);
    
    // 「最近コメントした予定」
    public static final ListItem newScheduleComment = UrlUtil.createItem(ElementGroup.Other, "最近コメントした予定", "https://mixi.jp/new_schedule_action.pl", R.drawable.menu_photo, ViewMode.ViewWithExternalBrowser);
    // 「最近コメントしたフォト」
    public static final ListItem newPhotoComment = UrlUtil.createItem(ElementGroup.Other, "最近コメントしたフォト", "https://mixi.jp/new_photo_comment.pl", R.drawable.menu_photo, ViewMode.ViewWithExternalBrowser);

    // ホームの各セクションの見出し (MZ3HomeOrderedSectionParser)
    public static final ListItem commentHistoryMenu = myCommentHistory;
    /**
     * Each ...Menu alias holds a reference to the same object as the field it names, so a change
     * to that object's items list or other state is seen through both names. Each alias must stay
     * below the field it names, because Java rejects a forward reference by simple name in a
     * static field initializer.
     */
    public static final ListItem operatorNoticeMenu = operatorNotice;
    public static final ListItem friendActivityMenu = friendActivity;
    public static final ListItem friendDiaryMenu = friendDiaryLatest;
    public static final ListItem communityFeedMenu = communityNewPosts;
    /**
     * This alias points at a group header, not a leaf item. The header's children exist only after
     * populateChildLists has run.
     */
    public static final ListItem newsMenu = newsGroup;
    public static final ListItem newsRankingMenu = newsRankingGroup;
    public static final ListItem voiceMenu = recentVoice;
    public static final ListItem checkFeedMenu = checkList;
    public static final ListItem photoMenu = photoHome;
    public static final ListItem calendarMenu = calendar;
    public static final ListItem communityListMenu = communityList;
    /**
     * The aliased entry is an API endpoint whose query asks for friends sorted by last login, with
     * a fixed set of fields.
     */
    public static final ListItem friendListMenu = friendsList;
    public static final ListItem recommendFriendMenu = recommendMembers;
    /**
     * pickupCommunities and searchCommunity share one URL and differ only in ElementGroup, title
     * and nothing else. Code that dispatches on the URL alone would treat them as the same.
     */
    public static final ListItem pickupCommunityMenu = pickupCommunities;
    public static final ListItem pickupReviewMenu = pickupReviews;
    public static final ListItem voiceTopicMenu = voiceTopicList;
    // 見出しだけのセクション: ElementGroup の序数 N の項目
    public static final ListItem menuOfGroup3 = myDiaryList;
    /**
     * These fifteen aliases, like the ones above, create no new objects. Each is another name for
     * an entry that already exists.
     */
    public static final ListItem menuOfGroup14 = communityCommentHistory;
    public static final ListItem menuOfGroup16 = bookmarkCommunities;
    public static final ListItem menuOfGroup18 = searchCommunity;
    public static final ListItem menuOfGroup23 = myVoice;
    public static final ListItem menuOfGroup25 = searchVoice;
    public static final ListItem menuOfGroup26 = visitorList;
    public static final ListItem menuOfGroup30 = bookmarkFriends;
    public static final ListItem menuOfGroup31 = searchFriends;
    public static final ListItem menuOfGroup34 = appList;
    public static final ListItem menuOfGroup35 = profileImage;
    public static final ListItem menuOfGroup45 = messageInbox;
    public static final ListItem menuOfGroup51 = messageTrash;
    /**
     * newVoice and showTkmvIntro, the targets of this alias and the next, are added by buildMenu
     * only when isSub is true. The aliases still refer to them when the flat menu leaves them out.
     */
    public static final ListItem menuOfGroup52 = newVoice;
    public static final ListItem menuOfGroup53 = showTkmvIntro;
    // ニュース一覧のカテゴリ見出し (list_news_category.pl?id=N)
    public static final ListItem newsCategory3 = trendNews;
    /**
     * The number in each newsCategory name matches the id query parameter in the aliased item's
     * URL. For example, newsCategory10 is columnNews, whose URL carries id=10. Keep them in step
     * if a URL changes. entertainmentNews has no alias here.
     */
    public static final ListItem newsCategory1 = societyNews;
    public static final ListItem newsCategory4 = regionNews;
    public static final ListItem newsCategory10 = columnNews;
    public static final ListItem newsCategory2 = lifestyleNews;
    public static final ListItem newsCategory9 = gameAnimeNews;
    public static final ListItem newsCategory8 = itNews;
    public static final ListItem newsCategory6 = sportsNews;
    public static final ListItem newsCategory5 = overseasNews;
    // ニュース一覧の末尾
    public static final ListItem footerItem = searchNews;

    /**
     * Returns the shared static instance, so any change a caller makes to it is visible everywhere
     * topPage is used.
     */
    public static ListItem getTopPage() {
        return topPage;
    }

     /**
     * メニューのリストを作って返す
     *
     * @param isSub true なら投稿系の項目と「使い方と紹介」も含める
     * @return リスト
     */
    public static ArrayList<ListItem> buildMenu(boolean isSub) {
        // A new list is made on each call, so a caller may reorder or trim its copy without
        // affecting other callers, but the entries in it are the shared static objects. With isSub
        // false the list holds 40 entries; with isSub true, four more are inserted at fixed
        // places, giving 44.
        ArrayList<ListItem> menus = new ArrayList<>();
        // Entries are appended in the order they are returned, and nothing in this method sorts
        // them afterwards.
        menus.add(myCommentHistory);
        menus.add(recentVoice);
        menus.add(voiceTopicList);
        menus.add(friendDiaryLatest);
        menus.add(communityNewPosts);
        menus.add(friendActivity);
        menus.add(checkList);
        // Both news headers are added here without their children. None of the 24 entries that
        // populateChildLists puts under them appear in this list.
        menus.add(newsGroup);
        menus.add(newsRankingGroup);
        menus.add(pickupReviews);
        menus.add(myVoice);
        // newVoice goes between myVoice and searchVoice only for isSub. In that case every later
        // entry's index moves up by one compared with the false case.
        if (isSub) {
            menus.add(newVoice);
        }
        menus.add(searchVoice);
        // A group header is placed directly before some of its children, which are also added here
        // as flat entries. The group's own items list is separate and is filled by
        // populateChildLists. searchDiary and searchMyDiary belong to diaryGroup's items but are
        // not added here.
        menus.add(diaryGroup);
        menus.add(myDiaryList);
        menus.add(recentCommentedDiary);
        menus.add(diaryWithComments);
        // The diary post entry is inserted after the three diary lists only for isSub.
        if (isSub) {
            menus.add(newDiaryPost);
        }
        menus.add(photoGroup);
        menus.add(photoHome);
        // For isSub, the photo publish entry follows photoHome, matching the order of photoGroup's
        // items.
        if (isSub) {
            menus.add(photoSimplePublish);
        }
        // The visitor header is followed by the same two entries that populateChildLists puts in
        // visitorGroup.items.
        menus.add(visitorGroup);
        menus.add(visitorList);
        menus.add(myVisitors);
        // The friend entries have no group header in this list.
        menus.add(friendsList);
        menus.add(bookmarkFriends);
        menus.add(searchFriends);
        menus.add(recommendMembers);
        menus.add(communityCommentHistory);
        menus.add(communityList);
        menus.add(bookmarkCommunities);
        menus.add(pickupCommunities);
        menus.add(searchCommunity);
        // The message header is followed by the same four entries, in the same order, that
        // populateChildLists puts in messageGroup.items.
        menus.add(messageGroup);
        menus.add(messageInbox);
        menus.add(messageOutbox);
        menus.add(messageNoticebox);
        menus.add(messageTrash);
        menus.add(calendar);
        menus.add(appList);
        // configGroup is added as a header only. Its four CONFIG children live only in
        // configGroup.items.
        menus.add(configGroup);
        menus.add(profileImage);
        menus.add(operatorNotice);
        // showTkmvIntro is added last and only for isSub. With isSub true, operatorNotice is
        // therefore second to last instead of last.
        if (isSub) {
            menus.add(showTkmvIntro);
        }
        return menus;
    }

    /**
     * 各グループの子項目を初回だけセットする
     */
    public static void populateChildLists() {
        // Each block runs only when that group's items list is empty, so a second call adds
        // nothing. After the first call configGroup holds 4 entries and this test fails. If
        // anything else has already put even one entry in a group's list, the whole block for that
        // group is skipped. Each block relies on the group's items being a non-null list.
        if (configGroup.items.isEmpty()) {
            configGroup.items.clear();
            // The order of these adds is the order of the group's children.
            configGroup.items.add(MenuRegistry.loginConfig);
            configGroup.items.add(MenuRegistry.designConfig);
            configGroup.items.add(MenuRegistry.iconsetConfig);
            configGroup.items.add(MenuRegistry.detailConfig);
        }
        if (diaryGroup.items.isEmpty()) {
            diaryGroup.items.clear();
            // diaryGroup gets six children, including the two search entries that buildMenu never
            // adds.
            diaryGroup.items.add(MenuRegistry.myDiaryList);
            diaryGroup.items.add(MenuRegistry.recentCommentedDiary);
            diaryGroup.items.add(MenuRegistry.diaryWithComments);
            diaryGroup.items.add(MenuRegistry.newDiaryPost);
            diaryGroup.items.add(MenuRegistry.searchDiary);
            diaryGroup.items.add(MenuRegistry.searchMyDiary);
        }
        if (photoGroup.items.isEmpty()) {
            photoGroup.items.clear();
            // photoGroup gets two children. The publish entry is among them no matter what isSub
            // is, because this method does not take isSub.
            photoGroup.items.add(MenuRegistry.photoHome);
            photoGroup.items.add(MenuRegistry.photoSimplePublish);
        }
        if (messageGroup.items.isEmpty()) {
            messageGroup.items.clear();
            // These are the same four message entries that buildMenu adds flat after messageGroup.
            messageGroup.items.add(MenuRegistry.messageInbox);
            messageGroup.items.add(MenuRegistry.messageOutbox);
            messageGroup.items.add(MenuRegistry.messageNoticebox);
            messageGroup.items.add(MenuRegistry.messageTrash);
        }
        if (visitorGroup.items.isEmpty()) {
            visitorGroup.items.clear();
            // visitorGroup gets its two children in the order buildMenu also uses.
            visitorGroup.items.add(MenuRegistry.visitorList);
            visitorGroup.items.add(MenuRegistry.myVisitors);
        }
        if (newsGroup.items.isEmpty()) {
            newsGroup.items.clear();
            // newsGroup gets 13 children. The first two, newsList and pickupNews, have no sort
            // token in their URLs. The next ten are the category entries, whose URLs carry a
            // literal {NEWS_SORT_TYPE} token that this class never replaces. searchNews comes
            // last.
            newsGroup.items.add(newsList);
            newsGroup.items.add(pickupNews);
            newsGroup.items.add(entertainmentNews);
            newsGroup.items.add(trendNews);
            newsGroup.items.add(societyNews);
            newsGroup.items.add(regionNews);
            newsGroup.items.add(columnNews);
            newsGroup.items.add(lifestyleNews);
            newsGroup.items.add(gameAnimeNews);
            newsGroup.items.add(itNews);
            newsGroup.items.add(sportsNews);
            newsGroup.items.add(overseasNews);
            newsGroup.items.add(searchNews);
        }
        if (newsRankingGroup.items.isEmpty()) {
            newsRankingGroup.items.clear();
            // newsRankingGroup gets 11 children: the overall access ranking, then ten per-category
            // rankings. Each category_id value matches the id in the URL of the corresponding news
            // entry; for example, entertainmentAccessRanking uses 7, like entertainmentNews.
            newsRankingGroup.items.add(accessRanking);
            newsRankingGroup.items.add(entertainmentAccessRanking);
            newsRankingGroup.items.add(trendAccessRanking);
            newsRankingGroup.items.add(societyAccessRanking);
            newsRankingGroup.items.add(regionAccessRanking);
            newsRankingGroup.items.add(columnAccessRanking);
            newsRankingGroup.items.add(lifestyleAccessRanking);
            newsRankingGroup.items.add(gameAnimeAccessRanking);
            newsRankingGroup.items.add(itAccessRanking);
            newsRankingGroup.items.add(sportsAccessRanking);
            newsRankingGroup.items.add(overseasAccessRanking);
        }
    }
    

}
