/*
 * Looks up a row's subviews by id once, for both header and item layouts. An id missing from the
 * inflated layout leaves its field null, which is why the adapter null-checks the icon, label and
 * time views. The adapter passes the view type as the second constructor argument, and it is
 * stored in position.
 */
package com.dorvivia.clean.home.menu.settting.notification.notification_fold_detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cleanapps.master.R;

/**
 * Holder for the header and item rows of the folded notification list.
 */
public final class NotificationFoldViewHolder extends RecyclerView.ViewHolder {

    private int position;

    /**
     * The row view itself; bindItem puts the row's notification in its tag for the click listener.
     */
    View rootView;

    public TextView labelView;
    public ImageView iconView;
    public TextView timeView;
    public ImageView deleteView;
    public View divider;


    public NotificationFoldViewHolder(View itemView, int pos) {
        super(itemView);
        this.rootView = itemView;
        this.position = pos;
        this.labelView = (TextView) rootView.findViewById(R.id.tv_label);
        this.timeView = (TextView) rootView.findViewById(R.id.tv_time);
        this.divider = rootView.findViewById(R.id.v_bottom_divider);
        this.iconView = (ImageView) rootView.findViewById(R.id.tv_icon);
        this.deleteView = (ImageView) rootView.findViewById(R.id.tv_delete);
    }

}
