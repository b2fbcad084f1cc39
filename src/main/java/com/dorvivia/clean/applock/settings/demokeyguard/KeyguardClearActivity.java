/*
 * Shows a screen offering to clear the lock pattern. Its button opens KeyguardSetLockActivity in
 * forget mode, and this screen closes when that activity returns. Shortly after the screen first
 * goes idle, it broadcasts a request to remove a window.
 */
package com.dorvivia.clean.applock.settings.demokeyguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.utils.WeakHandler;

public class KeyguardClearActivity extends BaseActivity {
	private ClearHandler clearHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_keyguard_clear);

		clearHandler = new ClearHandler(this);

		// Button
		findViewById(R.id.clearBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent intent = KeyguardSetLockActivity.createIntent(KeyguardClearActivity.this,
						R.string.app_lock_title, "event_value_pwd_clear");
				intent.putExtra("pwd_mode", "pwd_mode_forget");
				// Request code 1 is matched in onActivityResult, which finishes this screen
				// whatever the result code.
				startActivityForResult(intent, 1);
			}
		});

		// Returning false drops this idle handler after its first run, so the broadcast is
		// scheduled once, 500 ms after the main queue first goes idle.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public final boolean queueIdle() {
				clearHandler.sendMessageDelayed(
						clearHandler.obtainMessage(ClearHandler.MSG_MY_REMOVE_WINDOW),
						500);
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			finish();
		}
	}

	/**
	 * Holds the activity weakly and ignores messages once it is gone or finishing, so a delayed
	 * message cannot act on a closed screen.
	 */
	private final class ClearHandler extends WeakHandler<Activity> {
		public static final int MSG_MY_REMOVE_WINDOW = 16;

		public ClearHandler(Activity aty) {
			super(aty);
		}

		@Override
		public final void handleMessage(Message msg) {
			Activity activity = reference.get();
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
					case MSG_MY_REMOVE_WINDOW:
						Intent intent = new Intent("com.dorvivia.clean.REMOVE_WINDOW");
						sendBroadcast(intent);
						break;
				}
			}
		}
	}
}
