/*
 * Each item of the list is one ImageView bound to the string at that position. The caller fills
 * the package-visible icons list directly and then calls a notify method. getItemCount reads the
 * list's size, and onBindViewHolder passes the string at each position to the shared BitmapLoader
 * for display.
 */
package com.dorvivia.clean.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cleanapps.master.R;
import com.dorvivia.clean.image.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one image per string in icons, loaded through BitmapLoader.
 */
public final class IconAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private BitmapLoader imageLoader;
    /**
     * Package-visible and changed by the caller; the adapter never notifies itself, so each change
     * must be followed by a notify call.
     */
    List<String> icons = new ArrayList<>();

    public IconAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = BitmapLoader.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconViewHolder(inflater.inflate(R.layout.notification_icon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only IconViewHolder holders are bound; any other holder is left as it is.
        if (holder instanceof IconViewHolder) {
            IconViewHolder viewHolder = (IconViewHolder) holder;
            // logo is null when the item layout has no notification_logo view, and then the item
            // stays blank.
            if (viewHolder.logo != null) {
                imageLoader.display(viewHolder.logo, icons.get(position), null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    private static final class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public IconViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.notification_logo);
        }
    }
}
