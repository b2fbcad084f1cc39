/*
 * Shows one section of notification toggles and saves each change back to preferences.
 * onCreateView reads six stored flags, each defaulting to true, and builds five items: the toolbar
 * checkbox plus four reminder items. It wraps them as one titled section for SectionAdapter. A
 * single shared toggleListener gets row clicks from the adapter, reads the clicked item from the
 * view tag, flips it, and uses its viewType to choose which preference key to write and which
 * event to log. It then syncs the row's switch to the new state.
 */
package com.dorvivia.clean.home.menu.settting.notification.notification_reminder;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.widgets.SwitchCompatEx;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.adapter.SectionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment provide a settings view for the user to toggle the notification toolbar and reminders
 */
public final class ReminderSettingsFragment extends BaseFragment {
    /**
     * Set in onCreateView and used there to hold the sections; a new adapter is made each time the
     * view is created.
     */
    SectionAdapter adapter;

    public static ReminderSettingsFragment newInstance() {
        ReminderSettingsFragment
                fragment = new ReminderSettingsFragment();
        fragment.setArguments(null);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_layout, null, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rcy_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Toggling a row only changes its content, not the list's size, so the RecyclerView can
        // skip measuring itself again.
        recyclerView.setHasFixedSize(true);
        adapter = new SectionAdapter(getActivity());
        // toggleListener is a field initializer, so it is already set when the fragment is
        // constructed, before this line runs.
        adapter.itemClickListener = toggleListener;
        adapter.headVisible = View.GONE;
        adapter.iconVisible = View.GONE;
        recyclerView.setAdapter(adapter);
        // This local points to the same object as the field; it shadows the field for the rest of
        // the method.
        SectionAdapter adapter = this.adapter;
        Resources res = getActivity().getResources();
        List sections = new ArrayList<>(2);

        List items = new ArrayList<>(6);
        // Index map: 0 toolbar, 1 charging, 2 low battery, 3 junk clean, 4 memory, 5 temperature.
        // A key that was never saved reads as true, so every toggle starts on.
        boolean[] states = new boolean[]{
                PreferenceHelper.getInstance().getBoolean("is_notification_toolbar_enable", true),
                PreferenceHelper.getInstance().getBoolean("is_notification_charging_reminder_enable", true),
                PreferenceHelper.getInstance().getBoolean("is_notification_battery_reminder_enable", true),
                PreferenceHelper.getInstance().getBoolean("is_notification_clean_reminder_enable", true),
                PreferenceHelper.getInstance().getBoolean("is_notification_memory_reminder_enable", true),
                PreferenceHelper.getInstance().getBoolean("is_notification_temperature_reminder_enable", true)
        };

        // No number is passed for this item; toggleListener saves it only when its viewType is 1.
        items.add(new ListItem.CheckboxItem(res.getString(R.string.notification_toolbar), states[0]));

        // The numbers 3 to 6 passed to these items are the values toggleListener switches on. Each
        // one is one more than its states index, for example 3 with states[2] for low battery.
        items.add(new ListItem.CheckableTextItem(res.getString(R.string.low_battery_reminder),
                states[2], 3, getString(R.string.low_battery_reminder_desc)));

        items.add(new ListItem.CheckableTextItem(res.getString(R.string.junk_clean_reminder),
                states[3], 4, getString(R.string.junk_clean_reminder_desc)));

        items.add(new ListItem.CheckableTextItem(res.getString(R.string.memory_reminder),
                states[4], 5, getString(R.string.memory_reminder_desc)));

        items.add(new ListItem.CheckableTextItem(res.getString(R.string.temperature_reminder),
                states[5], 6, getString(R.string.temperature_reminder_desc)));
        // Pair2 joins the section title with its items; the list gets this one section.
        sections.add(new Pair2(res.getString(R.string.notification_settings), items));

        // The sections are handed over after the adapter is attached, so the list fills once they
        // are set.
        adapter.setSections(sections);
        return view;
    }

    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Rows with no tag are ignored. Any tagged object that is not a CheckableTextItem is
            // handled as a CheckboxItem below.
            if (v.getTag() != null) {
                if (v.getTag() instanceof ListItem.CheckableTextItem) {
                    ListItem.CheckableTextItem checkableTextItem = (ListItem.CheckableTextItem) v.getTag();
                    // The item is flipped before it is read, so the stored value is the new state.
                    // For example, an item that was on saves false.
                    checkableTextItem.toggle();
                    boolean checked = checkableTextItem.isChecked();
                    int viewType = checkableTextItem.viewType;
                    // viewType identifies the reminder the item controls
                    switch (viewType) {

                        case 3:
                            PreferenceHelper.getInstance().putBoolean("is_notification_battery_reminder_enable", checked);
                            EventLogger.logSettingsItemClick("event_value_low_battery_reminder", checked);
                            break;

                        case 4:
                            PreferenceHelper.getInstance().putBoolean("is_notification_clean_reminder_enable", checked);
                            EventLogger.logSettingsItemClick("event_value_junk_clean_reminder", checked);
                            break;

                        case 5:
                            PreferenceHelper.getInstance().putBoolean("is_notification_memory_reminder_enable", checked);
                            EventLogger.logSettingsItemClick("event_value_memory_reminder_reminder", checked);
                            break;

                        case 6:
                            PreferenceHelper.getInstance().putBoolean("is_notification_temperature_reminder_enable", checked);
                            EventLogger.logSettingsItemClick("event_value_temperature_reminder_reminder", checked);
                            break;

                        case 2:
                            PreferenceHelper.getInstance().putBoolean("is_notification_charging_reminder_enable", checked);
                            EventLogger.logSettingsItemClick("event_value_charging_complete", checked);
                            break;
                    }
                    // The switch is set from the model after saving, so the row shows what was
                    // stored; a row with no sc_toggle view is left as it is.
                    View checkboxView = v.findViewById(R.id.sc_toggle);
                    if (checkboxView != null) {
                        ((SwitchCompatEx) checkboxView).setChecked(checkableTextItem.isChecked());
                    }
                } else {
                    ListItem.CheckboxItem checkboxItem = (ListItem.CheckboxItem) v.getTag();
                    checkboxItem.toggle();
                    boolean checked = checkboxItem.isChecked();
                    int viewType = checkboxItem.viewType;
                    // Only viewType 1 is persisted; any other checkbox type changes only in
                    // memory.
                    switch (viewType) {
                        case 1:
                            PreferenceHelper.getInstance().putBoolean("is_notification_toolbar_enable", checked);
                            EventLogger.logSettingsItemClick("event_value_notification_toolbar", checked);
                            break;
                    }
                    View checkboxView = v.findViewById(R.id.sc_toggle);
                    if (checkboxView != null) {
                        ((SwitchCompatEx) checkboxView).setChecked(checkboxItem.isChecked());
                    }
                }
            }
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

}
