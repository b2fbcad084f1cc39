/*
 * Shows a settings row with a superclass text label, an icon and a ToggleButton, from the
 * settings_list_checkable_item_sp layout. bindItem takes a CheckableDetailItem, tags the toggle
 * with the item and loads the item's detail into the icon through the BitmapLoader from ItemTypes.
 * It then sets the toggle's checked state and attaches clickListener. The listener is a public
 * field read at bind time, so rows bound while it is null get no listener.
 */
package com.dorvivia.clean.widgets.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.cleanapps.master.R;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.widgets.adapter.ItemTypes;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.listitem.ItemHolder;
import com.dorvivia.clean.widgets.listitem.ItemHolderFactory;
import com.dorvivia.clean.widgets.listitem.TextItemHolder;

public final class ToggleButtonHolder extends TextItemHolder {
	public ToggleButton toggle;
    /**
     * Attached to the toggle only when both the toggle and the content's itemView are non-null.
     */
    public View.OnClickListener clickListener;

    public static final class ToggleButtonFactory implements ItemHolderFactory {
        @Override
        public final ItemHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new ToggleButtonHolder(inflater, viewType);
        }
    }

    private ToggleButtonHolder(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
    }

    @Override
    public final void initViews() {
        super.initViews();
        View toggleView = findView(R.id.sc_toggle_button);
		// A missing or non-ToggleButton view leaves toggle null, and bindItem then skips the tag,
		// the checked state and the listener.
		if (toggleView != null && toggleView instanceof ToggleButton) {
            toggle = (ToggleButton) toggleView;
        }
    }

    @Override
    public final View createView(LayoutInflater inflater) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Null-root inflation ignores the root's layout attributes, so explicit full-width,
		// wrap-height params are set.
		View view = inflater.inflate(R.layout.settings_list_checkable_item_sp, null);
		view.setLayoutParams(layoutParams);
		return view;
	}

	@Override
	public final void bindItem(ListItem listItem, ItemViewHolder itemViewHolder, int groupPosition, int childPosition) {
        boolean checked;
        super.bindItem(listItem, itemViewHolder, groupPosition, childPosition);
        if (listItem instanceof ListItem.CheckableDetailItem) {
            ListItem.CheckableDetailItem checkableDetailItem = (ListItem.CheckableDetailItem) listItem;
            ToggleButtonHolder holder = (ToggleButtonHolder) itemViewHolder.content;
            if (holder != null) {
                if (holder.toggle != null) {
                    // Storing the bound item as the tag lets a click handler read it back from the
                    // clicked view with getTag. Because the tag is reset on every bind, it tracks
                    // the item currently shown.
                    holder.toggle.setTag(listItem);
                }
                BitmapLoader adapter = ItemTypes.getInstance().getAdapter();
                if (adapter != null) {
                    // When ItemTypes has no loader, the icon is left as it was.
                    adapter.display(holder.icon, checkableDetailItem.detail, null);
                }
                if (checkableDetailItem instanceof ListItem.CheckableDetailItem) {
                    checked = ((ListItem.CheckableDetailItem) checkableDetailItem).isChecked();
                } else {
                    checked = false;
                }
                ToggleButtonHolder toggleHolder = (ToggleButtonHolder) itemViewHolder.content;
                if (toggleHolder != null && toggleHolder.toggle != null) {
                    toggleHolder.toggle.setChecked(checked);
                    if (itemViewHolder.content.itemView != null && this.clickListener != null) {
                        toggleHolder.toggle.setOnClickListener(this.clickListener);
                    }
                }
            }
        }
    }
}
