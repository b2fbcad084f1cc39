/*
 * Builds a popup list menu. createOverflowMenu inflates a RecyclerView, adds a divider and fills
 * an OverflowAdapter, then wraps the view in a focusable PopupWindow for the caller to show. The
 * adapter's style and listener are copied into each OverflowViewHolder when it is created. The
 * holder reports clicks back with the adapter and row position. The two OverflowStyle constants
 * choose between a minimum-width row with an icon and a padded row with the icon hidden.
 */
package com.dorvivia.clean.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.widgets.DividerItemDecoration;
import com.dorvivia.clean.widgets.OnItemClickListener;
import com.dorvivia.clean.widgets.adapter.ListItem;

import java.util.ArrayList;
import java.util.List;

public final class OverflowMenu {
    public static PopupWindow createOverflowMenu(Context context,
                                                 List<ListItem> items,
                                                 OnItemClickListener listener,
                                                 int style)
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.action_overflow_menu, null);

        RecyclerView listView = ((RecyclerView) contentView.findViewById(R.id.rcv_menu));
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        final int dividerHeight = DisplayUtils.getDimenPx(context, R.dimen.list_item_divider_height);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A plain ColorDrawable reports -1 for its intrinsic size. This subclass reports its
        // bounds instead, so the decoration can read the divider height set below.
        ColorDrawable divider = new ColorDrawable(context.getResources().getColor(R.color.list_item_divider_color)) {
            @Override public int getIntrinsicHeight() { return getBounds().height(); }
            @Override public int getIntrinsicWidth() { return getBounds().width(); }
        };
        // Width is the longer screen side, so the divider spans a row in either orientation.
        // Example: a 1080x1920 screen gives a 1920 px wide divider, dividerHeight tall.
        divider.setBounds(0, 0, Math.max(metrics.widthPixels, metrics.heightPixels), dividerHeight);
        listView.addItemDecoration(new DividerItemDecoration(divider) );
        OverflowAdapter adapter = new OverflowAdapter(context);
        // Style and listener must be set before setAdapter. Holders copy them in their
        // constructor, so later changes do not reach rows already created.
        adapter.style = style;
        adapter.listener = listener;
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        // The last argument makes the popup focusable from the start, so it takes key events such
        // as back while open.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background, together with outside touchable, lets a touch outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setOnDismissListener(null);

        return popupWindow;
    }

    /**
     * Captures the listener and style once per row view. A rebound holder keeps these, and only
     * its icon and title change.
     */
    private static final class OverflowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RecyclerView.Adapter adapter;
        public ImageView icon;
        public TextView title;
        private OnItemClickListener listener;

        public OverflowViewHolder(View itemView, RecyclerView.Adapter adapter, OnItemClickListener listener, int style) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.overflow_item_image);
            title = (TextView) itemView.findViewById(R.id.overflow_item_text);

            this.listener = listener;
            this.adapter = adapter;

            itemView.setOnClickListener(this);

            // Only the two OverflowStyle values change the row. WithIcon gives a 180 dp minimum
            // width, NoIcon gives 16/14 dp padding and hides the icon, and any other value leaves
            // the layout as inflated.
            if (style == OverflowStyle.WithIcon) {
                itemView.setMinimumWidth(DisplayUtils.dpToPx(App.getInstance(), 180));
            } else if(style == OverflowStyle.NoIcon) {
                itemView.setPadding(DisplayUtils.dpToPx(App.getInstance(), 16)
                        , DisplayUtils.dpToPx(App.getInstance(), 14)
                        , DisplayUtils.dpToPx(App.getInstance(), 16)
                        , DisplayUtils.dpToPx(App.getInstance(), 14));
                icon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row was
                // removed or is mid-layout, and the listener receives that value unchanged.
                listener.onItemClick(adapter, getAdapterPosition());
            }
        }
    }

    /**
     * Holds its own list. createOverflowMenu clears it and copies the given items in, so later
     * changes to the caller's list do not show. getItem fails for a position outside the list.
     */
    public static final class OverflowAdapter extends RecyclerView.Adapter {
        List<ListItem> items;
        OnItemClickListener listener;
        private LayoutInflater inflater;
        private Context context;
        private int style;

        public OverflowAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
        }

        public ListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OverflowViewHolder h = (OverflowViewHolder) holder;
            ListItem i = getItem(position);
            // The icon is bound even in NoIcon style, where the view stays hidden.
            h.icon.setImageResource(i.iconRes);

            h.title.setText(i.title);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed only for layout params; attachToRoot is false because
            // RecyclerView adds the view itself.
            View view = inflater.inflate(R.layout.action_overflow_item, parent, false);
            OverflowViewHolder holder = new OverflowViewHolder(view, this, listener, style);
            return holder;
        }
    }

    /**
     * Plain int constants with a private constructor, matched against the style passed to
     * createOverflowMenu.
     */
    public static final class OverflowStyle {
        private OverflowStyle() {}
        public static final int
                WithIcon = 1,
                NoIcon = 2;
    }
}
