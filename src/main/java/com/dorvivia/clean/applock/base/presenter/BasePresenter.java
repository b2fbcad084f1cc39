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
     * 应用是否已经解锁进入
     */
    protected boolean unlocked = false;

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
        loadModel();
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
     *model初始化的时候由Presenter通知进行初始化操作，允许不初始化实现
     */
    public abstract void loadModel();

    /**
     * 在界面的时候进行的初始化页面中的行为
     */
    public abstract void initView();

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
                model.stopVerify();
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
     * 当前应用是否已经解锁，如果已经解锁了说明已经可以进行后续操作了
     *
     * @return 是否已经进入解锁状态
     */
    public final boolean isUnlocked(){
        return unlocked;
    }

    /**
     * After a successful unlock the model is told to go on watching.
     * @param packageName the package just unlocked
     */
    @Override
    public void onUnlocked(String packageName) {
        if(model != null) {
            model.stopVerify();
        }
    }

    /**
     * 停止model的校验
     *
     */
    public final void resetModel(){
        if(model != null) {
            model.stopVerify();
        }
    }

    /**
     * 显示标题
     */
    public final void showTitle(){
        if(view != null && model != null) { 
            view.dismissLock(model.getForegroundPackage(App.getInstance()));
        }
    }

    /**
     * 执行手动解锁操作，model会进行相应的处理流程
     *
     */
    public final void unlock(){
        // 执行唤醒的操作，当前应用已经进入开锁校验
        if(model != null) {
            model.startVerify();
        }

        // 显示要求密码校验的页面
        unlocked = false;
        if(model != null) {
            model.resetModel();
        }
        if(view != null) {
            view.clearPattern();
        }
        // Runs last, after the model and view are reset and unlocked is false, so isUnlocked reads
        // false inside initView.
        initView();
    }

    /**
     * 通知model检查锁状态，存在model时标记为已解锁
     *
     * @return 是否已经进入解锁状态
     */
    public final boolean checkLocked(){
        // Starts from false on every call, so without a model the result is always false.
        unlocked = false;
        if(model != null){
            model.startWatching();
            unlocked = true;
        }

        return unlocked;
    }
}
