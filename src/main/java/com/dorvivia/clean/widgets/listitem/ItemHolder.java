/*
 * Base holder that inflates a row view and resolves its child views once, then fills them through
 * the bind methods.
 */
package com.dorvivia.clean.widgets.listitem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.widgets.adapter.ItemViewHolder;
import com.dorvivia.clean.widgets.adapter.ListItem;

import java.util.List;

/**
 * 每个Item由ItemHolder决定，负责处理数据填充
 */
public abstract class ItemHolder {
    private int layoutId;

    public View itemView;       // ItemHolder对应的view
    public Bundle savedState;

    public ItemHolder(LayoutInflater inflater, int layoutId) {
        this.layoutId = layoutId;
        // createView and initViews run from this constructor, before any subclass constructor body
        // or field initializer, so values set in initViews can be overwritten by those
        // initializers.
        itemView = createView(inflater);
        initViews();
    }

    public abstract View createView(LayoutInflater inflater);

    /**
     * 用于初始化各种view
     */
    public abstract void initViews();

    /**
     * 用于给分组填充数据
     */
    public abstract void bindGroup(Pair2<String, List<ListItem>> group, ItemViewHolder holderinfo);

    /**
     * 给view绑定数据
     */
    public abstract void bindItem(ListItem item, ItemViewHolder holderinfo, int groupPosition, int childPosition);

    public final View findView(int id) {
        // Returns null while no view exists.
        return itemView != null ? itemView.findViewById(id) : null;
    }

    public void restoreState(Bundle savedInstanceState) {
        // Only stores the Bundle; subclasses read values from it.
        savedState = savedInstanceState;
    }
}
