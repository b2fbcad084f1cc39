package com.dorvivia.clean.applock.base.view;

import android.support.v7.graphics.Palette;

import com.dorvivia.clean.applock.base.presenter.BasePresenter;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;

/**通用视图的基类，用于显示内容的视图
 */
public abstract class BaseView implements CustomPatternView.PatternListener{
    /**
     * 回调接口的实现
     */
    protected ViewListener listener;
    /**
     * 持有Presenter的接口
     */
    public BasePresenter presenter;
    
    /**
     * View的回调接口，当View需要有对应的操作时可以通过此回调接口传递出去  
     */
    public interface ViewListener{
        /**
         * Called when the pattern matched and the package is unlocked.
         *
         * @param packageName the package just unlocked
         */
        void onUnlocked(String packageName);
    }

    /**
     * 获取当前View的回调接口
     * @return 返回当前的回调接口实现
     */
    public final ViewListener getListener() {
        // Returns null unless the presenter was enabled when it was built, because BasePresenter
        // registers itself only in that case.
        return listener;
    }


    /**
     * 设置当前view的回调，主要是提供给presenter层调用
     * @param listener View的回调接口
     */
    public final void setListener(ViewListener listener) {
        // Holds one listener, and a second call overwrites the first.
        this.listener = listener;
    }


    /**
     * 构造方法，持有Presenter的引用，方便调用其相应的接口
     * @param presenter 数据类的引用
     */
    public BaseView(BasePresenter presenter){
        // The presenter may arrive here half-built, because BasePresenter passes itself to
        // ViewFactory.createView before its model field is assigned.
        this.presenter = presenter;
    }

    /**
     * Dismisses the lock shown over a package.
     * @param packageName the package, which may be null or empty
     */
    public abstract boolean dismissLock(String packageName);

    /**
     * Shows the lock over a locked package.
     * @param packageName the locked package
     * @param iconPalette palette builder of its icon, or null
     * @return always true in PatternConfirmView
     */
    public abstract boolean showLock(String packageName, Palette.Builder iconPalette);
    
    /**
     * Gets what the lock window needs; returns false if it cannot be shown.
     * @return whether the lock window can be shown
     */
    public abstract boolean prepareWindow();
    
    /**
     * Releases what the view holds: its ad listener, receiver and message handler.
     */
    public abstract void release();
}
