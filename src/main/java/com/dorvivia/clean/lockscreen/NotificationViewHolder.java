package com.dorvivia.clean.lockscreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cleanapps.master.R;

/**
 * Holds the subviews of one notification list item, looked up by id once when the holder is built,
 * so binding code reads the public fields instead of searching the item each time; the constructor
 * also keeps the view type it is given.
 */
public final  class NotificationViewHolder extends RecyclerView.ViewHolder {

    /**
     * The same view as itemView, kept for the lookups below.
     */
    View rootView;

    public TextView titleView, bodyView, ellipsizeView;
    public ImageView logoView, closeView;
    public ViewGroup layoutView;
    public RecyclerView listView;
    /**
     * The view type the adapter created this holder for.
     */
    private int viewType;

    public NotificationViewHolder(View itemView, int viewType) {
        super(itemView);
        rootView = itemView;
        this.viewType = viewType;
        // Any id missing from the layout leaves its field null.
        titleView = (TextView) rootView.findViewById(R.id.title);
        // The remaining ids are written fully qualified but come from the same R class as title.
        bodyView = (TextView) rootView.findViewById(com.cleanapps.master.R.id.body);
        logoView = (ImageView) rootView.findViewById(com.cleanapps.master.R.id.notification_logo);
        closeView = (ImageView) rootView.findViewById(com.cleanapps.master.R.id.notification_close);
        layoutView = (ViewGroup) rootView.findViewById(com.cleanapps.master.R.id.notification_layout);
        ellipsizeView = (TextView) rootView.findViewById(com.cleanapps.master.R.id.recycler_ellipsize);
        listView = (RecyclerView) rootView.findViewById(com.cleanapps.master.R.id.rcy_list);
    }
}
