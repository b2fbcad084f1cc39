package com.dorvivia.clean.applock.base.model;

import android.content.Context;
import android.support.v7.graphics.Palette;

/**
 * Model对应MVP模式中的Model，用于提供
 * Presenter所需要的读写数据的接口，
 * 同时以回调的方式通知Presenter。
 *
 */
public abstract class BaseModel {

    /**
     * 接口回调的实现类
     */
    protected ModelListener listener;

    /**
     * 数据回调接口
     */
    public interface ModelListener {
        /**
         * Reports a newly seen foreground package.
         *
         * @param packageName the package now in the foreground
         * @param iconPalette palette builder of its icon, or null
         */
        void onForegroundPackage(String packageName, Palette.Builder iconPalette);
    }

    /**
     * 获取当前的回调接口
     *
     * @return 返回数据回调接口的实现
     */
    public final ModelListener getListener() {
        // Null until a presenter registers. BasePresenter only calls setListener when its lock is
        // enabled, so callers must handle a null listener.
        return listener;
    }


    /**
     * 设置数据回调
     *
     * @param listener Presenter注册进来的回调
     */
    public final void setListener(ModelListener listener) {
        // Holds a single callback target, and each call replaces the previous one.
        this.listener = listener;
    }

    /**
     * Returns the package now in the foreground.
     *
     * @param context 通用的用户界面信息接口
     *
     * @return the foreground package, or "" if none is found
     */
    public abstract String getForegroundPackage(Context context);

    /**
     * Remembers the locked package whose lock is being shown.
     *
     * @param packageName the locked package
     */
    public abstract void rememberPackage(String packageName);

    /**
     * Gets the ActivityManager the model needs.
     *
     * @return true if one is available
     */
    public abstract boolean hasActivityManager();

    /**
     * (Re)starts watching the foreground package.
     *
     * @return true once started
     */
    public abstract boolean startWatching();

    /**
     * Pauses watching: no poll runs until it is resumed.
     */
    public abstract void pauseWatching();

    /**
     * Resumes watching with a new poll.
     */
    public abstract void resumeWatching();

    /**
     * Stops watching and quits the poll thread.
     */
    public abstract void stopWatching();
}
