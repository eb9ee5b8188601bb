/*
 * Caches the views of one RecyclerView row: five text views, four image views and one extra view.
 * All fields start null and must be assigned by whatever creates the holder.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PageItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView firstImage;
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;
    public TextView fourthText;
    public ImageView secondImage;
    public ImageView thirdImage;
    public ImageView fourthImage;
    public TextView fifthText;
    public View extraView;

    public PageItemViewHolder(View itemView) {
        super(itemView);
    }
}
