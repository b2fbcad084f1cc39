/*
 * Shows active status-bar notifications as a sectioned RecyclerView list, grouped by package. Each
 * section is one header row with the app label, icon and delete button, followed by one item row
 * per notification. The fragment clears and refills `groups`, and the section and row counts are
 * read from that list. Item rows and header delete buttons share one click listener. Each of them
 * carries its data as a view tag: the notification for an item, the whole (package, notifications)
 * pair for a header. The listener uses that tag to tell them apart.
 */
package com.dorvivia.clean.home.menu.settting.notification.notification_fold_detail;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.lockscreen.NotificationUtils;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.base.SectionedAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class NotificationFoldAdapter extends SectionedAdapter {

    private LayoutInflater inflater;

    boolean is24Hour;
    private DateFormat timeFormat;

    private int headerHeight;
    private int headerTopMargin;
    private int itemPadding;

    /**
     * Each pair is (package name, notifications posted by that package), and a section's index is
     * its index in this list. The fragment replaces the contents in place and then calls
     * invalidateCache.
     */
    List<Pair2<String, List<StatusBarNotification>>> groups;

    //icon缓存
    private BitmapLoader imageLoader;

    View.OnClickListener clickListener;

    /**
     * Applied to the header label each time a header is bound.
     */
    int labelVisibility = View.VISIBLE;
    int timeVisibility = View.VISIBLE;

    /**
     * Returns null when there are no groups or the section index is at or past the end of the
     * list.
     */
    public Pair2<String, List<StatusBarNotification>> sectionOf(int section) {
        if (groups != null && section < groups.size()) {
            return groups.get(section);
        } else {
            return null;
        }
    }

    /**
     * The id is just the flat row offset, so it follows the position rather than a particular
     * notification.
     */
    @Override
    public final long getItemIdAt(int offset) {
        return offset;
    }

    @Override
    public final int computeSectionCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public final int offsetFor(int section) {
        // Number of item rows under a section's header; for example, a package with 3
        // notifications yields 3 rows. An out-of-range section yields 0.
        return (groups == null || section >= groups.size()) ? 0 : groups.get(section).second.size();
    }

    @Override
    public final int getHeaderType() {
        // The header type is 1 and every item is type 0; onCreateViewHolder treats 0 as an item
        // and anything else as a header.
        return 1;
    }

    @Override
    public final int getItemType(int section, int position) {
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LinearLayout.LayoutParams layoutParams;
        // Header rows override the height and top margin below.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (viewType == 0) {
            v = inflater.inflate(R.layout.notification_fold_item, null);
            TextView labelView = (TextView) v.findViewById(R.id.tv_label);
            // The label's width is set on its own layout params. For example, a 1080 px wide
            // screen gives 1080*72/100 = 777 px after integer truncation.
            layoutParams = (LinearLayout.LayoutParams) labelView.getLayoutParams();
            //label宽度：屏幕宽度的72%
            layoutParams.width = ViewUtils.getScreenWidth(App.getInstance())*72/100;
            // The listener is attached only when the view is created, so it must be set before the
            // list first creates rows.
            if (clickListener != null) {
                v.setOnClickListener(clickListener);
            }
        }else {
            v = inflater.inflate(R.layout.notification_fold_head, null);
            // Headers get the fixed 46 dp height and 10 dp top margin that were converted to
            // pixels in the constructor.
            llp.height = headerHeight;
            llp.topMargin = headerTopMargin;
            if(clickListener!=null){
                // Only the delete button is clickable in a header; bindHeader puts the group pair
                // in its tag.
                View deleteView = v.findViewById(R.id.tv_delete);
                deleteView.setOnClickListener(clickListener);
            }
        }
        // Replaces whatever params the inflate gave, since it was inflated with a null parent.
        v.setLayoutParams(llp);
        // The view type is passed as the holder's second argument.
        return new NotificationFoldViewHolder(v, viewType);
    }

    @Override
    public final void bindHeader(RecyclerView.ViewHolder vh, int headindex) {
        NotificationFoldViewHolder viewHolder = (NotificationFoldViewHolder) vh;
        Pair2<String, List<StatusBarNotification>> sec = sectionOf(headindex);
        if(sec!=null){
            String pkg = sec.first;
            // The label is looked up from the package info on every bind.
            viewHolder.labelView.setText(AppUtils.getAppLabel(AppUtils.getPackageInfo(App.getInstance(), sec.first, 0)));
            viewHolder.labelView.setVisibility(labelVisibility);
            // The icon is loaded by package name through the shared BitmapLoader.
            if (pkg != null && viewHolder.iconView != null) {
                imageLoader.display(viewHolder.iconView, pkg, null);
            }
            //delete
            viewHolder.deleteView.setTag(sec);
        }
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder vh, int group, int offset) {
        NotificationFoldViewHolder viewHolder = (NotificationFoldViewHolder) vh;
        StatusBarNotification notification = null;
        // The notification stays null when the group or offset is out of range, and the row's tag
        // is then null too.
        if (groups != null && group < groups.size()) {
            if (offset < sectionOf(group).second.size()) {
                notification = sectionOf(group).second.get(offset);
            }
        }
        viewHolder.rootView.setTag(notification);
        CharSequence title = null;
        CharSequence text = null;
        // Failures while reading the title or text are swallowed so that the row still renders,
        // possibly with an empty label.
        try {
            title = NotificationUtils.getTitle(notification);
        } catch (Exception ignored) {
        }
        try {
            text = NotificationUtils.getText(notification);
        } catch (Exception ignored) {
        }
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title.toString());
        }
        // Title and text are joined by a newline only when both are non-empty; with neither, the
        // label is cleared.
        if (text != null) {
            if(sb.toString().length()>0){
                sb.append("\n");
                sb.append(text.toString());
            }else {
                sb.append(text.toString());
            }
        }
        if (viewHolder.labelView != null) {
            viewHolder.labelView.setText(sb.toString());
        }
        if(viewHolder.timeView !=null){
            try {
                // If formatting fails, for example for a null notification, the exception is
                // ignored and the view keeps its current text.
                viewHolder.timeView.setText(timeFormat.format(new Date(notification.getPostTime())));
            } catch (Exception ignored) {}
        }
    }

    @Override
    public final int getItemCount() {
        // Delegates to the base class's count, which is built from the section count and the
        // per-section row counts.
        return this.computeItemCount();
    }

    public NotificationFoldAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        // The 12-hour pattern has no AM/PM marker, so a post time of 14:05 shows as 02:05.
        timeFormat = new SimpleDateFormat(is24Hour ? "HH:mm" : "hh:mm", Locale.getDefault());

        // These dp sizes are converted to pixels once here and reused for every header.
        headerHeight = DisplayUtils.dpToPx(context, 46);
        itemPadding = DisplayUtils.dpToPx(context, 8);
        headerTopMargin = DisplayUtils.dpToPx(context, 10);

        // The list starts empty, so every count is 0 until the fragment fills it.
        groups = new ArrayList<Pair2<String, List<StatusBarNotification>>>();

        imageLoader = BitmapLoader.getInstance(context);
    }

}
