package app.ui.handlers;

/**
 * The diary like/unlike parameters taken from the page (DetailCommentController.resolveDiaryParams),
 * under the names its readers use: targetId is the diary "id", postType its "owner_id", viewerId the
 * signed-in member and url the page's auth key.
 */
public final class DiaryParams {
    public final DetailCommentController owner;
    public final String targetId;
    public final String postType;
    public final String viewerId;
    public final String url;

    public DiaryParams(DetailCommentController owner, String targetId, String postType, String viewerId, String url) {
        this.owner = owner;
        this.targetId = targetId;
        this.postType = postType;
        this.viewerId = viewerId;
        this.url = url;
    }
}
