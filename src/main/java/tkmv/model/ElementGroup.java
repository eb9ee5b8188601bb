package tkmv.model;

/**
 * Menu group of a list row (ListItem.menuId).
 * <p>
 * Code switches on the ordinal (MZ3HomeOrderedSectionParser.parseMixiHomeForTarget,
 * ViewIntents, ClickDispatcher, MenuLongClickListener), so these ordinals are fixed:
 * 1 NewAllComment, 2 FriendDiary, 7 NewDiary, 10 PhotoHome, 13 Bbs, 15 ListCommunity,
 * 17 PickupCommunity, 19 SearchItem, 20 NewsGroup, 21 NewsRankingGroup, 22 RecentVoice,
 * 24 SearchVoiceTopic, 29 Friends, 32 ListRecommendMember, 33 ShowSchedule, 40 NewActivityFeed,
 * 41 CheckList, 42 IineNotice, 43 CommentNotice, 44 VisitorNotice, 52 NewVoice, 55 ReleaseInfo.
 * The home list's header-only sections are 3, 14, 16, 18, 23, 25, 26, 30, 31, 34, 35, 45, 51, 53.
 * Do not insert or reorder constants.
 */
public enum ElementGroup {
    Other,                  // 0
    NewAllComment,          // 1
    FriendDiary,            // 2
    MyDiary,                // 3
    NewDiaryComment,        // 4
    ListDiaryComment,       // 5
    SearchDiary,            // 6
    NewDiary,               // 7
    SearchMyDiary,          // 8
    DiaryGroup,             // 9
    PhotoHome,              // 10
    PhotoGroup,             // 11
    AddPhotoSimple,         // 12
    Bbs,                    // 13
    BbsComment,             // 14
    ListCommunity,          // 15
    ListBookmarkCommunity,  // 16
    PickupCommunity,        // 17
    SearchCommunity,        // 18
    SearchItem,             // 19
    NewsGroup,              // 20
    NewsRankingGroup,       // 21
    RecentVoice,            // 22
    ListVoice,              // 23
    SearchVoiceTopic,       // 24
    SearchVoice,            // 25
    ListVisitorDay,         // 26
    ListMyVisit,            // 27
    VisitorGroup,           // 28
    Friends,                // 29
    MyList,                 // 30
    SearchFriends,          // 31
    ListRecommendMember,    // 32
    ShowSchedule,           // 33
    RecentAppli,            // 34
    ProfileImage,           // 35
    AddProfileImage,        // 36
    MessageGroup,           // 37
    MessageOutbox,          // 38
    MessageNoticebox,       // 39
    NewActivityFeed,        // 40
    CheckList,              // 41
    IineNotice,             // 42
    CommentNotice,          // 43
    VisitorNotice,          // 44
    MessageInbox,           // 45
    ConfigGroup,            // 46
    LoginConfig,            // 47
    DesignConfig,           // 48
    IconsetConfig,          // 49
    DetailConfig,           // 50
    MessageTrash,           // 51
    NewVoice,               // 52
    ShowTkmvIntroDialog,    // 53
    OpenWithBrowser,        // 54
    ReleaseInfo             // 55
}
