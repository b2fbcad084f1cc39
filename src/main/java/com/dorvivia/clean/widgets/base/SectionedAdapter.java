/*
 * Flattens sections into one RecyclerView list where each section takes a header position followed
 * by its items, and routes view types and binding to the header or item callbacks. Subclasses give
 * the section count and, through offsetFor, each section's item count; both are cached, as are the
 * position-to-section and position-to-index lookups. Because those caches are keyed by position,
 * invalidateCache must be called whenever the data changes, and it also notifies the RecyclerView.
 */
package com.dorvivia.clean.widgets.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Both defaults are 0, so headers and items share one view type unless getHeaderType or
     * getItemType is overridden.
     */
    private static int headerType = 0;
    private static int itemType = 0;

    private SparseArray<Integer> sectionIndexCache = new SparseArray<>();
    private SparseArray<Integer> itemIndexCache = new SparseArray<>();
    private SparseArray<Integer> sectionSizeCache = new SparseArray<>();
    /**
     * -1 marks a count not yet computed.
     */
    private int cachedItemCount = -1;

    private int cachedSectionCount = -1;

    public abstract int computeSectionCount();

    public abstract int offsetFor(int section);

    public abstract void bindHeader(VH holder, int section);

    public abstract void bindItem(VH holder, int section, int index);

    public abstract long getItemIdAt(int position);

    public final void invalidateCache() {
        sectionIndexCache.clear();
        itemIndexCache.clear();
        sectionSizeCache.clear();
        cachedItemCount = -1;
        cachedSectionCount = -1;
        super.notifyDataSetChanged();
    }

    public final int computeItemCount() {
        // Only a positive count is reused, so an empty adapter recounts on every call; each
        // section adds its size plus one for its header.
        if (cachedItemCount > 0) {
            return cachedItemCount;
        }
        int itemCount = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            itemCount += sectionSize(i) + 1;
        }
        cachedItemCount = itemCount;
        return itemCount;
    }

    @Override
    public final long getItemId(int position) {
        int section = sectionOf(position);
        int index = itemIndexOf(position);
        // getItemIdAt receives the flat position, so headers and items in different sections
        // get distinct ids.
        return getItemIdAt(position);
    }

    public int getItemType(int section, int index) {
        return itemType;
    }

    public int getHeaderType() {
        return headerType;
    }

    @Override
    public final int getItemViewType(int position) {
        int viewType = 0;
        if (isHeaderPosition(position)) {
            int section = sectionOf(position);
            viewType = getHeaderType();
        } else {
            int section = sectionOf(position);
            int index = itemIndexOf(position);
            viewType = getItemType(section, index);
        }
        return viewType;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        boolean isHeader = isHeaderPosition(position);
        int section = sectionOf(position);
        if (isHeader) {
            bindHeader(holder, section);
        } else {
            bindItem(holder, section, itemIndexOf(position));
        }
    }

    private int sectionSize(int section) {
        Integer cache = sectionSizeCache.get(section);
        if (cache != null) {
            return cache;
        }
        // offsetFor's result is taken as the number of items in the section.
        int size = offsetFor(section);
        sectionSizeCache.put(section, size);
        return size;
    }

    private int getSectionCount() {
        if (cachedSectionCount >= 0) {
            return cachedSectionCount;
        }
        cachedSectionCount = computeSectionCount();
        return cachedSectionCount;
    }

    /**
     * Walks the sections, each covering size + 1 positions from its header; with sizes 2 and 3,
     * section 1 spans positions 3 to 6, so position 5 maps to section 1. Positions past the end
     * return 0 and are not cached.
     */
    private int sectionOf(int position) {
        Integer cache = sectionIndexCache.get(position);
        if (cache == null) {
            int headerPos = 0;
            for (int sec = 0; sec < getSectionCount(); sec++) {
                final int size = sectionSize(sec);
                int next = headerPos + size + 1;
                if (position >= headerPos && position < next) {
                    sectionIndexCache.put(position, sec);
                    return sec;
                }
                headerPos = next;
            }
            return 0;
        } else {
            return cache;
        }
    }

    private int itemIndexOf(int position) {
        Integer cache = itemIndexCache.get(position);
        if (cache == null) {
            int headerPos = 0;
            for (int sec = 0; sec < getSectionCount(); sec++) {
                final int size = sectionSize(sec);
                final int next = headerPos + size + 1;
                if (position >= headerPos && position < next) {
                    // The header is subtracted, so position 5 above gives index 5 - 3 - 1 = 1, and
                    // a header position gives -1.
                    int index = position - headerPos - 1;
                    itemIndexCache.put(position, index);
                    return index;
                }
                headerPos = next;
            }
            return 0;
        } else {
            return cache;
        }
    }

    private boolean isHeaderPosition(int position) {
        int headerPos = 0;
        for (int sec = 0; sec < getSectionCount(); sec++) {
            if (position == headerPos) {
                return true;
            }

            // Once headerPos passes the position, it lies among an earlier section's items, so the
            // walk can stop.
            if (position < headerPos) {
                return false;
            }

            headerPos += sectionSize(sec) + 1;
        }

        return false;
    }
}
