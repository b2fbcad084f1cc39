/*
 * Lists the apps that can take a share, shown as a label and icon from PackageManager. Its caller
 * fills apps, and clicks go to clickListener. The adapter is itself the click handler for every
 * row. Each bind stores the row's ResolveInfo as the view tag, and onClick reads it back to pass
 * to the listener.
 */
package com.dorvivia.clean.home.menu.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cleanapps.master.R;

import java.util.ArrayList;
import java.util.List;

public final class ShareAppAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Filled directly by callers; the RecyclerView only sees changes after one of the adapter's
     * notify methods is called.
     */
    public List<ResolveInfo> apps = new ArrayList<>();
    /**
     * While null, clicks on rows do nothing.
     */
    public OnShareItemClickListener clickListener = null;
    private PackageManager packageManager;
    private Context context;

    public ShareAppAdapter(final Context context, PackageManager packageManager) {
        this.context = context;
        this.packageManager = packageManager;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.share_list_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appHolder = (AppViewHolder) holder;
        ResolveInfo app = apps.get(position);
        // Set on every bind so a recycled row always carries the app at its current position.
        appHolder.rootView.setTag(app);
        appHolder.rootView.setClickable(true);
        appHolder.rootView.setOnClickListener(this);
        // If loading fails, the error is logged and the row keeps whatever label or icon a
        // recycled holder showed before.
        try {
            CharSequence label = app.loadLabel(packageManager);
            Drawable icon = app.loadIcon(packageManager);
            appHolder.labelView.setText(label);
            appHolder.iconView.setImageDrawable(icon);
        } catch (Exception e) {
            Log.d("ShareAppAdapter", "e:" + e.toString());
        }
    }

    @Override
    public final void onClick(View v) {
        // The tag is the ResolveInfo stored in onBindViewHolder for this row.
        ResolveInfo app = (ResolveInfo) v.getTag();
        if (clickListener != null) {
            clickListener.onItemClick(app);
        }
    }

    @Override
    public final int getItemCount() {
        return apps.size();
    }

    /**
     * Caches the row's views once so binding skips repeated findViewById calls.
     */
    public static final class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;
        View rootView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.labelView = (TextView) itemView.findViewById(R.id.tv_label);
        }
    }

    public interface OnShareItemClickListener {
        void onItemClick(ResolveInfo app);
    }
}
