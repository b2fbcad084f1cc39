package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;

import com.taltevel.ads.AdException;

/**
 * Admob广告加载器接口
 */
public interface AdAdapter<T> {

    /**
     * Ad内部事件监听接口
     */
    interface AdEventListener<T>{

        /**
         * 当广告被用户点击打开
         */
        void onAdOpened();

        /**
         * 当广告被展示
         */
        void onAdDismissed();
    }


    /**
     * 广告加载完成通知端回调
     */
    interface  LoadCallback<T>{

        /**
         * 当加载广告成功
         * @param result 广告item对象
         */
        void onSuccess(T result);

        /**
         * 当广告加载失败
         * @param exception 错误描述
         */
        void onError(AdException exception);
    }

    /**
     * 加载广告实现方法，需通过LoadCallback返回加载的广告对象信息
     * @param context 上下文
     * @param bundle 参数包
     * @param callback 广告完成通知接口
     * @param listener 广告内部事件侦听器
     */
     void loadAd(Context context, Bundle bundle, LoadCallback<T> callback, AdEventListener<T> listener);

}
