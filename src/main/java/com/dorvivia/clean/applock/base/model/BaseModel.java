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
         * 密码数据回调
         *
         * @param password 保存文字密码的字符串
         * @param onVerifyCallback 回调附带的对象
         */
        void onVerify(String password, Palette.Builder onVerifyCallback);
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
     * 请求提供提示标题
     *
     * @param context 通用的用户界面信息接口
     *
     * @return 返回提示文字
     */
    public abstract String getTitle(Context context);

    /**
     * 请求保存密码
     *
     * @param password 保存文字密码的字符串
     */
    public abstract void savePattern(String password);

    /**
     * 请求返回是否已经保存密码
     *
     * @return 已经设置密码返回true
     */
    public abstract boolean isPatternSet();

    /**
     * 请求返回是否开启锁
     *
     * @return 已经开启了返回true
     */
    public abstract boolean isLockEnabled();

    /**
     * 启动数据的校验工作
     */
    public abstract void startVerify();

    /**
     * 停止数据的校验工作
     */
    public abstract void stopVerify();

    /**
     * 请求Model重置所有相关的东西 
     */
    public abstract void resetModel();
}
