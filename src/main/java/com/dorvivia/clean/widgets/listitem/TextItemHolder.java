/*
 * Fills a text row from a ListItem: initViews finds the label, icon, red dot and divider views by
 * id, and bindItem writes the item's title, icon and checked flag into the holder carried by the
 * ItemViewHolder. Icon and red-dot visibility come from fields that restoreState reads from a
 * Bundle. When an OffsetProvider is set, the group's item count decides which dividers show and
 * how the top one is indented.
 */
package com.dorvivia.clean.widgets.listitem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;
import com.dorvivia.clean.widgets.adapter.ListItem;

import java.util.List;

public abstract class TextItemHolder extends ItemHolder {
    public OffsetProvider offsetProvider;
    /**
     * Left margin given to the top divider of every child except the first in a group.
     */
    public int indentMargin = 0;

    public TextView label;
    public ImageView icon;
    public FrameLayout iconContainer;
    public ImageView redPoint;
    public View topDivider;
    public FrameLayout bottomDivider;
    /**
     * Both start at 0, which is View.VISIBLE, until restoreState supplies other values.
     */
    public int iconVisibility;
    public int redPointVisibility;

    public interface OffsetProvider {
        int offsetFor(int section);
    }

    public TextItemHolder(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
    }

    @Override
    public final void bindGroup(Pair2<String, List<ListItem>> section, ItemViewHolder holder) { }

    @Override
    public void bindItem(ListItem item, ItemViewHolder holderinfo, int groupPosition, int childPosition) {
        if (holderinfo.content != null && holderinfo.content.itemView != null) {
            holderinfo.content.itemView.setTag(item);
        }

        // Views come from holderinfo.content, while the visibility values come from this holder.
        if (holderinfo.content instanceof TextItemHolder) {
            TextItemHolder holder = (TextItemHolder) holderinfo.content;
            holder.label.setText(item.title);
            holder.icon.setImageResource(item.iconRes);
            if (holder.iconContainer != null)
                holder.iconContainer.setVisibility(iconVisibility);
            else
                holder.icon.setVisibility(iconVisibility);

            // The red dot shows only for checked items, and then with redPointVisibility.
            if(item.checked)
                holder.redPoint.setVisibility(redPointVisibility);
            else
                holder.redPoint.setVisibility(View.GONE);

            if (offsetProvider != null) {
                ViewGroup.MarginLayoutParams params = null;
                if (holder.topDivider != null) {
                    params = (ViewGroup.MarginLayoutParams) holder.topDivider.getLayoutParams();
                }
                if (params != null) {
                    if (childPosition != 0)
                        params.leftMargin = indentMargin;
                    else
                        params.leftMargin = 0;
                    holder.topDivider.setLayoutParams(params);
                }
                // offsetFor gives the group's child count: 0 hides the top divider, and with 3
                // children only child 2 gets the bottom divider, since 3 == 2 + 1.
                if (offsetProvider.offsetFor(groupPosition) == 0) {
                    if (holder.topDivider != null)
                        holder.topDivider.setVisibility(View.GONE);
                } else if (holder.topDivider != null) {
                    holder.topDivider.setVisibility(View.VISIBLE);
                }
                if (offsetProvider.offsetFor(groupPosition) == childPosition + 1) {
                    if (holder.bottomDivider != null)
                        holder.bottomDivider.setVisibility(View.VISIBLE);
                } else if (holder.bottomDivider != null) {
                    holder.bottomDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void initViews() {
        // iconContainer and the dividers may be absent from a layout, since bindItem checks them
        // for null, but label, icon and redPoint are used without checks.
        label = (TextView) findView(R.id.tv_label);
        icon = (ImageView) findView(R.id.icon);
        iconContainer = (FrameLayout) findView(R.id.icon_framelayout);
        redPoint = (ImageView) findView(R.id.redPoint);
        topDivider = findView(R.id.v_top_divider);
        bottomDivider = (FrameLayout) findView(R.id.v_bottom_divider);
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // Bundle.getInt yields 0 for a missing key; any exception leaves the earlier values in
            // place.
            try {
                iconVisibility = savedInstanceState.getInt("item_icon_visible");
                redPointVisibility = savedInstanceState.getInt("item_red_point_visible");
            } catch (Exception ignored) { }
        }
    }
}
