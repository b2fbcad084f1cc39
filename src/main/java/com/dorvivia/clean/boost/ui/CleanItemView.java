/*
 * A full-size frame that shows up to six app icons and animates them away. Construction inflates
 * the item layout into this frame and collects the six icon views in order. bindData fills them
 * from package names, and startKillAnim fades and shrinks all six at once before notifying the
 * listener given to setListener.
 */
package com.dorvivia.clean.boost.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cleanapps.master.R;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.utils.AppPackageManager;

import java.util.ArrayList;
import java.util.List;

public class CleanItemView extends FrameLayout {
    private ImageView ivIcon1;
    private ImageView ivIcon2;
    private ImageView ivIcon3;
    private ImageView ivIcon4;
    private ImageView ivIcon5;
    private ImageView ivIcon6;

    /**
     * The six icon views in layout order. Its size caps how many tasks bindData shows.
     */
    private ArrayList<View> list;
    private AnimEndListener listener;

    /**
     * Only a Context constructor exists, so the view is built in code; XML inflation would need
     * the AttributeSet constructor.
     */
    public CleanItemView(Context context){
        super(context);
        init();
    }

    private void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // With attachToRoot true, the layout's children are added to this frame and the returned
        // view is the frame itself, so the lookups below search those children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.boost_clean_view_item,this,true);
        list= new ArrayList<View>();
        ivIcon1 = (ImageView)view.findViewById(R.id.iv_icon1);
        ivIcon2 = (ImageView)view.findViewById(R.id.iv_icon2);
        ivIcon3 = (ImageView)view.findViewById(R.id.iv_icon3);
        ivIcon4 = (ImageView)view.findViewById(R.id.iv_icon4);
        ivIcon5 = (ImageView)view.findViewById(R.id.iv_icon5);
        ivIcon6 = (ImageView)view.findViewById(R.id.iv_icon6);
        list.add(ivIcon1);
        list.add(ivIcon2);
        list.add(ivIcon3);
        list.add(ivIcon4);
        list.add(ivIcon5);
        list.add(ivIcon6);
    }

    public void bindData(List<AppTaskInfo> model){
        // Tasks map to icons by index, and the loop stops at the seventh task. With fewer than six
        // tasks, the remaining icons keep whatever they showed before. An empty list changes
        // nothing.
        for(int i = 0;i < model.size();i++){
            Drawable drawable=retrieveDrawable(getContext(),model.get(i).packageName);
            //循环最多显示6个图标
            if(i>=list.size()){
                break;
            }
            ImageView view=(ImageView)list.get(i);
            // A null drawable from a failed lookup clears that icon.
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Returns null when the package is not found or loading the icon runs out of memory, so the
     * caller gets an empty icon instead of an error.
     */
    private Drawable retrieveDrawable(Context context, String packagename) {
        Drawable drawable = null;
        try {
            PackageManager packageManager = new AppPackageManager(context).getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packagename, 0);
            drawable = packageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException exception) {

        } catch (OutOfMemoryError e) {

        }
        return drawable;
    }
    public void startKillAnim() {
        // Waits 400 ms, then runs 18 animators together: alpha, scaleX and scaleY for each of the
        // six icons, each lasting 500 ms. The listener therefore fires about 900 ms after the
        // call. All six icons animate even if fewer were bound.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        getAlphaAnimator(ivIcon1),
                        getAlphaAnimator(ivIcon2),
                        getAlphaAnimator(ivIcon3),
                        getAlphaAnimator(ivIcon4),
                        getAlphaAnimator(ivIcon5),
                        getAlphaAnimator(ivIcon6),

                        getScaleAnimatorX(ivIcon1),
                        getScaleAnimatorX(ivIcon2),
                        getScaleAnimatorX(ivIcon3),
                        getScaleAnimatorX(ivIcon4),
                        getScaleAnimatorX(ivIcon5),
                        getScaleAnimatorX(ivIcon6),

                        getScaleAnimatorY(ivIcon1),
                        getScaleAnimatorY(ivIcon2),
                        getScaleAnimatorY(ivIcon3),
                        getScaleAnimatorY(ivIcon4),
                        getScaleAnimatorY(ivIcon5),
                        getScaleAnimatorY(ivIcon6)
                );
                set.addListener(new AnimatorListenerAdapter(){

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Without a listener the end goes unreported, so setListener must be
                        // called before the set finishes.
                        if (listener != null) {
                            listener.animEnd();
                        }
                    }
                });
                set.start();
            }
        }, 400);
    }

    private ObjectAnimator getAlphaAnimator(View child) {
        // Animates the view's alpha through its setter from 1 to 0. Nothing here restores it, so
        // the icons stay invisible afterwards.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(child, "alpha", 1.0F, 0.0F);
        alpha.setDuration(500);
        return alpha;
    }

    private ObjectAnimator getScaleAnimatorX(View child) {
        // Scales from full size to zero around the view's pivot, which is its centre by default.
        // Like alpha, the scale is left at the end value.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(child, "scaleX", 1.0F, 0.0F);
        scaleX.setDuration(500);
        return scaleX;
    }

    private ObjectAnimator getScaleAnimatorY(View child) {
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(child, "scaleY", 1.0F, 0.0F);
        scaleY.setDuration(500);
        return scaleY;
    }

    public interface AnimEndListener{
        void animEnd();
    }

    public void setListener(AnimEndListener listener) {
        this.listener = listener;
    }
}
