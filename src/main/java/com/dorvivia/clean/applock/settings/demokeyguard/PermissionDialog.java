/*
 * Base for transparent-background dialogs that use the dialog_permission layout. onCreate sets the
 * layout, reads the display metrics and then calls the subclass's initViews. Once the dialog is
 * attached to a window, it is sized to a fraction of the screen width. dismissNow bypasses the
 * overridden dismiss and closes the dialog at once.
 */
package com.dorvivia.clean.applock.settings.demokeyguard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.cleanapps.master.R;

/**
 * 带透明背景的Dialog
 *
 */
public abstract class PermissionDialog extends Dialog{

	/**
	 * 弹出动画
	 */
	protected AnimatorSet showAnimator;
	
	/**
	 * 收起动画
	 */
	protected AnimatorSet hideAnimator;
	
	/**
	 * 窗口宽度
	 */
	protected int mainWindowWidth;
	
	/**
	 * dialog窗口宽度占屏幕宽的比例
	 */
	protected float widthRatioIn = 1;
	
	/**
	 * 上下文
	 */
	protected Context context;
	
	/**
	 * Set in onCreate and read in onAttachedToWindow, so the dialog must be created before it is
	 * attached.
	 */
	protected DisplayMetrics metrics;
	
	public PermissionDialog(Context context) {
		super(context, R.style.DialogTransparent);
		this.context = context;
	}

	protected abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_permission);
		// Metrics are read before initViews so that subclasses can size their views from them.
		metrics = context.getResources().getDisplayMetrics();
		initViews();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// 设置窗口宽度
		widthRatioIn = 0.9F;
		if(widthRatioIn == 0.0F) {
			mainWindowWidth = WindowManager.LayoutParams.WRAP_CONTENT;
		}else{
			mainWindowWidth = (int) (metrics.widthPixels * widthRatioIn);
		}
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = mainWindowWidth;
		window.setAttributes(layoutParams);
		
		showAnimator = null;
		// 建立窗口展示时的动画
		if (showAnimator != null){
			showAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					PermissionDialog.this.dismissNow();
				}
			});
			showAnimator.start();
		}
	}
	
	@Override
	public void dismiss() {
		hideAnimator = null;
		if (hideAnimator != null) {
			hideAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					PermissionDialog.this.dismissNow();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					PermissionDialog.this.dismissNow();
				}
			});
			hideAnimator.start();
		}else{
			super.dismiss();
		}
	}
	
	/**
	 * 关闭窗口
	 */
	public final void dismissNow() {
		// Calls Dialog.dismiss directly, skipping this class's dismiss override.
		super.dismiss();
	}
}
