/*
 * RecyclerView view holder that keeps references to the views of one list row. The constructor
 * only stores the row view, and code outside the class assigns the view fields. The three getters
 * throw UninitializedPropertyAccessException while their field is null, while the other fields are
 * read directly and may be null.
 */
package app.image;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import androidx.recyclerview.widget.RecyclerView;

// リストItemのViewHolder
public final class ListItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * The same view passed to super, stored again in a field of this class.
     */
    public final View itemView;

    public LinearLayout container;
    public StateListDrawable selectorBackground;
    public ImageView thumbImage;
    public TextView titleText;
    public TextView commentText;
    public TextView countText;
    public TextView countLabel;
    public TextView dateText;
    public ImageView iconImage;

    public View divider;
    public ImageView photoImage;
    public ImageView badgeImage;

    public final TextView getDateText() {
        TextView value = this.dateText;
        if (value != null) {
            return value;
        }
        // This call always throws, so the following throw null is never reached; it only satisfies
        // the compiler's return check.
        Intrinsics.throwUninitializedPropertyAccessException("dateText");
        throw null;
    }

    public final TextView getTitleText() {
        TextView value = this.titleText;
        if (value != null) {
            return value;
        }
        Intrinsics.throwUninitializedPropertyAccessException("titleText");
        throw null;
    }

    public ListItemViewHolder(View view) {
        super(view);
        this.itemView = view;
    }

    public final ImageView getPhotoImage() {
        ImageView imageView = this.photoImage;
        if (imageView != null) {
            return imageView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("photoImage");
        throw null;
    }
}
