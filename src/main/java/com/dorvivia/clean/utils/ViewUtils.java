package com.dorvivia.clean.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.home.menu.settting.db.WhitelistStore;
import com.dorvivia.clean.http.NetworkManager;
import com.dorvivia.clean.upgrade.NotificationOnClickReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Assorted view, intent and notification helpers shared across the app: layout direction and
 * display metrics, launching URLs and mail, one-shot pre-draw callbacks, Volley image loading with
 * cancellation, a store-update notification, and grouping of active notifications by whitelisted
 * package. Most methods act only on their arguments. The exceptions are loadImage, which needs
 * NetworkManager.imageLoader set up first, and groupNotificationsByPackage, which reads the
 * whitelist store.
 */
public final class ViewUtils {

	/**
	 * Below API 17 layout direction is unavailable, so it reports left-to-right.
	 */
	public static boolean isRtlLayout(Context context) {
		return Build.VERSION.SDK_INT >= 17 && context.getResources().getConfiguration()
				.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform dimension by name. If it is missing or resolves to 0, the app's
		// own status bar height resource is used instead.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		if (result == 0) {
			result = context.getResources().getDimensionPixelSize(R.dimen.statusbar_height);
		}
		return result;
	}

	/**
	 * Fills rect with the view's bounds in screen coordinates, from its on-screen origin plus its
	 * current width and height.
	 */
	public static void getLocationRect(View view, Rect rect) {
		int[] xy = new int[2];
		view.getLocationOnScreen(xy);
		rect.set(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// NEW_TASK lets a non-activity context start the activity; if nothing can handle the URL,
		// the call quietly does nothing.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException | SecurityException e) {
			// The url can't be opened; ignore.
		}
	}

	/**
	 * The listener removes itself on the first pre-draw, so the runnable runs once, just before
	 * the next frame draws.
	 */
	public static void runOnPreDraw(View view, Runnable runnable) {
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnPreDrawListener(new OncePreDrawListener(view, runnable));
	}

	/**
	 * Decode the icon of cleaner locally.
	 */
	public static Bitmap decodeCleanerIcon(Resources resources) {
		// Returns null if decoding throws or runs out of memory, so callers must handle a missing
		// bitmap.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_cleaner);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
		}
		return bitmap;
	}

	/**
	 * Opens a chooser for a mailto intent with the given subject and an empty body; returns false
	 * if starting it threw.
	 */
	public static boolean sendEmail(Context context, String address, String title) {
		Uri uri = Uri.parse("mailto:" + address);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(Intent.EXTRA_SUBJECT, title);
		it.putExtra(Intent.EXTRA_TEXT, "");
		boolean succeeded;
		try {
			context.startActivity(Intent.createChooser(it, title));
			succeeded = true;
		} catch (Exception ex) {
			succeeded = false;
		}
		return succeeded;
	}

	public static ImageContainer loadImage(
			final ImageView imageView, final String imageUrl) {
		ImageContainer container = null;
		if (imageView != null && !TextUtils.isEmpty(imageUrl)) {
			// Tag the view with the url it shows.
			imageView.setTag(imageUrl);
			if (NetworkManager.imageLoader == null) {
				throw new IllegalStateException("ImageLoader not initialized");
			}
			// Volley's listener shows the default drawable while loading and on error, and a max
			// width and height of 0 mean no downscaling. Returns null when the view is null or the
			// url is empty.
			container = NetworkManager.imageLoader.get(imageUrl,
					ImageLoader.getImageListener(imageView,
							R.drawable.ad_imge_default_back,
							R.drawable.ad_imge_default_back),
					0, 0);
		}
		return container;
	}

	/**
	 * Cancels every pending request, ignoring failures, then empties the list so the same
	 * containers are not cancelled again. Null or empty lists are left as they are.
	 */
	public static void cancelImageRequests(List<ImageContainer> containers) {
		if (containers != null && containers.size() > 0) {
			for (ImageContainer container : containers) {
				try {
					container.cancelRequest();
				} catch (Exception e) {
					// ignore
				}
			}
			containers.clear();
		}
	}

	public static boolean notifyNewVersion(Context context, String newVersion) {
		AppPackageManager packageManager = new AppPackageManager(context);
		boolean status = true;
		try {
			// A notification is posted only when package info for the store package is found. If
			// the lookup returns null, nothing is posted and true is still returned;
			// NameNotFoundException yields false.
			if (packageManager.getPackageInfo("com.android.vending", 0) != null) {
				String name = context.getPackageName();
				final Resources resource = context.getResources();
				String notifyStr = resource.getString(R.string.notify_str_newversion);
				NotificationManager manager;
				manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent it = new Intent(Intent.ACTION_VIEW);
				final Uri uri = Uri.parse("market://details?id=" + name);
				it.setData(uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Clicks go through a broadcast to NotificationOnClickReceiver, which gets the
				// store intent and a type code as extras.
				Intent clickIntent = new Intent(context, NotificationOnClickReceiver.class);
				clickIntent.putExtra("EXTRA_REAL_INTENT", it);
				clickIntent.putExtra("EXTRA_NOTIFICATION_TYPE", 1);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.NOTIFICATION_CHANNEL);
					builder.setSmallIcon(R.drawable.ic_notification);
					builder.setAutoCancel(true);
					builder.setContentTitle(notifyStr + newVersion)
							.setContentText(resource.getString(R.string.notify_str_versiondescrption));
					final int REQUEST_CODE_UPDATE = 0;
					// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
					// the same request code. The fixed notification id makes each new notice
					// replace the previous one.
					PendingIntent pending = PendingIntent.getBroadcast(
							context, REQUEST_CODE_UPDATE, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(pending);
					Notification notification = builder.build();
					final int ID_NEWVERSION_NOTIF = 2333;
					manager.notify(ID_NEWVERSION_NOTIF, notification);
				} else {
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.NOTIFICATION_CHANNEL);
					builder.setSmallIcon(R.drawable.ic_notification);
					builder.setAutoCancel(true);
					builder.setContentTitle(notifyStr + newVersion)
							.setContentText(resource.getString(R.string.notify_str_versiondescrption));
					final int REQUEST_CODE_UPDATE = 0;
					PendingIntent pending = PendingIntent.getBroadcast(
							context, REQUEST_CODE_UPDATE, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(pending);
					Notification notification = builder.build();
					final int ID_NEWVERSION_NOTIF = 2333;
					manager.notify(ID_NEWVERSION_NOTIF, notification);
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			status = false;
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Both screen sizes are in pixels, taken from the current resources' display metrics.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static List<Pair2<String, List<StatusBarNotification>>> groupNotificationsByPackage(
			List<StatusBarNotification> notifications) {
		// Keeps only notifications from whitelisted packages and groups them by package in
		// first-seen order. For example, a, b, a with a and b whitelisted gives [a: 2 items, b: 1
		// item].
		List<String> whitelist = new WhitelistStore(App.getInstance()).getWhitelistedPackages();
		List<Pair2<String, List<StatusBarNotification>>> groups = new ArrayList<>();
		Pair2<String, List<StatusBarNotification>> group;
		for (StatusBarNotification notification : notifications) {
			if (whitelist.contains(notification.getPackageName())) {
				group = findOrCreateGroup(groups, notification);
				group.second.add(notification);
			}
		}
		return groups;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static Pair2<String, List<StatusBarNotification>> findOrCreateGroup(
			List<Pair2<String, List<StatusBarNotification>>> groups,
			StatusBarNotification notification) {
		// Linear search by package name. A new empty group is appended when none matches, so each
		// package appears once.
		for (Pair2<String, List<StatusBarNotification>> group : groups) {
			if (TextUtils.equals(group.first, notification.getPackageName())) {
				return group;
			}
		}
		Pair2<String, List<StatusBarNotification>> newGroup = new Pair2<>(
				notification.getPackageName(), new ArrayList<StatusBarNotification>()
		);
		groups.add(newGroup);
		return newGroup;
	}

	public static TextView findTextViewByText(Toolbar toolbar, String text) {
		TextView textView = null;
		// Scans all direct children and keeps the last TextView whose text equals text; returns
		// null when none matches.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View view = toolbar.getChildAt(i);
			if (view instanceof TextView) {
				TextView childTextView = (TextView) view;
				if (TextUtils.equals(childTextView.getText(), text)) {
					textView = childTextView;
				}
			}
		}
		return textView;
	}
}
