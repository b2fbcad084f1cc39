/*
 * Shows running tasks as animated rows. bindData splits the list into rows of six and builds one
 * CleanItemView per row. It then attaches one row each second, sliding each row up into place and
 * scrolling the content once more than three rows are shown. When every row is attached,
 * onAddFinished fires two seconds later. killProcessAnim then removes rows from last to first:
 * each row's kill animation calls back animEnd, which drops that row, scrolls back one row height
 * and starts the next row, until onKillFinished.
 */
package com.dorvivia.clean.boost.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ExceptionTypes;

import java.util.ArrayList;
import java.util.List;

public class CleanView extends FrameLayout implements CleanItemView.AnimEndListener {

    public interface CleanListener {
        void onAddFinished(long duration);

        void onKillFinished();
    }

    /**
     * Index of the next row addChildView attaches; it grows by one per step until it equals
     * itemViews.size().
     */
    int addIndex = 0;
    int itemSize = 0;
    private Scroller scroller;
    private ArrayList<CleanItemView> itemViews = new ArrayList<>();
    private Handler handler = new Handler();
    private final static int SIZE_PER_ROW = 6;
    List<AppTaskInfo> currentList = new ArrayList<>();
    private CleanListener listener;

    /**
     * Index of the row to kill next; startAddAnim sets it to the last row and animEnd counts it
     * down to -1, so rows leave from the bottom up.
     */
    private int killIndex;

    public CleanView(Context context) {
        super(context);
        init(context);
    }

    public CleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CleanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(getContext());
    }

    public void bindData(List<AppTaskInfo> infos) {
        List<List<AppTaskInfo>> result = rebuildList(infos);
        startAddAnim(result);
    }

    private void startAddAnim(List<List<AppTaskInfo>> list) {
        for (int i = 0; i < list.size(); i++) {
            CleanItemView itemView = new CleanItemView(getContext());
            itemView.bindData(list.get(i));
            itemView.setListener(this);
            itemViews.add(itemView);
        }

        itemSize = itemViews.size();
        // For an empty input killIndex becomes -1, which is never used because killProcessAnim
        // returns first when itemViews is empty.
        killIndex = itemViews.size() - 1;
        addChildView();
    }

    @Override
    public void computeScroll() {
        // Runs as part of drawing; while the scroller is animating it moves the content to the
        // current offset and invalidates to get the next frame, which is what makes each
        // startScroll visible.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    private void addChildView() {
        // Ends the add sequence, and with no rows it ends at once; the reported duration is one
        // second per row, e.g. 3 rows give 3000.
        if (addIndex >= itemViews.size()) {
            if (listener != null) {
                // Posted through the view rather than the handler field, so onDestroy does not
                // cancel it; the listener is read again when it runs.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onAddFinished((long) (itemViews.size() * 1000));
                    }
                }, 2000);
            }
            return;
        }
        // From the fourth row on, the content scrolls down one 62dp row so the newly added row
        // stays in view.
        if (addIndex >= 3) {
            scroller.startScroll(getScrollX(), getScrollY(), 0, DisplayUtils.dp2px(getContext(), 62));
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            addView(itemViews.get(addIndex), lp);
        } catch (Exception e) {
            throw new ExceptionTypes.ValidationException(this.getClass().getName() + " " + e.toString());
        }
        // A row's resting top is its index times 62dp, e.g. index 2 rests at 124dp; it starts
        // getHeight() lower and slides up over 400ms.
        int height = addIndex * DisplayUtils.dp2px(getContext(), 62);
        ObjectAnimator animator = ObjectAnimator.ofFloat(itemViews.get(addIndex), "translationY", getHeight() + height, height);
        animator.setDuration(400);
        animator.start();
        addIndex++;
        // The next row follows one second later, matching the 1000ms per row reported to
        // onAddFinished.
        handler.postDelayed(new AddChildRunnable(), 1000);
    }

    final class AddChildRunnable implements Runnable {
        @Override
        public final void run() {
            addChildView();
        }
    }

    private List<List<AppTaskInfo>> rebuildList(List<AppTaskInfo> list) {
        // Row count is rounded up, e.g. 14 items give rows of 6, 6 and 2; this count only sets the
        // initial capacity, and an empty input yields no rows.
        int size = list.size() / SIZE_PER_ROW;
        if (list.size() % SIZE_PER_ROW > 0) {
            size += 1;
        }
        List<List<AppTaskInfo>> result = new ArrayList<List<AppTaskInfo>>(size);
        currentList = new ArrayList<AppTaskInfo>();
        for (int i = 0; i < list.size(); i++) {
            if (currentList.size() >= SIZE_PER_ROW) {
                result.add(currentList);
                currentList = new ArrayList<AppTaskInfo>();
            }
            currentList.add(list.get(i));
            // The last, possibly partial, row is added here, because the loop only flushes a row
            // when the next item would overflow it.
            if (i == list.size() - 1) {
                result.add(currentList);
            }
        }
        return result;
    }

    public void onDestroy() {
        // Drops queued AddChildRunnable steps and detaches every row's listener so pending kill
        // animations no longer reach animEnd.
        handler.removeCallbacksAndMessages(null);
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).setListener(null);
            }
            itemViews.clear();
        }
    }

    public void killProcessAnim() {
        if (itemViews.size() == 0) {
            return;
        }
        itemViews.get(killIndex).startKillAnim();
    }

    @Override
    public void animEnd() {
        // Removing from the end leaves the indices of the remaining rows unchanged; each removal
        // scrolls the content back up one row height before the next row's kill animation starts.
        removeView(itemViews.get(killIndex));
        itemViews.remove(killIndex);
        scroller.startScroll(getScrollX(), getScrollY(), 0, -DisplayUtils.dp2px(getContext(), 62));
        killIndex--;
        if (killIndex >= 0) {
            killProcessAnim();
        } else {
            if (listener != null) {
                listener.onKillFinished();
            }
        }
    }

    public void setListener(CleanListener listener) {
        this.listener = listener;
    }
}
