package com.dorvivia.clean.applock.settings.demokeyguard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.services.WatchDogService;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.preference.BasePreferenceFragment;
import com.dorvivia.clean.preference.PreferenceUtils;
import com.dorvivia.clean.service.DroidCleanService;
import com.dorvivia.clean.utils.PreferenceHelper;

/**
 * Shows the app lock settings: a switch that turns the pattern lock on or off, and an entry to
 * change the pattern. Both launch KeyguardSetLockActivity for a result. On return the switch is
 * set from that result, and if LockManager reports the lock enabled, WatchDogService and worker
 * protection are started again. Turning the lock off or starting a change first stops that service
 * and protection. From Lollipop on, the screen also asks for usage access and closes if access is
 * still not granted.
 */
public final class KeyguardSettingActivity extends BaseActivity {
	/**
	 * Request code for the usage access settings screen, checked in onActivityResult.
	 */
	int usageAccessRequestCode = 1;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_keyguard_setting);

		// Finds
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setToolbarTitle(getString(R.string.app_lock_title));

		// Fragments
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, SettingsFragment.newInstance());
			transaction.commit();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (!hasUsageAccess(this)) {
				PermissionButtonDialog dialog = new PermissionButtonDialog(this);
				dialog.show();
				// The callback is attached after show(); it opens the system usage access settings
				// only when the user confirms.
				dialog.listener = new PermissionButtonDialog.PermissionCallback() {

					@Override
					public void onConfirm() {
						Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
						startActivityForResult(intent, usageAccessRequestCode);
					}
				};
			}
		}
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from settings still without usage access shows a toast and closes the
		// screen.
		if (requestCode == usageAccessRequestCode) {
			if (!hasUsageAccess(this)) {
				Toast.makeText(App.getInstance(), "没有权限", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static boolean hasUsageAccess(Context context) {
		// Starts as true, so a NameNotFoundException for this package counts as access; otherwise
		// only MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED yields false.
		boolean hasUsageAccess = true;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(
					AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
					applicationInfo.packageName);
			hasUsageAccess = (mode == AppOpsManager.MODE_ALLOWED);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return hasUsageAccess;
	}

	// ==================================================================
	//
	// Fragments
	//
	// ==================================================================

	public final static class SettingsFragment extends BasePreferenceFragment implements
			Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

		private CheckBoxPreference patternSwitch;
		private PreferenceHelper appLockPrefs;

		public static SettingsFragment newInstance() {
			SettingsFragment settingsFragment = new SettingsFragment();
			return settingsFragment;
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// preferenceManager is filled in by super.onCreate, which must run first.
			if (preferenceManager == null) {
				throw new RuntimeException("This should be called after super.onCreate.");
			}

			PreferenceScreen prefScreen = PreferenceUtils.inflate(preferenceManager, getActivity(), R.xml.keyguard_settings,
					PreferenceUtils.getPreferenceScreen(preferenceManager));
			// Message 1 is queued only when the screen was set and the fragment is already
			// initialized, and hasMessages keeps a second one from queuing while the first is
			// pending.
			if (PreferenceUtils.setPreferenceScreen(preferenceManager, prefScreen)) {
				if (prefScreen != null) {
					hasPreferences = true;
					if (initialized && !handler.hasMessages(1)) {
						handler.obtainMessage(1).sendToTarget();
					}
				}
			}

			patternSwitch = (CheckBoxPreference) findPreference(getString(R.string.pattern_switcher));
			patternSwitch.setOnPreferenceChangeListener(this);
			findPreference(getString(R.string.change_pattern)).setOnPreferenceClickListener(this);

			// init switch state from lock key
			appLockPrefs = PreferenceHelper.getInstance();
			String oldPasswd = appLockPrefs.getString("app_lock_key", "");
			// The switch is on exactly when a non-empty pattern key is stored.
			patternSwitch.setChecked(!TextUtils.isEmpty(oldPasswd));
		}

		@Override
		public final boolean onPreferenceChange(Preference preference, Object newValue) {
			// Returning false below keeps the preference from applying the new value itself; the
			// checkbox is set by hand instead.
			boolean isOn = (Boolean) newValue;

			if (isOn) {
				Intent intent = KeyguardSetLockActivity.createIntent(preference.getContext(),
						R.string.app_lock_title, "event_value_setting");
				// Turning the lock on waits for request 1, where the switch follows the set-lock
				// result.
				startActivityForResult(intent, 1);
			} else {
				try {
					// A SecurityException while stopping is swallowed, so the key is still cleared
					// and the switch unchecked.
					DroidCleanService.setWorkerProtection(App.getInstance(), false);
					App.getInstance().stopService(
							new Intent(App.getInstance(), WatchDogService.class));
				} catch (SecurityException e) {
				}

				patternSwitch.setChecked(isOn);
				appLockPrefs.putString("app_lock_key", "");
			}
			return false;
		}

		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			if (requestCode == 1) {
				// The switch is checked only if the pattern was confirmed with RESULT_OK.
				patternSwitch.setChecked(resultCode == Activity.RESULT_OK);
				if (LockManager.isLockEnabled()) {
					try {
						App.getInstance().startService(
								new Intent(App.getInstance(), WatchDogService.class));
						DroidCleanService.setWorkerProtection(App.getInstance(), true);
					} catch (SecurityException e) {
					}
				}
			} else if (requestCode == 2) {
				// After a pattern change, the service stopped in onPreferenceClick is restarted
				// only if the lock is still enabled.
				if (LockManager.isLockEnabled()) {
					try {
						App.getInstance().startService(
								new Intent(App.getInstance(), WatchDogService.class));
						DroidCleanService.setWorkerProtection(App.getInstance(), true);
					} catch (SecurityException e) {
					}
				}
			} else if (requestCode == 3) {
				// For request 3, a successful result turns the switch off and clears the stored
				// key; any other result leaves the switch on.
				boolean isOk = resultCode == Activity.RESULT_OK;
				patternSwitch.setChecked(!isOk);
				if (isOk) {
					appLockPrefs.putString("app_lock_key", "");
				}
			}

		}

		@Override
		public final boolean onPreferenceClick(Preference preference) {
			try {
				// The service and protection are stopped before the pattern changes and restored
				// for request 2 in onActivityResult.
				DroidCleanService.setWorkerProtection(App.getInstance(), false);
				App.getInstance().stopService(
						new Intent(App.getInstance(), WatchDogService.class));
			} catch (SecurityException e) {
			}

			Intent intent = KeyguardSetLockActivity.createIntent(preference.getContext(),
					R.string.change_pattern_password, "event_value_setting");
			startActivityForResult(intent, 2);
			return true;
		}
	}
}
