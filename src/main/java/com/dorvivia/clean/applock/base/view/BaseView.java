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
         * 密码错误时的通知
         *
         * @param password 密码内容
         */
        void onPatternError(String password);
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
     * 当Presenter通知更换标题时，会调用这个函数
     * @param title 字符串文字
     */
    public abstract boolean checkPattern(String title);

    /**
     * 当View需要进行下一个解锁校验状态时，会调用此函数开始校验
     * @param password  提供的密码字符串
     * @param onVerifyCallback 回调附带的对象
     * @return 校验结果
     */
    public abstract boolean verifyPattern(String password, Palette.Builder onVerifyCallback);
    
    /**
     * 检查是否已经提供了密码锁界面，如果不提供需要返回false
     * @return 返回是否提供了密码界面
     */
    public abstract boolean isPatternLocked();
    
    /**
     * 重置当前显示的界面
     */
    public abstract void clearPattern();
}
