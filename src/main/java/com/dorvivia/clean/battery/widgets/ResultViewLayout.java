/*
 * Shows the result of a battery scan as two expandable sections, items recommended to clean and
 * items to keep, above an optimize button. reload fills the list helper from a BatteryResult and
 * stores it. Item clicks recount the selected items and refresh the button text. The button passes
 * the selected items to a CleanActionListener. reload must run before the button is clicked, since
 * the selection is read from the stored data.
 */
package com.dorvivia.clean.battery.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.battery.model.AppItem;
import com.dorvivia.clean.battery.model.BatteryResult;
import com.dorvivia.clean.battery.widgets.expandable.section.ItemClickListener;
import com.dorvivia.clean.battery.widgets.expandable.section.SectionItem;
import com.dorvivia.clean.battery.widgets.expandable.section.SectionedExpandableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives item clicks from SectionedExpandableHelper through the ItemClickListener interface.
 */
public class ResultViewLayout extends FrameLayout implements ItemClickListener {
	BatteryResult data;
	/**
	 * Count shown in the lite button text. It starts as the number of manual items and becomes the
	 * selected count after the first item click.
	 */
	int cleanItemSize;
	private SectionedExpandableHelper sectionedExpandableLayoutHelper;
	private LinearLayout optimizeButtonLayout;
	private TextView button;
	private TextView buttonLite;
	
	private CleanActionListener listener;

	public ResultViewLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public ResultViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public ResultViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLayout(context);
	}

	/**
	 * Inflates the layout into this view and wires the list helper and the button before any data
	 * is loaded.
	 */
	private void initLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.deep_clean_result, this, true);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		sectionedExpandableLayoutHelper = new SectionedExpandableHelper(context, recyclerView, this);

		optimizeButtonLayout = (LinearLayout) findViewById(R.id.optimize_button_layout);
		button = (TextView) findViewById(R.id.optimize_buttom);
		buttonLite = (TextView) findViewById(R.id.optimize_buttom_lite);

		optimizeButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					List<AppItem> list = getDeepCleanList();
					listener.onOptimizeClicked(list);
				}
			}
		});
	}

	/**
	 * Collects the selected items: manual items first, then auto items, each in their list order.
	 * It returns an empty list if nothing is selected.
	 */
	private List<AppItem> getDeepCleanList() {
		List<AppItem> list = new ArrayList<>();
		for (AppItem item : data.manualItems) {
			if (item.selected) {
				list.add(item);
			}
		}
		for (AppItem item : data.autoItems) {
			if (item.selected) {
				list.add(item);
			}
		}
		return list;
	}

	public void setButtonOnClickListener(CleanActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The "to clean" section is added only when there are manual items. A section with no title,
	 * icon or items separates the two lists only when both are non-empty. The "to keep" section
	 * needs auto items.
	 */
	public void reload(BatteryResult data) {
		cleanItemSize = data.manualItems.size();
		this.data = data;
		updateText();

		// clean list
		String hintText0 = getContext().getResources().getString(R.string.recommend_clean);
		// The count passed into the description string is the total number of manual items, not
		// the selected ones.
		String hintText1 = getContext().getResources().getString(R.string.recommend_clean_desc, data.manualItems.size());
		if (data.manualItems.size() > 0) {
			sectionedExpandableLayoutHelper.addSection(hintText0, hintText1, R.drawable.icon_hibernate, data.manualItems, true);
			if (data.autoItems.size() > 0) {
				sectionedExpandableLayoutHelper.addSection("", "", 0, null, false);
			}
		}

		// keep list
		String hintText2 = getContext().getResources().getString(R.string.recommend_keep);
		String hintText3 = getContext().getResources().getString(R.string.recommend_keep_desc, data.autoItems.size());
		if (data.autoItems.size() > 0) {
			sectionedExpandableLayoutHelper.addSection(hintText2, hintText3, R.drawable.icon_keep_awake, data.autoItems, false);
		}

		sectionedExpandableLayoutHelper.notifyDataSetChanged();
	}

	private void updateText() {
		String buttonText = getContext().getResources().getString(R.string.deep_clean_optimize_new);
		String liteButtonText = getContext().getResources().getString(R.string.deep_clean_optimize_new_size, cleanItemSize);
		button.setText(buttonText);
		buttonLite.setText(liteButtonText);
	}

	@Override
	public void itemClicked(AppItem item) {
		if (item.selected) {
			item.selected = true;
		} else {
			item.selected = false;
		}

		// Recounts from both lists, so the button text reflects selections in either section.
		cleanItemSize = getDeepCleanList().size();
		updateText();

		if (listener != null) {
			List<AppItem> list = getDeepCleanList();
			listener.onSelectionChanged(list);
		}
	}

	@Override
	public void itemClicked(SectionItem sectionItem) {

	}

	public LinearLayout getOptimizeButtonLayout() {
		return optimizeButtonLayout;
	}

	public void onDestroy() {

	}
	
	/**
	 * onOptimizeClicked fires on the button click and onSelectionChanged after each item click;
	 * both receive a newly built list of the selected items.
	 */
	public interface CleanActionListener {
		public void onOptimizeClicked(List<AppItem> list);
		public void onSelectionChanged(List<AppItem> list);
	}
}
