/*
 * Shows lock screen notifications as sections of a SectionedAdapter, each a Pair2 of a string key
 * and a StatusBarNotification list. Each section is a header followed by one row per entry.
 * Ordinary entries become cards with icon, title, text and tap handlers. A
 * StatusBarNotificationFold entry becomes a row of icons, one per folded group key, drawn by a
 * nested IconAdapter. The close and open handlers remove the entry from its section list and
 * report countNotifications to the callback, and setGroups swaps in new sections and calls
 * invalidateCache.
 */
package com.dorvivia.clean.lockscreen;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.base.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

public final class NotificationListAdapter extends SectionedAdapter {

    /**
     * Gets the remaining notification count after each close or open tap.
     */
    NotificationLockscreenView callback;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The outer list belongs to the adapter. addAll copies only the pairs' references, so the
     * inner lists are the caller's, and removals in the tap handlers change them too.
     */
    private List<Pair2<String, List<StatusBarNotification>>> groups;
    /**
     * Pixel values of 8 dp and 18 dp set in the constructor. smallPadding pads the clear label,
     * and largePadding is the width counted per folded icon.
     */
    private int smallPadding;
    private int largePadding;
    /**
     * Visibility given to every header's root view when it is bound.
     */
    int visibility = View.VISIBLE;
    private int flag = 0;

    @Override
    public void bindHeader(RecyclerView.ViewHolder viewHolder, int section) {
        // onCreateViewHolder returns a NotificationViewHolder for every type, so this cast holds.
        NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
        Pair2<String, List<StatusBarNotification>> group = sectionOf(section);
        // A section past the end gives null, and the header view is left unchanged.
        if (group != null) {
            holder.rootView.setVisibility(visibility);
        }
    }

    @Override
    public int getHeaderType() {
        // onCreateViewHolder maps this type, like any type other than 0 and 1, to the fold head
        // layout.
        return 2;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, final int section, final int position) {
        NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
        // getChild gives null for a position past the section's end, and then nothing is bound or
        // tagged.
        final StatusBarNotification item = getChild(section, position);
        if (item != null) {
            if (item instanceof StatusBarNotificationFold) {
                StatusBarNotificationFold notificationFold = (StatusBarNotificationFold) item;
                if (holder.listView != null) {
                    List<Pair2<String, List<StatusBarNotification>>> foldedGroups = notificationFold.foldedGroups;
                    List<String> imagePaths = new ArrayList<>();
                    if (foldedGroups != null && foldedGroups.size() > 0) {
                        for (Pair2<String, List<StatusBarNotification>> fold : foldedGroups) {
                            // A fold's icon list holds the key of each folded group, in order.
                            imagePaths.add(fold.first);
                        }
                    }
                    RecyclerView listView = holder.listView;
                    // A new layout manager and IconAdapter are set on every bind, so a recycled
                    // row never keeps the icons of an earlier fold.
                    listView.setLayoutManager(new CustomGridLayoutManager(context));
                    listView.setHasFixedSize(true);
                    listView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                    IconAdapter adapter = new IconAdapter(context);
                    listView.setAdapter(adapter);
                    adapter.icons.clear();
                    adapter.icons.addAll(imagePaths);
                    adapter.notifyDataSetChanged();
                    // show the ellipsis when the icons do not fit into 75% of the screen width
                    int width = ViewUtils.getScreenWidth(App.getInstance()) * 75 / 100;
                    // Example: with a 1080 px screen the limit is 810 px, and at 54 px per icon 15
                    // icons take 810 px, which is not below it, so the ellipsis shows. 14 icons
                    // take 756 px and hide it.
                    int cavity = largePadding * imagePaths.size();
                    if (width > cavity) {
                        holder.ellipsizeView.setVisibility(View.GONE);
                    } else {
                        holder.ellipsizeView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (getItemCount() > 0) {
                    Drawable appIcon = NotificationUtils.getAppIcon(item);
                    CharSequence title = NotificationUtils.getTitle(item);
                    CharSequence text = NotificationUtils.getText(item);
                    holder.logoView.setImageDrawable(appIcon);
                    holder.titleView.setText(title);
                    holder.bodyView.setText(text);
                    // section and item are captured at bind time. Close removes the item from that
                    // section's list and reports the new count, then asks the monitor to cancel
                    // the notification in the system.
                    holder.closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pair2<String, List<StatusBarNotification>> group = sectionOf(section);
                            if (group != null) {
                                if (group.second != null) {
                                    group.second.remove(item);
                                    callback.notifyRemaining(countNotifications());
                                    NotificationMonitor.getInstance().cancelNotification(item);
                                }
                            }
                        }
                    });
                    // Open sends the content intent, or the full screen intent when there is none.
                    // If sending throws, the exception skips the removal, so the item stays
                    // listed.
                    holder.layoutView.setOnClickListener(new View.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                        @Override
                        public void onClick(View v) {
                            try {
                                Notification notification = item.getNotification();
                                if (notification.contentIntent != null) {
                                    notification.contentIntent.send();
                                } else if (notification.fullScreenIntent != null) {
                                    notification.fullScreenIntent.send();
                                }

                                //remove
                                Pair2<String, List<StatusBarNotification>> group = sectionOf(section);
                                if (group != null) {
                                    if (group.second != null) {
                                        group.second.remove(item);
                                        callback.notifyRemaining(countNotifications());
                                    }
                                }
                            } catch (Exception e) {}
                        }
                    });
                }
            }
            // The tag maps the row back to its notification.
            holder.rootView.setTag(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Type 0 is a notification card and type 1 a fold row. Every other type, including header
        // type 2, gets the fold head.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.notification_item, null);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.lockscreen_notification_fold_item, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.recycler_layout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
            // The icon area is fixed at 75% of screen width, the same limit bindItem uses for the
            // ellipsis.
            int width = ViewUtils.getScreenWidth(App.getInstance()) * 75 / 100;
            linearLayoutParams.width = width;
            layout.setLayoutParams(linearLayoutParams);

            TextView clearView = (TextView) view.findViewById(R.id.notification_clear);
            float length = clearView.getPaint().measureText(clearView.getText().toString());
            // Width is the measured text plus smallPadding on each side. For example, 60 px of
            // text with 24 px padding gives 108 px.
            float finalWidth = length + smallPadding * 2;
            LinearLayout.LayoutParams clearParams = (LinearLayout.LayoutParams) clearView.getLayoutParams();
            clearParams.width = (int) finalWidth;
            clearView.setLayoutParams(clearParams);
            // The listener is read only when a fold row is created, so rows created before it is
            // set keep no listener.
            if (foldClickListener != null) {
                layout.setOnClickListener(foldClickListener);
                clearView.setOnClickListener(foldClickListener);
            }
        } else {
            view = inflater.inflate(R.layout.lockscreen_notification_fold_head, null);
        }
        return new NotificationViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return computeItemCount();
    }

    @Override
    public int getItemType(int section, int position) {
        // Folds give type 1. Ordinary entries, and positions past the end (where getChild gives
        // null), give 0.
        StatusBarNotification notification = getChild(section, position);
        if (notification instanceof StatusBarNotificationFold) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemIdAt(int position) {
        // IDs are adapter positions, so an entry's ID changes when entries before it are removed.
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public NotificationListAdapter(Context context, NotificationLockscreenView callback) {
        super();
        this.callback = callback;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        groups = new ArrayList<>();
        smallPadding = DisplayUtils.dpToPx(context, 8);
        largePadding = DisplayUtils.dpToPx(context, 18);
    }

    @Override
    public int computeSectionCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int offsetFor(int section) {
        // Number of entries in a section, or 0 for a section past the last.
        return groups != null && section < groups.size() ? groups.get(section).second.size() : 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setGroups(List<Pair2<String, List<StatusBarNotification>>> groups) {
        // Clearing first means null or empty input leaves no sections at all.
        this.groups.clear();
        if (groups != null && groups.size() > 0) {
            this.groups.addAll(groups);
        }
        // Called after every data change, so the base class works from the new sections.
        invalidateCache();
    }

    private StatusBarNotification getChild(int group, int position) {
        if (groups != null && group < groups.size()) {
            // A position past the section's list gives null rather than an index exception.
            if (position >= sectionOf(group).second.size()) {
                return null;
            }
            return sectionOf(group).second.get(position);
        }
        return null;
    }

    public Pair2<String, List<StatusBarNotification>> sectionOf(int section) {
        if (groups != null && section < groups.size()) {
            return groups.get(section);
        } else {
            return null;
        }
    }

    /**
     * Counts an ordinary entry as one and a fold as the total size of all its folded groups.
     * Example: two cards plus a fold over groups of 3 and 4 gives 2 + 3 + 4 = 9. An entry whose
     * counting throws, such as a fold with null groups, adds nothing.
     */
    int countNotifications() {
        int count = 0;
        for (Pair2<String, List<StatusBarNotification>> group : groups) {
            List<StatusBarNotification> items = group.second;
            if (items != null && items.size() > 0) {
                for (StatusBarNotification item : items) {
                    try {
                        if (item instanceof StatusBarNotificationFold) {
                            StatusBarNotificationFold fold = (StatusBarNotificationFold) item;
                            List<Pair2<String, List<StatusBarNotification>>> groups = fold.foldedGroups;
                            for (Pair2<String, List<StatusBarNotification>> g : groups) {
                                count += g.second.size();
                            }
                        } else {
                            count++;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return count;
    }

    /**
     * Click listener for fold rows and their clear labels, set by the owner before those rows are
     * created.
     */
    View.OnClickListener foldClickListener;
}
