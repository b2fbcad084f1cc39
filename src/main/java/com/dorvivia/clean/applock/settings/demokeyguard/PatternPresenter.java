/*
 * Runs a pattern-lock screen as a small state machine over the Stage values. The constructor picks
 * the starting stage from the intent's "pwd_mode" extra and from whether a key is already stored.
 * The view forwards draw events to the PatternListener methods. Each finished pattern is hashed
 * and compared with savedPassword, and the result is shown at once. A follow-up is then requested
 * through view.postUpdate, and run() reads pendingFlags to either refresh the prompt or finish the
 * host activity with RESULT_OK. A new key reaches preferences only after the same pattern has been
 * drawn twice.
 */
package com.dorvivia.clean.applock.settings.demokeyguard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;
import com.dorvivia.clean.applock.widget.pattern.PatternHasher;
import com.dorvivia.clean.base2.Action;
import com.dorvivia.clean.base2.Callback;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.List;

public final class PatternPresenter implements CustomPatternView.PatternListener, Action, Runnable {

    private int warningColor;
    private int logoColor;

    /**
     * Stage codes for the state machine; SO_SHORT is a temporary stage that updateStatusText
     * replaces with the stage saved in previousStage.
     */
    static final class Stage {
        public static final int FIRST_SET = 1;
        public static final int CHANGE_SET = 2;
        public static final int CONFIRM = 3;
        public static final int SO_SHORT = 4;
        public static final int FORGET = 5;
        public static final int VERIFY = 6;

    }

    /**
     * Contract the presenter drives; hostActivity() must return a live activity, because the
     * constructor and run() call methods on it directly.
     */
    interface PatternView extends Callback<PatternPresenter> {
        void showResult(int resId, int color, CustomPatternView.PatternDisplayMode mode);

        void clearPattern();

        void showVerifyPrompt();

        void postUpdate(long delayMillis);

        void lockInput();

        void clearInput();

        void markDrawing();

        void unmarkDrawing();

        void markSuccess();

        Activity hostActivity();
    }

    private PatternView view;
    /**
     * Current stage; package-visible and changed by the constructor, onPatternDetected and
     * updateStatusText.
     */
    int stage;
    /**
     * Stage active just before the latest detected pattern, kept so a too-short pattern can return
     * to it.
     */
    private int previousStage;
    /**
     * Starts as the stored key hash; in FIRST_SET or FORGET it is replaced by the first drawn
     * hash, which CONFIRM must then match.
     */
    String savedPassword;
    /**
     * Static, so it is shared by every presenter instance; updateStatusText uses it to choose the
     * "drawing" text.
     */
    private static boolean isDrawing = false;
    /**
     * Holds only the flags of the most recent scheduleUpdate call, because each call overwrites
     * the earlier value.
     */
    private int pendingFlags;

    PatternPresenter(PatternView view, Intent intent) {
        this.view = view;
        Activity activity = view.hostActivity();
        // Cancel is the default result, so leaving the screen before a success reports
        // RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        Resources res = activity.getResources();
        logoColor = res.getColor(R.color.logo_blue);
        warningColor = res.getColor(R.color.warning_red);
        String mode = intent.getStringExtra("pwd_mode");
        savedPassword = PreferenceHelper.getInstance().getString("app_lock_key", "");
        // "pwd_mode_forget" gives FORGET and "pwd_mode_verify" gives VERIFY. Any other value, or
        // no value, gives FIRST_SET when no key is stored and CHANGE_SET when one is.
        this.stage = TextUtils.isEmpty(mode) || !TextUtils.equals(mode, "pwd_mode_forget") ? TextUtils.isEmpty(mode) || !TextUtils.equals(mode, "pwd_mode_verify") ? TextUtils.isEmpty(savedPassword) ? Stage.FIRST_SET : Stage.CHANGE_SET : Stage.VERIFY : Stage.FORGET;
        updateStatusText();
        // The verify prompt appears only when an existing key must be drawn, which is in
        // CHANGE_SET and VERIFY.
        if (this.stage != Stage.FORGET && this.stage != Stage.FIRST_SET) {
            this.view.showVerifyPrompt();
        }
        // Hands the finished presenter back to the view, which can then register it as a listener.
        this.view.onResult(this);
    }

    @Override
    public final void execute() {
    }

    @Override
    public final void onPatternStart() {
        isDrawing = true;
        this.view.markDrawing();
        this.view.clearInput();
        // Delay 0 asks run() to refresh the prompt on the next post, which shows the "drawing" or
        // idle text.
        this.scheduleUpdate(UPDATE_DISPLAY, DELAY_IMMEDIATELY);
    }

    @Override
    public final void onPatternCleared() {
        isDrawing = false;
        this.view.clearInput();
        this.scheduleUpdate(UPDATE_DISPLAY, DELAY_IMMEDIATELY);
    }

    @Override
    public final void onPatternDetected(List<CustomPatternView.CustomPatternCell> list) {
        isDrawing = false;
        String hashedPattern;
        // previousStage is saved first so that SO_SHORT can later restore it. For example, three
        // cells drawn in CONFIRM give SO_SHORT now and CONFIRM again once run() calls
        // updateStatusText.
        this.previousStage = this.stage;
        this.stage = list.size() < 4 ? Stage.SO_SHORT : this.stage;
        hashedPattern = PatternHasher.hashPattern(list);
        // A first draw keeps its hash only in memory and moves to CONFIRM; nothing is persisted
        // yet.
        if (this.stage == Stage.FIRST_SET || this.stage == Stage.FORGET) {
            AnalyticsManager.getInstance().trackEvent("event_app_lock_set_new_pattern");
            this.view.showResult(R.string.pattern_has_record, this.logoColor, CustomPatternView.PatternDisplayMode.Correct);
            this.savedPassword = hashedPattern;
            this.stage = Stage.CONFIRM;
            this.scheduleUpdate(UPDATE_DISPLAY, 500);
        } else if (this.stage == Stage.CHANGE_SET) {
            if (TextUtils.equals(this.savedPassword, hashedPattern)) {
                AnalyticsManager.getInstance().trackEvent("event_app_lock_change_pwd_confirm");
                this.view.showResult(-1, -1, CustomPatternView.PatternDisplayMode.Correct);
                this.scheduleUpdate(UPDATE_DISPLAY, 500);
                stage = Stage.FIRST_SET;
            } else {
                this.view.showResult(R.string.pattern_error, this.warningColor, CustomPatternView.PatternDisplayMode.Wrong);
                this.view.clearPattern();
                this.scheduleUpdate(UPDATE_DISPLAY, 1000);
            }
        } else if (this.stage == Stage.CONFIRM) {
            if (TextUtils.equals(this.savedPassword, hashedPattern)) {
                AnalyticsManager.getInstance().trackEvent("event_app_lock_confirm_pwd_success");
                Toast.makeText(this.view.hostActivity(), R.string.set_pattern_success, Toast.LENGTH_LONG).show();
                this.view.showResult(-1, -1, CustomPatternView.PatternDisplayMode.Correct);
                this.view.markSuccess();
                this.scheduleUpdate(FINISH_ACTIVITY, 500);
                PreferenceHelper.getInstance().putString("app_lock_key", hashedPattern);
            } else {
                this.view.showResult(R.string.pattern_error, this.warningColor, CustomPatternView.PatternDisplayMode.Wrong);
                this.view.clearPattern();
                this.scheduleUpdate(UPDATE_DISPLAY, 1000);
            }
        } else if (this.stage == Stage.SO_SHORT) {
            this.view.showResult(R.string.least_connect_four_point, this.warningColor, CustomPatternView.PatternDisplayMode.Wrong);
            this.view.clearPattern();
            this.scheduleUpdate(UPDATE_DISPLAY, 1000);
        } else if (this.stage == Stage.VERIFY) {
            if (TextUtils.equals(this.savedPassword, hashedPattern)) {
                this.view.showResult(-1, -1, CustomPatternView.PatternDisplayMode.Correct);
                this.view.markSuccess();
                this.scheduleUpdate(FINISH_ACTIVITY, 500);
            } else {
                this.view.showResult(R.string.pattern_error, this.warningColor, CustomPatternView.PatternDisplayMode.Wrong);
                this.view.clearPattern();
                this.scheduleUpdate(UPDATE_DISPLAY, 1000);
            }
        }
    }

    /**
     * Separate bits, tested with & in run(); a single call passes only one of them.
     */
    private static final int UPDATE_DISPLAY = 1 << 4;

    private static final int FINISH_ACTIVITY = 1 << 5;

    private static final int DELAY_IMMEDIATELY = 0;

    /**
     * The delay is passed to the view, which is responsible for calling run() later.
     */
    final void scheduleUpdate(int flags, long delayMillis) {
        pendingFlags = flags;
        view.postUpdate(delayMillis);
    }

    @Override
    public final void run() {
        // isFinishing() keeps a late post from setting a result or finishing a second time.
        view.unmarkDrawing();
        if ((pendingFlags & UPDATE_DISPLAY) != 0) {
            updateStatusText();
        }
        Activity hostActivity = view.hostActivity();
        if (!hostActivity.isFinishing() && (pendingFlags & FINISH_ACTIVITY) != 0) {
            hostActivity.setResult(Activity.RESULT_OK);
            hostActivity.finish();
        }
    }

    /**
     * Picks the prompt from stage and isDrawing; in CONFIRM, once drawing stops, it also calls
     * lockInput.
     */
    final void updateStatusText() {
        switch (stage) {
            case Stage.FIRST_SET:
            case Stage.FORGET:
                if (isDrawing) {
                    view.showResult(R.string.drawing_text, logoColor, null);
                } else {
                    view.showResult(R.string.draw_pattern, logoColor, null);
                }
                break;

            case Stage.CHANGE_SET:
            case Stage.VERIFY:
                if (isDrawing) {
                    view.showResult(R.string.drawing_text, logoColor, null);
                } else {
                    view.showResult(R.string.confirm_unlock_pattern, logoColor, null);
                }
                break;

            case Stage.CONFIRM:
                if (isDrawing) {
                    view.showResult(R.string.drawing_text, logoColor, null);
                } else {
                    view.showResult(R.string.confirm_unlock_pattern, logoColor, null);
                    view.lockInput();
                }
                break;

            case Stage.SO_SHORT:
                // Go back to the stage that was active before the too-short pattern
                if (previousStage != Stage.SO_SHORT) {
                    stage = previousStage;
                    previousStage = 0;
                    // Recursing once draws the restored stage's text; the guard stops an endless
                    // loop if previousStage itself holds SO_SHORT.
                    updateStatusText();
                }
                break;
        }
    }
}
