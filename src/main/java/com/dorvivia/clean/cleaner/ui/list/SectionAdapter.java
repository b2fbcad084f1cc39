/*
 * Adapter for the outer list of junk groups: each row is a header with title, size, expand toggle
 * and a three-state select button, above a nested RecyclerView of that group's items. Binding
 * clears listeners before restoring saved state, then expands or collapses the nested list by
 * animating its height at 48dp per item. Events from the nested CleanItemAdapter come back through
 * a CleanItemListener that refreshes the header, resizes the nested list and forwards to the
 * GroupActionListener. The sections list is held by reference from the caller, so changes to it
 * must be followed by notify calls.
 */
package com.dorvivia.clean.cleaner.ui.list;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.widgets.animation.AddAnimatedItemAnimator;
import com.dorvivia.clean.image.BitmapLoader;

import java.util.ArrayList;

public final class SectionAdapter extends RecyclerView.Adapter implements GroupUpdateListener {
    /**
     * While false, rows get no toggle listeners and the check button is not clickable;
     * SelectAllRunnable turns it on.
     */
    public boolean selectionMode = false;
    /**
     * The outer list, set on attach and cleared on detach; onGroupUpdated does nothing while it is
     * null.
     */
    public RecyclerView recyclerView;
    /**
     * The StickyHeaderUpdateListener classes read these and apply them to recyclerView on each
     * animation frame.
     */
    public FrameLayout.LayoutParams stickyLayoutParams;
    public Rect stickyBounds;
    public int spacing;
    public int itemSpacing;
    public int itemWidth;
    final GroupActionListener listener;
    final Context context;
    /**
     * While true, expandSection animates from height 0; ExpandEndListener clears it after an
     * animated expansion and SectionCheckChangeListener sets it again for user expands.
     */
    boolean animateExpand = true;
    /**
     * Optional target for post-expand updates; when null the adapter handles them itself.
     */
    GroupUpdateListener sectionCallback;
    private ArrayList<JunkGroup> sections;

    public SectionAdapter(Context context, ArrayList<JunkGroup> sections, GridLayoutManager layoutManager, GroupActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.sectionCallback = null;
        this.sections = sections;
        // Every position takes one span, so with the single-column grid from SectionListController
        // each group fills a full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                return 1;
            }
        });
        this.itemWidth = DisplayUtils.dpToPx(context, 124);
    }

    /**
     * Smooth-scrolls the outer list so the updated group's header moves toward the top. It does
     * nothing while detached, while a fling is settling, or when the group is no longer in
     * sections.
     */
    @Override
    public final void onGroupUpdated(JunkGroup group) {
        if (this.recyclerView == null) {
            return;
        }
        int position = this.sections.indexOf(group);
        // A group missing from sections gives indexOf -1 and is ignored.
        if (this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING || position < 0) {
            return;
        }

        int items = group.items.size();
        if (this.recyclerView != null) {
            // The cast holds because GridLayoutManager extends LinearLayoutManager.
            int first = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();

            if (position <= (last)) {
                try {
                    // getChildAt takes an index among attached children, so position - first
                    // converts the adapter position; a group above the first visible row gives a
                    // negative index, getChildAt returns null, and the resulting exception is
                    // caught with no scroll.
                    View child = this.recyclerView.getChildAt(position - first);
                    // Scrolling by the header's top offset brings it to the top, e.g. a top of
                    // 300px scrolls by 300px.
                    int pos = child.getTop();
                    int viewHeight = DisplayUtils.dpToPx(App.getInstance(), 48);
                    // For the last visible group the scroll is capped at its expanded item height:
                    // 3 items at 48dp (144px at density 3) cap it at 432px, so a top of 500
                    // scrolls only 432.
                    if (position == last) {
                        pos = Math.min(pos, items * viewHeight);
                    }
                    this.recyclerView.smoothScrollBy(0, pos);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * Binds one group row; the group stored in the root view's tag by the previous bind decides
     * whether the nested adapter must be rebuilt.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ItemHolder itemHolder = (ItemHolder) viewHolder;
        if (itemHolder instanceof SectionHolder) {
            SectionHolder sectionHolder = (SectionHolder) itemHolder;
            JunkGroup oldGroup = null;

            if (sectionHolder.rootView.getTag() != null && sectionHolder.rootView.getTag() instanceof JunkGroup) {
                oldGroup = (JunkGroup) sectionHolder.rootView.getTag();
            }
            final JunkGroup group = sections.get(position);

            // Groups are matched by name, so a recycled holder showing a same-named group keeps
            // its nested adapter and item views.
            final boolean reloadItem = oldGroup == null || !TextUtils.equals(oldGroup.name, group.name);

            sectionHolder.rootView.setTag(group);
            sectionHolder.title.setText(group.name);
            sectionHolder.sizeText.setText(group.sizeText);

            final ToggleButton expandToggle = sectionHolder.expandToggle;

            // Listeners are cleared before setChecked so restoring state on a recycled view does
            // not fire the previous group's listener.
            expandToggle.setOnClickListener(null);
            expandToggle.setOnCheckedChangeListener(null);
            expandToggle.setChecked(group.expanded);
            // Outside selection mode the toggle only shows the state and nothing reacts to
            // changes.
            if (selectionMode) {
                sectionHolder.body.setOnClickListener(new ItemCheckClickListener(this, expandToggle));
                expandToggle.setOnCheckedChangeListener(new SectionCheckChangeListener(this, group, sectionHolder));
            }
            final ToggleButton checkButton = sectionHolder.checkButton;
            checkButton.setOnClickListener(null);
            checkButton.setOnCheckedChangeListener(null);

            // The header has three states: checked follows group.selected, and a partial icon
            // replaces the background when some but not all items are selected, e.g. 2 of 5
            // selected shows it, while 0 or 5 shows the normal toggle drawable.
            int selectedCount = countSelectedItems(group);
            checkButton.setChecked(group.selected);
            if (selectedCount != group.items.size() && selectedCount != 0) {
                checkButton.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_junk_selected_part, null));
            } else {
                checkButton.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.check_section_toggle, null));
            }
            if (selectionMode) {
                checkButton.setClickable(true);
                checkButton.setOnCheckedChangeListener(new SectionToggleListener(this, sectionHolder, group, checkButton));
            } else {
                checkButton.setClickable(false);
            }

            // The divider starts hidden; an expand shows it again, either at animation start or
            // immediately on the non-animated path.
            sectionHolder.dividerView.setVisibility(View.GONE);
            // expandSection and collapseSection each return early unless group.expanded matches
            // them, and both skip groups with no items.
            if (group.expanded) {
                this.expandSection(sectionHolder, group, reloadItem);
            } else {
                this.collapseSection(sectionHolder, group);
            }
        }
    }

    /**
     * getItemViewType returns a layout resource id, so the view type is passed straight to inflate
     * and every row is a SectionHolder.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int layoutId) {
        return new SectionHolder(LayoutInflater.from(context).inflate(layoutId, viewGroup, false), layoutId);
    }

    /**
     * Counts the items whose selected flag is set; an empty list gives 0, and items must not be
     * null.
     */
    static int countSelectedItems(JunkGroup junkGroup) {
        int count = 0;
        for (JunkItem item : junkGroup.items)
            count = item.selected ? count + 1 : count;
        return count;
    }

    /**
     * Shows and sizes a group's nested list at 48dp per item. If the list has no adapter yet or
     * reloadItems is true, it first builds a CleanItemAdapter whose listener keeps this header in
     * sync. Then it either animates from 0 to the full height or sets the height at once,
     * depending on animateExpand.
     */
    final void expandSection(final SectionHolder sectionHolder, final JunkGroup group, boolean reloadItems) {
        final RecyclerView recyclerView = sectionHolder.itemList;
        if (!group.expanded || recyclerView == null || group.items == null || group.items.size() <= 0) {
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        if (recyclerView.getAdapter() == null || reloadItems) {
            // Each listener captures this holder and group, which is why a new one is built
            // whenever the holder shows a different group.
            CleanItemListener itemListener = new CleanItemListener() {
                @Override
                public final void onItemChecked(JunkItem junkItem, boolean isChecked) {
                    // indexOf returns -1 for an item no longer in group.items, and get then
                    // throws, so the item must still be present.
                    int idx = group.items.indexOf(junkItem);
                    JunkItem item = group.items.get(idx);
                    item.selected = isChecked;
                    SectionAdapter.this.listener.onGroupClick(group);

                    // Recomputes the header's three-state display: all selected checks it, none
                    // unchecks it, and a partial selection swaps in the partial icon without
                    // changing the checked state.
                    int selectedCount = countSelectedItems(group);

                    if (selectedCount == group.items.size()) {
                        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.check_section_toggle, null);
                        sectionHolder.checkButton.setBackgroundDrawable(icon);
                        sectionHolder.checkButton.setChecked(true);
                    } else if (selectedCount == 0) {
                        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.check_section_toggle, null);
                        sectionHolder.checkButton.setBackgroundDrawable(icon);
                        sectionHolder.checkButton.setChecked(false);
                    } else {
                        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_junk_selected_part, null);
                        sectionHolder.checkButton.setBackgroundDrawable(icon);
                    }
                }

                // Also invoked by SectionListController.removeIgnoredItem after a row is removed:
                // it recomputes the group size from the remaining items, refreshes the header and
                // shrinks the list to its new row count.
                @Override
                public final void onItemClick(JunkItem junkItem) {
                    if (listener != null) {
                        listener.onGroupItemClick(group, junkItem);
                    }
                    // The size is the plain sum of item sizes, e.g. items of 1000 and 2500 give
                    // 3500 before formatting.
                    long size = 0;
                    if (group.items != null && group.items.size() > 0) {
                        for (JunkItem item : group.items) {
                            size += item.size;
                        }
                    }
                    String formatSize = DisplayUtils.formatSize(size);
                    group.sizeText = formatSize;
                    sectionHolder.sizeText.setText(formatSize);

                    int selectedCount = countSelectedItems(group);
                    if (selectedCount == group.items.size()) {
                        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.check_section_toggle, null);
                        sectionHolder.checkButton.setBackgroundDrawable(icon);
                        sectionHolder.checkButton.setChecked(true);
                    } else if (selectedCount == 0) {
                        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.check_section_toggle, null);
                        sectionHolder.checkButton.setBackgroundDrawable(icon);
                        sectionHolder.checkButton.setChecked(false);
                    } else {
                        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_junk_selected_part, null);
                        sectionHolder.checkButton.setBackgroundDrawable(icon);
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    // The target uses the nested adapter's current count, so going from 4 rows to
                    // 3 animates down to 3 × 48dp.
                    int nextSize = DisplayUtils.dpToPx(context, 48) * recyclerView.getAdapter().getItemCount();
                    ValueAnimator animator = ValueAnimator.ofInt(params.height, nextSize);
                    animator.setInterpolator(new LinearInterpolator());
                    // Using the item animator's remove duration keeps the height change in step
                    // with the row removal animation.
                    animator.setDuration(recyclerView.getItemAnimator().getRemoveDuration());
                    animator.addUpdateListener(new ExpandAllListener(SectionAdapter.this, params, recyclerView));
                    animator.start();
                }

                // Runs when the nested list becomes empty: it removes the whole group from the
                // outer list, shrinks the nested list, then reports the removal.
                @Override
                public final void onDataChanged() {
                    int idx = sections.indexOf(group);
                    // The bounds check skips a group that was already removed.
                    if (idx >= 0 && idx < getItemCount()) {
                        sections.remove(idx);
                        notifyItemRemoved(idx);
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    // With no items left the target height is 0.
                    int nextSize = DisplayUtils.dpToPx(context, 48) * recyclerView.getAdapter().getItemCount();
                    ValueAnimator animator = ValueAnimator.ofInt(params.height, nextSize);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(recyclerView.getItemAnimator().getRemoveDuration());
                    animator.addUpdateListener(new ExpandAllListener(SectionAdapter.this, params, recyclerView));
                    animator.start();

                    if (listener != null) {
                        listener.onGroupRemove(group);
                    }
                }

                @Override
                public final void onItemDelete(JunkItem junkItem, RecyclerView list) {
                    if (listener != null) {
                        listener.onGroupItemDelete(group, junkItem, list);
                    }
                }
            };
            // The 400ms add duration matches the 400ms expand animation below.
            CleanItemAdapter adapter = new CleanItemAdapter(context, group.items, itemListener);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setItemAnimator(new AddAnimatedItemAnimator());
            recyclerView.getItemAnimator().setAddDuration(400);
            recyclerView.setAdapter(adapter);
            // Pauses image loading while the item list scrolls and resumes it when idle
            RecyclerView.OnScrollListener imageLoadingScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(RecyclerView recyclerView, int itemCount) {
                    switch (itemCount) {
                        case RecyclerView.SCROLL_STATE_SETTLING:
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            // While the list is dragged or flung, clearing running pauses image
                            // loading.
                            adapter.imageCache.running.set(false);
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            BitmapLoader bitmapLoader = adapter.imageCache;
                            // On idle, running is set again and threads waiting on pauseLock are
                            // woken; notifyAll must be called while holding that lock, and the
                            // check skips the wake-up when loading was never paused.
                            if (!bitmapLoader.running.get()) {
                                bitmapLoader.running.set(true);
                                synchronized (bitmapLoader.pauseLock) {
                                    bitmapLoader.pauseLock.notifyAll();
                                }
                            }
                            break;
                    }
                }
            };
            recyclerView.setOnScrollListener(imageLoadingScrollListener);
        }
        // Full height is items × 48dp, e.g. 5 items at density 2 give 5 × 96 = 480px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        int nextSize = group.items.size() * DisplayUtils.dpToPx(context, 48);

        // The animated path starts from 0 and leaves the divider and the update report to
        // ExpandEndListener.
        if (animateExpand) {
            ValueAnimator animator = ValueAnimator.ofInt(0, nextSize);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(400);
            animator.addUpdateListener(new ExpandAllListener(this, params, recyclerView));
            animator.addListener(new ExpandEndListener(this, sectionHolder, group));
            animator.start();
        } else {
            params.height = nextSize;
            recyclerView.setLayoutParams(params);
            sectionHolder.dividerView.setVisibility(View.VISIBLE);
            if (this.sectionCallback != null) {
                this.sectionCallback.onGroupUpdated(group);
            } else {
                this.onGroupUpdated(group);
            }
        }

    }

    /**
     * Shrinks the nested list from its current height to 0 over 400ms and hides the divider at the
     * end; it returns early while group.expanded is true or the group has no items.
     */
    final void collapseSection(final SectionHolder sectionHolder, final JunkGroup group) {
        final RecyclerView recyclerView = sectionHolder.itemList;

        if (group.expanded || recyclerView == null || group.items == null || group.items.size() <= 0) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(params.height, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        animator.addUpdateListener(new ExpandAllListener(this, params, recyclerView));
        animator.addListener(new CollapseEndListener(this, sectionHolder));
        animator.start();
    }

    public final int getItemCount() {
        return sections.size();
    }

    /**
     * Every row uses the same section layout, and its resource id serves as the view type.
     */
    public final int getItemViewType(int position) {
        return R.layout.layout_clean_section;
    }

    /**
     * Base holder keeping the view type and root view; the root view's tag carries the bound
     * JunkGroup between binds.
     */
    protected static class ItemHolder extends RecyclerView.ViewHolder {
        int viewType;
        View rootView;

        public ItemHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            this.rootView = view;
        }
    }

    /**
     * Looks up the header and nested-list views once per inflated row so binds reuse them.
     */
    public static final class SectionHolder extends ItemHolder {
        LinearLayout body;
        TextView title;
        TextView sizeText;
        ToggleButton expandToggle;
        ToggleButton checkButton;
        RecyclerView itemList;
        View dividerView;

        SectionHolder(View view, int viewType) {
            super(view, viewType);
            body = (LinearLayout) view.findViewById(R.id.section_body);
            title = (TextView) view.findViewById(R.id.text_section);
            expandToggle = (ToggleButton) view.findViewById(R.id.toggle_button_section);
            sizeText = (TextView) view.findViewById(R.id.text_junk_size);
            checkButton = (ToggleButton) view.findViewById(R.id.check_button_section);
            itemList = (RecyclerView) view.findViewById(R.id.junk_item_list);
            dividerView = view.findViewById(R.id.v_bottom_divider);
        }
    }
}
