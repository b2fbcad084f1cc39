package com.dorvivia.clean.applock.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.base.presenter.BasePresenter;
import com.dorvivia.clean.applock.base.presenter.PresenterFactory;
import com.dorvivia.clean.applock.parser.LockHelper;
import com.dorvivia.clean.applock.parser.PackageScanner;

/**
 * 守护进程
 *
 */
public class WatchDogService extends Service {

	private BasePresenter presenter;

	@Override
	public IBinder onBind(Intent intent) {
		// This is a plain Binder, so a bound client gets no service-specific methods.
		return new Binder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ensurePresenter();
		// Lock checking starts only when the app lock is on, at least one package is locked, and
		// the presenter is enabled and is not already watching.
		if (presenter != null
				&& presenter.isLockEnabled()
				&& presenter.getLockedPackageCount() > 0
				&& (presenter != null && presenter.isEnabled() && !presenter
						.isWatching())) {
			LockHelper.getInstance();
			presenter.startWatching();
		}
	}

	/**
	 * init runs before create. One presenter is kept per service instance and shared by onCreate
	 * and onStartCommand.
	 */
	private void ensurePresenter() {
		if (presenter == null) {
			PresenterFactory.init();
			presenter = PresenterFactory.create();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ensurePresenter();
		// Every start command checks again, with fewer conditions than onCreate: only enabled and
		// not watching.
		if (presenter != null && presenter.isEnabled()
				&& !presenter.isWatching()) {
			presenter.startWatching();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.shutDown();
		}
		// Teardown order is: stop the monitor, detach the helper's scan callback, release the
		// scanner's receiver, worker and callbacks, then null both singletons. The next
		// getInstance call after that builds fresh objects.
		LockHelper lockHelper = LockHelper.getInstance();
		lockHelper.handler.quit();
		PackageScanner scanner = PackageScanner.getInstance();
		PackageScanner.ScanListener callback = lockHelper.scanListener;
		if (callback != null && scanner.listeners != null && scanner.listeners.size() > 0) {
			scanner.listeners.remove(callback);
		}
		PackageScanner activeScanner = PackageScanner.getInstance();
		// reset scanner state and release its resources
		activeScanner.state = PackageScanner.UNKNOWN;
		if (activeScanner.receiver != null) {
			App.getInstance().unregisterReceiver(activeScanner.receiver);
		}
		activeScanner.receiver = null;
		if (activeScanner.handler != null) {
			activeScanner.handler.quit();
		}
		if (activeScanner.listeners != null && activeScanner.listeners.size() > 0) {
			activeScanner.listeners.clear();
		}
		PackageScanner.instance = null;
		LockHelper.instance = null;
	}

}
