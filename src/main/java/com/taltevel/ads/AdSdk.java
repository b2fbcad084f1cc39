package com.taltevel.ads;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.taltevel.ads.ext.ExtLoader;
import com.taltevel.ads.internal.bootstrap.AppBootstrap;
import com.taltevel.ads.internal.helper.ReSendClickHelper;
import com.taltevel.ads.internal.monitor.AppMonitor;
import com.taltevel.ads.internal.request.VolleyHolder;
import com.taltevel.ads.internal.request.VolleyProvider;
import com.taltevel.ads.internal.policy.PolicyManager;
import com.taltevel.ads.internal.track.EventTracker;
import com.taltevel.ads.internal.ui.DefaultVirgoView;
import com.taltevel.ads.internal.utils.DeviceUtils;
import com.taltevel.ads.internal.utils.ExecutorHolder;
import com.taltevel.ads.internal.utils.ReflectUtils;
import com.taltevel.ads.internal.utils.Logger;
import com.taltevel.view.VirgoView;
import com.taltevel.view.VirgoViewFactory;
import com.taltevel.view.VirgoViewManager;

import java.lang.reflect.InvocationTargetException;

/**
 * Ad SDK initialization
 */
public final class AdSdk {

	static Context appContext;
	private static AdBase config;
	private static Application application;

	/**
	 * Kept unless init receives a non-empty code; init(app, null) and init(app, "") both leave
	 * "B0".
	 */
	private static String channelCode = "B0";

	/**
	 * Initialize the SDK, keeping the default channel code if the given one is empty
	 * @param application : application instance
	 * @param channelCode : your app channel code
	 */
	public static void init(Application application, String channelCode) {
		appContext = application.getApplicationContext();
		AdSdk.application = application;
		if (!TextUtils.isEmpty(channelCode)) {
			AdSdk.channelCode = channelCode;
		}

		Logger.init();
		ExecutorHolder.getExecutor().execute(new PolicyCheckTask());
		// From here on each policy update re-initializes adapters and rebuilds the ad selection.
		PolicyManager.getInstance(appContext).listeners.add(new PolicyUpdateListener());

		VolleyProvider.context = appContext.getApplicationContext();
		VolleyHolder.context = appContext;
		AppBootstrap.init(application);
		DeviceUtils.init(appContext);
		// Every template id gets a DefaultVirgoView; the factory ignores nothing and stores no
		// state.
		VirgoViewManager.getInstance(appContext).viewFactory = new VirgoViewFactory() {
			@Override
			public final VirgoView createView(Context context, String templateId) {
				return new DefaultVirgoView(context, templateId);
			}
		};
		AppMonitor.start(application);
		// The null check means repeated init calls register the USER_PRESENT receiver only once.
		if (ReSendClickHelper.resendReceiver == null) {
			ReSendClickHelper.resendReceiver = new ReSendClickHelper.ResendReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.USER_PRESENT");
			appContext.registerReceiver(ReSendClickHelper.resendReceiver, filter);
		}
		ExtLoader.initExtensions(appContext);

		// Each of the four reflection failures is only printed, so init still returns normally if
		// the tracker is absent or its initTrack throws; InvocationTargetException wraps what
		// initTrack itself threw.
		try{
            // Invoke BiTracker.initTrack via reflection
            ReflectUtils.getMethod("com.taltevel.ads.internal.track.BiTracker","initTrack").invoke(null);
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }catch (NoSuchMethodException e){
            e.printStackTrace();
        }catch (InvocationTargetException e){
            e.printStackTrace();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }
	}

	/**
	 * 获取上下文
	 */
	public static Context getAppContext() {
		// Returns null until init has run.
		return appContext;
	}
	

	public static void setTrackListener(EventListener l){
		// Replaces any earlier listener, so only one delegate receives events.
		EventTracker.getInstance().delegate = l;
	}
	
	public  static String getChannelCode() {
		return channelCode;
	}

	public static AdBase getConfig() {
		return config;
	}

}
