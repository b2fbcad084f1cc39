/*
 * Drives the main lock screen page, which shows the clock, date, battery and charging state, a
 * count of pending notifications, one native ad and an overflow menu. A StatusReceiver registered
 * in onCreate turns system time and power broadcasts into messages on timeHandler, and timeHandler
 * updates the views on its own thread. updateTime formats its strings on a worker thread and posts
 * the result back through the same handler. Views are bound in createView, which also subscribes
 * to the ad cache, while onCreate subscribes to NotificationMonitor and the receiver; onDestroy
 * releases all three. NotificationMonitor callbacks refresh the notification badge, and the menu
 * can turn the lock screen off or open the about screen.
 */
package com.dorvivia.clean.lockscreen;

import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.ads.cache.AdCacheListener;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.home.OverflowMenu;
import com.dorvivia.clean.home.menu.AboutActivity;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.BatteryUtils;
import com.dorvivia.clean.utils.ExceptionTypes;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.OnItemClickListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.formats.VShimmerLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class LockScreenSlidePage extends
		LockScreenPage implements View.OnClickListener, AdCacheListener, NotificationMonitor.NotificationCallback {

	// 广告
	private FrameLayout adsContainer;
	/**
	 * Image requests tied to this page, which onDestroy cancels through
	 * ViewUtils.cancelImageRequests.
	 */
	private List<ImageLoader.ImageContainer> adImageContainers = new ArrayList<>();
	private com.taltevel.ads.formats.AdItem nativeAd;

	private StatusReceiver statusReceiver;
    protected TextView timeText;
    protected TextView dateText;
    protected TextView batteryPercentText;
    private TextView batteryText;
    private Handler handler;
    private Runnable handlerRunnable;
    PopupWindow menuPopup;
	/**
	 * Set the first time back is pressed in the turn-off dialog, so the back event is tracked only
	 * once for this page.
	 */
	boolean backKeyPressed = false;
	private ImageView moreButton;

	private FrameLayout messageContainer;
	private ShimmerFrameLayout shimmerLayout;
	private TextView notificationCountText;
	private TextView redDotView;
	/**
	 * Guards onAdsReady so that only the first non-empty batch fills adsContainer.
	 */
	private boolean adLoaded = false;

    /**
     * Written by the worker thread in updateTime and read on the caller's thread, hence volatile.
     * It is true while a formatting thread runs, so overlapping ticks do not start a second
     * thread.
     */
    private volatile boolean timeUpdating = false;

    // 来自时钟的消息处理
    final private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ((String) msg.obj) {
				case Intent.ACTION_POWER_CONNECTED:
					// Any exception while showing the charging label is printed, and the message
					// is otherwise dropped.
					try {
						batteryPercentText.setVisibility(View.VISIBLE);
						batteryText.setVisibility(View.VISIBLE);
						batteryPercentText.setText(getContext().getResources().getString(R.string.lockscreen_charging));
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case Intent.ACTION_POWER_DISCONNECTED:
					batteryPercentText.setVisibility(View.GONE);
					batteryText.setVisibility(View.GONE);
					break;
				case Intent.ACTION_TIME_TICK:
				// Intent.ACTION_TIME_CHANGED has the action value TIME_SET, which is the action
				// StatusReceiver's filter registers.
				case Intent.ACTION_TIME_CHANGED:
				case Intent.ACTION_TIMEZONE_CHANGED:
					updateTime();
					break;

				case Intent.ACTION_BATTERY_CHANGED:
					updateBattery();
					break;

				// Carries the preformatted strings from updateTime's worker thread. The message is
				// skipped if createView has not bound the text views yet.
				case "update_time":
					if (timeText == null || dateText == null) {
						break;
					}

					Bundle bundle = msg.getData();
					String time = bundle.getString("time");
					String date = bundle.getString("date");

					timeText.setText(time);
					dateText.setText(date);

					break;
				default:
					break;
            }
        }
    };


	private KeyguardManager keyguardManager;


	public LockScreenSlidePage(LockScreenHost host) {
		super(host);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Each listener and receiver registered here is released in onDestroy, so every onCreate
		// must be paired with an onDestroy.
		NotificationMonitor.getInstance().addListener(this);
		AnalyticsManager.getInstance().trackEvent("event_create_lockscreen");
		statusReceiver = new StatusReceiver();
		statusReceiver.register(getContext());

		keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
    }

	/**
	 * Forwards each matching broadcast's action string to timeHandler as a what-0 message, so view
	 * updates happen on the handler's thread instead of inside onReceive.
	 */
	private final class StatusReceiver extends BaseBroadcastReceiver {
		@Override
		protected IntentFilter getIntentFilter() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.TIME_TICK");
			filter.addAction("android.intent.action.TIMEZONE_CHANGED");
			filter.addAction("android.intent.action.TIME_SET");
			filter.addAction("android.intent.action.BATTERY_CHANGED");
			filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
			filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			return filter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (timeHandler != null) {
				timeHandler.obtainMessage(0, intent.getAction()).sendToTarget();
			}
		}
	}

    @Override
	public View createView(LayoutInflater inflater, final ViewGroup container) {
        final View view = inflater.inflate(R.layout.lockscreen_fragment, container, false);
		moreButton = (ImageView) view.findViewById(R.id.iv_more);
		messageContainer = (FrameLayout) view.findViewById(R.id.fl_message);
		shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.sfl);
		notificationCountText = (TextView) view.findViewById(R.id.tv_message);
		redDotView = (TextView) view.findViewById(R.id.red_dot);

		adsContainer = (FrameLayout) view.findViewById(R.id.ads_container);
		batteryText = (TextView) view.findViewById(R.id.battery_text);
		timeText = (TextView) view.findViewById(R.id.ls_time);
		dateText = (TextView) view.findViewById(R.id.ls_date);
		batteryPercentText = (TextView) view.findViewById(R.id.ls_battery_percent);
		notificationCountText.setVisibility(View.GONE);
		moreButton.setOnClickListener(this);
		messageContainer.setOnClickListener(this);
		// Below API 19 the notification entry and both of its badges are hidden entirely.
		if (Build.VERSION.SDK_INT < 19) {
			messageContainer.setVisibility(View.GONE);
			notificationCountText.setVisibility(View.GONE);
			redDotView.setVisibility(View.GONE);

		} else if (!AppUtils.isNotificationAccessEnabled(getContext()) && !PreferenceHelper.getInstance().getBoolean("lock_screen_has_show_red_dot")) {
			// The red dot is shown only while notification access is not granted and the
			// "lock_screen_has_show_red_dot" preference is not yet set.
			redDotView.setVisibility(View.VISIBLE);
		}

		// Add ads
		if (AdCacheManagerImpl.getInstance().getWaitTime(10) == 0) {
			AdCacheManagerImpl.getInstance().addListener(10, this);
			AdCacheManagerImpl.getInstance().loadPlacement(10);
		}

        return view;
    }

	@Override
	public void onAdClicked() {
		android.util.Log.d("ps-ad", "lockscreen onAdClick");
		// Clicking the ad closes the host.
		this.finishHost();
	}

	@Override
	public void onAdsReady(List<AdItem> ads) {
		android.util.Log.d("ps-ad", "onAdLoaded");
		// Only the first item of the first non-empty list is used, and later calls are ignored
		// once adLoaded is true.
		if (ads != null && ads.size() > 0 && !adLoaded) {
			nativeAd = ads.get(0);

			try {


				// adLoaded is set before the views are built. If inflation or binding throws, the
				// outer catch swallows the error and no later ad list is tried.
				adLoaded = true;
				// Inflated with the application context and no parent. The VNativeAdView created
				// below wraps it, and that wrapper is what goes into adsContainer.
				final ViewGroup adView = (ViewGroup) LayoutInflater.from(getContext().getApplicationContext())
						.inflate(R.layout.lockscreen_ad_layout, null, false);
				adView.findViewById(R.id.ll_layout);
				ImageView imageView = (ImageView) adView.findViewById(R.id.iv_banner);
				ImageView iconView = (ImageView) adView.findViewById(R.id.iv_icon);
				TextView actionButton = (TextView) adView.findViewById(R.id.btn_action);
				TextView adBodyView = (TextView) adView.findViewById(R.id.tv_description);
				TextView titleView = (TextView) adView.findViewById(R.id.tv_title);
				LinearLayout ratingLayout = (LinearLayout) adView.findViewById(R.id.rating_layout);
				adView.findViewById(R.id.rb_stars);
				TextView adSignView = (TextView) adView.findViewById(R.id.inset_ad_sign);
				VShimmerLayout shimmerLayout = (VShimmerLayout) adView.findViewById(R.id.v_shimmer_layout);
				VNativeAdView adContainerView;
					adContainerView = new VNativeAdView(getContext());

				// The wrapper is given each sub-view it must fill before setNativeAd binds the ad
				// to them.
				adContainerView.withContainerView(adView).withTitleView(titleView).withBodyView(adBodyView).withCtaView(actionButton)
						.withIconView(iconView).withImageView(imageView).withShimmerLayout(shimmerLayout);
				adContainerView.setNativeAd(this.nativeAd);

				ratingLayout.setVisibility(View.GONE);
				adBodyView.setVisibility(View.VISIBLE);
				adSignView.setVisibility(View.VISIBLE);

				try {
					adsContainer.addView(adContainerView);
				} catch (Exception ex) {
					// A failure while adding the view is rethrown as a ValidationException, which
					// the enclosing catch then discards.
					throw new ExceptionTypes.ValidationException(this.getClass().getName() + " mAdContainer " + ex.toString());
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onAdFailed() {

	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null && handlerRunnable != null) {
            handler.removeCallbacks(handlerRunnable);
        }
        // Removes both message kinds: what 0 from StatusReceiver and what 1 from updateTime.
        // Without this, queued updates could still reach the views after destruction.
        if(timeHandler != null) {
            timeHandler.removeMessages(0);
            timeHandler.removeMessages(1);
        }

        ViewUtils.cancelImageRequests(adImageContainers);

		NotificationMonitor.getInstance().removeListener(this);
		// Undoes the registration made in onCreate. Android throws IllegalArgumentException for a
		// receiver that was never registered, so this relies on onCreate having run.
		this.getContext().unregisterReceiver(this.statusReceiver);

		AdCacheManagerImpl.getInstance().removeListener(10, this);

    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Refreshes the charging label, clock, battery and notification count when state is saved.
		// The count is hidden when NotificationMonitor is unsupported.
		if (BatteryUtils.isPluggedIn(App.getInstance().getApplicationContext())) {
			batteryPercentText.setText(getContext().getResources().getString(R.string.lockscreen_charging));
		} else {
			batteryPercentText.setVisibility(View.GONE);
		}
		updateTime();
		updateBattery();
		// The reply arrives through onNotificationsLoaded.
		NotificationMonitor.getInstance().requestActiveNotifications();
		if (!NotificationMonitor.isSupported()) {
			notificationCountText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes at once, because TIME_TICK is only broadcast once a minute.
		updateTime();
		updateBattery();
		if (shimmerLayout != null) {
			// The shimmer sweeps for 1000 ms and then waits 2000 ms before restarting; onPause
			// stops it.
			shimmerLayout.setDuration(1000);
			shimmerLayout.setRepeatDelay(2000);
			shimmerLayout.setBaseAlpha(0.6f);
			shimmerLayout.setRepeatMode(ValueAnimator.RESTART);
			shimmerLayout.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR);
			shimmerLayout.startShimmerAnimation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (shimmerLayout != null) {
			shimmerLayout.stopShimmerAnimation();
		}
	}

	@Override
    public void onClick(View v) {
        switch(v.getId()) {
			case R.id.iv_more:
				// The popup is built on the first tap and reused after that. Each entry's viewType
				// picks its action: 2 opens About and 1 shows the turn-off dialog.
				if (menuPopup == null) {
					List<ListItem> list = new ArrayList<>();
					list.add(new ListItem(getString(R.string.lockscreen_turnoff), 0, 1));
					list.add(new ListItem(getString(R.string.lockscreen_about), 0, 2));
					menuPopup = OverflowMenu.createOverflowMenu(getContext(), list, new OnItemClickListener() {
						@Override
						public void onItemClick(RecyclerView.Adapter adapter, int position) {
							OverflowMenu.OverflowAdapter theAdapter = (OverflowMenu.OverflowAdapter) adapter;
							ListItem item = theAdapter.getItem(position);
							if (item != null) {
								switch (item.viewType) {
									case 2:
										AnalyticsManager.getInstance().trackEvent("event_lockscreen_click_about");
										startActivitySafely(new Intent(getContext(), AboutActivity.class));
										break;
									case 1:
										AnalyticsManager.getInstance().trackEvent("event_lockscreen_click_turn_off");
										AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
										final View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.lockscreen_turnoff, null);
										builder.setView(dialogLayout);
										final AlertDialog dialog = builder.create();
										((TextView) dialogLayout.findViewById(R.id.turn_off)).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												AnalyticsManager.getInstance().trackEvent("event_lockscreen_click_dialog_turn_off");
												// Turning off stores is_smart_lock_enable as false,
												// logs the new status, then dismisses the dialog and
												// closes the host.
												PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", false);
												EventLogger.logSmartLockStatus("event_value_lockscreen", false);
												dialog.dismiss();
												finishHost();
											}
										});
										((TextView) dialogLayout.findViewById(R.id.not_now)).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												AnalyticsManager.getInstance().trackEvent("event_lockscreen_click_not_now");
												dialog.dismiss();
											}
										});
										dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
												// The event is tracked at most
												// once per page, since backKeyPressed is never
												// reset. Returning false keeps normal dialog back
												// handling.
												if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyPressed) {
													Log.d("ps-ad", "KEYCODE_BACK");
													AnalyticsManager.getInstance().trackEvent("event_lockscreen_click_dialog_back");
													backKeyPressed = true;
												}

												return false;
											}
										});

										// A BadTokenException, raised when the window token is no
										// longer valid, is ignored, and the dialog simply does not
										// appear.
										try {
											dialog.show();
										} catch (WindowManager.BadTokenException e) {

										}

										break;
									default:
										break;
								}
								// The popup is dismissed after any non-null item, including
								// unknown types.
								menuPopup.dismiss();
							}
						}
					}, OverflowMenu.OverflowStyle.NoIcon);
				}

				try {
					if (ViewUtils.isRtlLayout(App.getInstance().getApplicationContext())) {
						// Anchored to the top-right in RTL layouts and to the top-left otherwise,
						// offset 45 px on each axis.
						menuPopup.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 45, 45);
					} else {
						menuPopup.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 45, 45);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				AnalyticsManager.getInstance().trackEvent("event_lockscreen_click_menu");
				break;

			case R.id.fl_message:
				// The message entry switches the host to page 2.
				host.setCurrentPage(2);
				break;
			default:
				break;
        }
    }

	/**
	 * Formats the time and date on a new thread and hands the results to timeHandler as an
	 * "update_time" message, so the views are only touched on the handler's thread. Nothing
	 * happens when getContext() is null or a previous thread is still running.
	 */
	private void updateTime() {
		final Date date = new Date();
        if(getContext() != null) {
            if(!timeUpdating) {

				try {
					Thread updateThread = new Thread() {
						@Override
						public void run() {
							timeUpdating = true;

							try {
								// At 14:05 the 24-hour setting gives "14:05" and the 12-hour
								// setting gives "02:05". The hh pattern adds no AM/PM marker.
								String pattern = DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm";
								String time = (new SimpleDateFormat(pattern, Locale.getDefault())).format(date);
								// Gives the full weekday name, the unpadded day and the full month
								// name, in the default locale.
								String theDate = (new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault())).format(date);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "update_time";
								Bundle bundle = new Bundle();
								bundle.putString("time", time);
								bundle.putString("date", theDate);
								msg.setData(bundle);
								// Exceptions and OutOfMemoryError are swallowed, so timeUpdating
								// is still reset afterwards.
								if (timeHandler != null) {
									timeHandler.sendMessage(msg);
								}
							} catch (Exception e) {

							} catch (OutOfMemoryError e) {

							}

							timeUpdating = false;
						}
					};
					// timeUpdating only becomes true once the thread runs. If starting the thread
					// fails with OutOfMemoryError, the flag stays false and a later call can try
					// again.
					updateThread.start();
				} catch (OutOfMemoryError e) {

				}
			}
		}
	}

	/**
	 * For a level of 85 the text is "85%", and the span covers only the last character, so the
	 * percent sign is drawn at 0.7 size. batteryText is updated only while plugged in. At 100
	 * percent the charging-complete label replaces whatever the label showed, plugged in or not.
	 */
	private void updateBattery() {
		int percentage = BatteryUtils.getBatteryLevel(App.getInstance().getApplicationContext());
		SpannableString percentString = new SpannableString(percentage + "%");
		percentString.setSpan(new RelativeSizeSpan(0.7f), percentString.length() - 1, percentString.length(), 0);
		if (BatteryUtils.isPluggedIn(App.getInstance().getApplicationContext())) {
			batteryPercentText.setText(getContext().getResources().getString(R.string.lockscreen_charging));
			batteryText.setText(percentString);
		}
		if(percentage == 100) {
			batteryPercentText.setVisibility(View.VISIBLE);
			batteryPercentText.setText(getContext().getResources().getString(R.string.lockscreen_charging_completed));
		}
	}

	@Override
	public void onNotificationsLoaded(StatusBarNotification[] notifications) {
		// Counting requires both monitor support and this app's package being among the enabled
		// notification listeners.
		App app = App.getInstance();
		Set<String> listenerPackages = NotificationManagerCompat.getEnabledListenerPackages(app);
		boolean listening;
		if (NotificationMonitor.isSupported() && listenerPackages.contains(app.getPackageName()))
			listening = true;
		else {
			listening = false;
		}
		if (listening) {
			// Only notifications that NotificationUtils.filterWithText keeps are counted. Counts
			// above 99 show as "N": 120 gives "N", 7 gives "7", and 0 hides the badge.
			List<?> filtered = NotificationUtils.filterWithText(Arrays.asList(notifications));
			int count = filtered.size();
			String countText;
			if (count > 99)
				countText = "N";
			else {
				countText = String.valueOf(count);
			}
			this.notificationCountText.setText(countText);
			int visibility;
			if (count == 0)
				visibility = View.INVISIBLE;
			else {
				visibility = View.VISIBLE;
			}
			this.notificationCountText.setVisibility(visibility);
		} else {
			this.notificationCountText.setVisibility(View.INVISIBLE);
		}
		// This check runs last, so a disabled is_notification_clean_enable preference hides the
		// badge whatever the count.
		if (!PreferenceHelper.getInstance().getBoolean("is_notification_clean_enable")) {
			this.notificationCountText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPosted() {
		// A post and a removal both re-query the full list, which comes back through
		// onNotificationsLoaded.
		NotificationMonitor.getInstance().requestActiveNotifications();
	}

	@Override
	public void onRemoved() {
		NotificationMonitor.getInstance().requestActiveNotifications();
	}

	/**
	 * Always sets the text, but can only hide the badge: a count of 0 or the cleaning preference
	 * being off makes it GONE. Otherwise its visibility stays as it was.
	 */
	public void setNotificationCount(int count) {
		this.notificationCountText.setText(String.valueOf(count));
		if ((count == 0) || (!PreferenceHelper.getInstance().getBoolean("is_notification_clean_enable")))
			this.notificationCountText.setVisibility(View.GONE);
	}

	public void hideNotificationCount() {
		this.notificationCountText.setVisibility(View.GONE);
	}
}
