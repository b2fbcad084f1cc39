/*
 * Shows a list row with a superclass text label, an icon and a SwitchCompatEx toggle, built from
 * the settings_list_checkable_item layout. bindItem accepts two item kinds. A CheckableLinkItem
 * has its link loaded into the icon through the shared BitmapLoader from ItemTypes and then its
 * checked state applied, while a CheckboxItem only gets its checked state. Both paths go through
 * applyChecked, which sets the toggle on the holder held in the ItemViewHolder's content.
 */
package com.dorvivia.clean.widgets.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cleanapps.master.R;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.widgets.SwitchCompatEx;
import com.dorvivia.clean.widgets.adapter.ItemTypes;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.listitem.ItemHolder;
import com.dorvivia.clean.widgets.listitem.ItemHolderFactory;
import com.dorvivia.clean.widgets.listitem.TextItemHolder;

public final class CheckableSwitchHolder extends TextItemHolder {
	public SwitchCompatEx toggle;

    public static final class CheckableSwitchFactory implements ItemHolderFactory {
        @Override
        public final ItemHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            // The parent group is not used; viewType goes to the superclass unchanged.
            return new CheckableSwitchHolder(inflater, viewType);
        }
    }

    private CheckableSwitchHolder(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
    }

    @Override
    public final void initViews() {
        super.initViews();
        View toggleView = findView(R.id.sc_toggle);
		// A view that is missing or of another type leaves toggle null, and applyChecked then does
		// nothing.
		if (toggleView != null && toggleView instanceof SwitchCompatEx) {
            toggle = (SwitchCompatEx) toggleView;
        }
    }

    @Override
    public final View createView(LayoutInflater inflater) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A null root means the layout's root layout attributes are not applied, so width and
		// height params are set here.
		View view = inflater.inflate(R.layout.settings_list_checkable_item, null);
		view.setLayoutParams(layoutParams);
		return view;
	}

	@Override
	public final void bindItem(ListItem listItem, ItemViewHolder itemViewHolder, int groupPosition, int childPosition) {
		super.bindItem(listItem, itemViewHolder, groupPosition, childPosition);
		if (listItem instanceof ListItem.CheckableLinkItem) {
			ListItem.CheckableLinkItem checkableLinkItem = (ListItem.CheckableLinkItem) listItem;
			CheckableSwitchHolder holder = (CheckableSwitchHolder) itemViewHolder.content;
			if (holder != null && holder.icon != null) {
				// When ItemTypes has no BitmapLoader, the icon keeps whatever it showed before,
				// while the checked state is still applied.
				BitmapLoader adapter = ItemTypes.getInstance().getAdapter();
				if (adapter != null) {
					adapter.display(holder.icon, checkableLinkItem.link, null);
				}
			}
			applyChecked(itemViewHolder, checkableLinkItem);
		} else if (listItem instanceof ListItem.CheckboxItem) {
			applyChecked(itemViewHolder, listItem);
		}
	}

	private static void applyChecked(ItemViewHolder itemViewHolder, ListItem listItem) {
		// Takes the state from whichever of the two item types is given. For example, a
		// CheckboxItem whose isChecked() returns true turns the switch on, and any other item
		// yields false.
		boolean checked = listItem instanceof ListItem.CheckboxItem ? ((ListItem.CheckboxItem) listItem).isChecked() : listItem instanceof ListItem.CheckableLinkItem ? ((ListItem.CheckableLinkItem) listItem).isChecked() : false;
		if (itemViewHolder.content != null) {
			CheckableSwitchHolder holder = (CheckableSwitchHolder) itemViewHolder.content;
			if (holder != null && holder.toggle != null) {
				holder.toggle.setChecked(checked);
			}
		}
	}
}
