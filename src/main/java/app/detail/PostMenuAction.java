/*
 * Deferred compose action for PostMenu, usable as a Kotlin no-argument function. The index fixed
 * at construction picks which activity method invoke starts: 0 diary, 1 voice post, 2 quick photo
 * upload, 3 add photo to album, and anything else create album.
 */
package app.detail;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PostMenuAction extends Lambda implements Function0 {
    public PostMenuAction(PostMenu postMenu, int i) {
        super(0);
        this.index = i;
        this.menu = postMenu;
    }

    public final void dispatch() {
        int index = this.index;
        PostMenu postMenu = this.menu;
        switch (index) {
            case 0:
                postMenu.activity.startWriteDiary(null);
                return;
            case 1:
                postMenu.activity.startWriteVoice(null);
                return;
            case 2:
                postMenu.activity.startAddPhotoSimple();
                return;
            case 3:
                postMenu.activity.startAddPhotoToAlbum$legacy_release();
                return;
            default:
                postMenu.activity.startCreateAlbum$legacy_release();
                return;
        }
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Every case calls dispatch and returns Unit, so the result is the same for any index;
        // dispatch does the real selection.
        switch (this.index) {
            case 0:
                dispatch();
                return unit;
            case 1:
                dispatch();
                return unit;
            case 2:
                dispatch();
                return unit;
            case 3:
                dispatch();
                return unit;
            default:
                dispatch();
                return unit;
        }
    }

    /**
     * Fixed at construction; values outside 0 to 3 fall to the create-album branch.
     */
    public final int index;
    public final PostMenu menu;
}
