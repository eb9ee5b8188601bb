package app.compose;

import tkmv.compose.AlbumPhotoPicker;

import app.viewer.ProgressMessageSink;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Mode 0 supplies the fetch-result handler (ElneTiaResultHandler in mode 1). Any other mode
 * supplies a progress sink. Each call builds a new object.
 */
public final class ElneTiaFactory extends Lambda implements Function0 {
    public final int mode;
    public final AlbumPhotoPicker picker;

    public ElneTiaFactory(AlbumPhotoPicker albumPhotoPicker, int i) {
        super(0);
        this.mode = i;
        this.picker = albumPhotoPicker;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        AlbumPhotoPicker albumPhotoPicker = this.picker;
        switch (i) {
            case 0:
                return new ElneTiaResultHandler(albumPhotoPicker, 1);
            default:
                return new ProgressMessageSink(albumPhotoPicker, 1);
        }
    }
}
