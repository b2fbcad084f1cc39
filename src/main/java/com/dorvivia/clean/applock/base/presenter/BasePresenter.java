package com.dorvivia.clean.applock.base.presenter;

import android.support.v7.graphics.Palette;

import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.base.model.BaseModel;
import com.dorvivia.clean.applock.base.model.ModelFactory;
import com.dorvivia.clean.applock.base.view.BaseView;
import com.dorvivia.clean.applock.base.view.ViewFactory;
import com.dorvivia.clean.utils.AppUtils;

/**
 * Presenter承担做MVP模式中的桥梁，首先是实例化View和Model，
 * 然后负责二者之间的通信。Model有事件发生时，由Presenter通知View更新用户界面。在Presenter
 * 增加对于数据和视图处理等生命周期方法。
 *
 */
public abstract class BasePresenter implements BaseModel.ModelListener,
        BaseView.ViewListener {
    
    /**
     * 视图接口的引用，用于提供view层的模型操作
     */
    protected BaseView view;
    
    /**
     * 数据接口的引用，用于提供model层的模型操作
     */
    protected BaseModel model;
    
    /**
     * 当前功能是否已经开启的标志
     */
    protected boolean enabled = false;
    
    /**
     * Whether startWatching has set the model watching; false again after shutDown.
     */
    protected boolean watching = false;

     /**
      * Read once, at the end of the constructor, from AppUtils.getAppKey.
      */
     private String appKey;

    /**
     * 构造方法初始化时候创建model和view的实例
     * 功能开启时订阅model和view的回调
     */
    public BasePresenter(){
        // Runs first, inside this constructor, so a subclass override executes before that
        // subclass's own field initializers and constructor body.
        registerScreenReceiver();
        ViewFactory.getInstance();
        // The view receives this presenter while model is still null.
        view = ViewFactory.createView(this);
        ModelFactory.getInstance();
        model = ModelFactory.createModel();
        // All four conditions must hold for enabled. The short-circuit order keeps
        // hasActivityManager and prepareWindow from being called on a null model or view.
        enabled = model != null &&
                model.hasActivityManager() &&
                view != null &&
                view.prepareWindow();

        // Callbacks are wired only when enabled. Otherwise neither object gets this presenter as
        // its listener.
        if(enabled){
            view.setListener(this);
            model.setListener(this);
        }
        appKey = AppUtils.getAppKey(App.getInstance());
    }

    /**
     * Registers the receiver of screen and system events; called first in the constructor.
     */
    public abstract void registerScreenReceiver();

    /**
     * Unregisters that receiver; called last in shutDown.
     */
    public abstract void unregisterScreenReceiver();

    /**
     * 接收到Model通知后，提供一般的处理和View的处理
     * @param packageName the package now in the foreground
     * @param iconPalette palette builder of its icon, or null
     */
    @Override
    public final void onForegroundPackage(String packageName, Palette.Builder iconPalette) {
        // A locked package is remembered before its lock is shown. For any other package the
        // model goes on watching before the view is told to dismiss the lock.
        if(isPackageLocked(packageName)){
            if(model != null) {
                model.rememberPackage(packageName);
            }

            if(view != null) {
                view.showLock(packageName, iconPalette);
            }
        }else{
            if(model != null) {
                model.resumeWatching();
            }

            if(view != null) {
                view.dismissLock(packageName);
            }
        }
    }

    /**
     * Implemented by the subclass: whether the package is locked.
     * @param packageName the package to check
     * @return true if it is locked
     */
    public abstract boolean isPackageLocked(String packageName);

    /**
     * Whether the app lock is turned on.
     */
    public abstract boolean isLockEnabled();

    /**
     * @return the number of locked packages
     */
    public abstract int getLockedPackageCount();

    /**
     * 当前是否提供了授权密码功能
     *
     * @return 是否提供了授权密码功能
     */
    public final boolean isEnabled(){
        return enabled;
    }

    /**
     * Whether startWatching has set the model watching.
     *
     * @return true from a startWatching with a model until shutDown
     */
    public final boolean isWatching(){
        return watching;
    }

    /**
     * After a successful unlock the model is told to go on watching.
     * @param packageName the package just unlocked
     */
    @Override
    public void onUnlocked(String packageName) {
        if(model != null) {
            model.resumeWatching();
        }
    }

    /**
     * Tells the model to resume watching.
     *
     */
    public final void resumeWatching(){
        if(model != null) {
            model.resumeWatching();
        }
    }

    /**
     * Dismisses the lock shown over the foreground package.
     */
    public final void dismissLock(){
        if(view != null && model != null) { 
            view.dismissLock(model.getForegroundPackage(App.getInstance()));
        }
    }

    /**
     * Stops the model watching and releases the view and the receiver.
     *
     */
    public final void shutDown(){
        if(model != null) {
            model.pauseWatching();
        }

        watching = false;
        if(model != null) {
            model.stopWatching();
        }
        if(view != null) {
            view.release();
        }
        // Runs last, after the model and view are stopped and watching is false, so isWatching
        // reads false inside unregisterScreenReceiver.
        unregisterScreenReceiver();
    }

    /**
     * Tells the model to start watching, and marks the presenter as watching if there is a model.
     *
     * @return whether watching was started
     */
    public final boolean startWatching(){
        // Starts from false on every call, so without a model the result is always false.
        watching = false;
        if(model != null){
            model.startWatching();
            watching = true;
        }

        return watching;
    }
}
