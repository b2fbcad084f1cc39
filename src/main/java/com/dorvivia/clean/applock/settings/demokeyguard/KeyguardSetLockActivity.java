package com.dorvivia.clean.applock.settings.demokeyguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewScaler;
import com.dorvivia.clean.utils.ViewUtils;

/**
 * Hosts the pattern entry screen used to set, change or verify the app lock pattern. The
 * PatternPresenter built in onCreate listens to the pattern view and drives this screen back
 * through the PatternView callbacks. It hands itself over in onResult, is posted as a delayed
 * Runnable through postUpdate and cancelled through markDrawing, and updates the title, colours
 * and buttons through showResult and the other callbacks. onCreate also measures the fixed layout
 * and scales it down when it would not fit under the status and navigation bars. The reset and
 * forget buttons are handled in onClick.
 */
public final class KeyguardSetLockActivity extends BaseActivity implements View.OnClickListener, PatternPresenter.PatternView {
    private TextView titleText;
    private TextView resetButton;
    private TextView forgetPwdView;
    /**
     * Both sizes are pixels converted once from dp and are added into the content height in
     * onCreate; the 56 dp amount is also left out of the scale ratio.
     */
    private final int patternHeightDp = DisplayUtils.dpToPx(App.getInstance(), 56);
    private final float borderWidth = DisplayUtils.dpToPxFloat(App.getInstance(), 0.5f);
    private RelativeLayout patternLayout;
    private int contentHeight;
    /**
     * Copy of the presenter's stage at the time onResult ran; onClick uses it to tell whether the
     * screen was verifying.
     */
    private int currentMode;
    private String source;
    private boolean hasStarted = false;
    private CustomPatternView patternView;
    private PatternPresenter patternController;
    private ImageView patternImage;
    private int availableHeight;

    @Override
    public final void onResult(PatternPresenter presenter) {
        // patternController is assigned only here, so the callbacks and onClick that use it rely
        // on the presenter having called onResult first.
        patternController = presenter;
        currentMode = patternController.stage;
    }

    /**
     * The title resource and source tag travel as extras and are read back in onCreate; onClick
     * uses source to decide which analytics event to send.
     */
    public static Intent createIntent(Context context, int titleResId, String source) {
        Intent intent = new Intent(context, KeyguardSetLockActivity.class);
        intent.putExtra("extra_title", titleResId);
        intent.putExtra("source", source);
        return intent;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyguard_set_lock);

        // Finds
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Without an extra_title the app lock title is used; a missing source leaves the field
        // null, which TextUtils.equals in onClick accepts.
        int titleResId = intent.getIntExtra("extra_title", R.string.app_lock_title);
        source = intent.getStringExtra("source");
        setToolbarTitle(getString(titleResId));

        forgetPwdView = (TextView) findViewById(R.id.forget_pwd);
        forgetPwdView.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        patternImage = (ImageView) findViewById(R.id.pattern_img);
        resetButton = (TextView) findViewById(R.id.reset);
        ViewGroup.LayoutParams layoutParams = resetButton.getLayoutParams();
        // The reset button takes half the screen width, and the header image below takes a quarter
        // of the screen height, e.g. 480 px on a 1920 px screen.
        layoutParams.width = ViewUtils.getScreenWidth(this) / 2;
        resetButton.setLayoutParams(layoutParams);
        resetButton.setOnClickListener(this);
        // Adjust header image height.
        ViewGroup.LayoutParams layoutParams1 = patternImage.getLayoutParams();
        layoutParams1.height = (int) (ViewUtils.getScreenHeight(this) * 0.25);
        patternImage.setLayoutParams(layoutParams1);

        // Layouts
        patternLayout = (RelativeLayout) findViewById(R.id.patternLayout);
        patternView = (CustomPatternView) findViewById(R.id.pattern_view);

        // Controller
        PatternPresenter presenter = new PatternPresenter(this, getIntent());
        patternView.setOnPatternListener(presenter);

        // Update UI
        int measureFlag = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        patternImage.measure(measureFlag, measureFlag);
        titleText.measure(measureFlag, measureFlag);
        resetButton.measure(measureFlag, measureFlag);
        patternLayout.measure(measureFlag, measureFlag);
        int titleHeight = patternImage.getMeasuredHeight();
        int headerHeight = titleText.getMeasuredHeight();
        int patternTextHeight = DisplayUtils.dpToPx(App.getInstance(), 20);
        int patternTextMargin = DisplayUtils.dpToPx(App.getInstance(), 36);
        int patternViewHeight = DisplayUtils.dpToPx(App.getInstance(), 280);
        // Content height adds the measured image and title heights to fixed dp amounts: 20 for
        // pattern text, 36 for its margin, 280 for the pattern view, 56, and the border.
        contentHeight = (int) (titleHeight + headerHeight + patternTextHeight + patternTextMargin + patternViewHeight + patternHeightDp + borderWidth);
        // Available room starts as the screen height minus the status bar.
        availableHeight = ViewUtils.getScreenHeight(this) - ViewUtils.getStatusBarHeight(App.getInstance());
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the navigation bar; below API 17 dm keeps its zero fields, so the
        // soft key test below comes out false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        }
        int x = dm.widthPixels;
        int y = dm.heightPixels;
        DisplayMetrics appMetrics = new DisplayMetrics();
        display.getMetrics(appMetrics);
        int screenHeight = appMetrics.heightPixels;
        int screenWidth = appMetrics.widthPixels;

        // A real size larger than the app size in either direction means system soft keys take up
        // space, e.g. a real height of 1920 against an app height of 1794 px.
        boolean hasSoftKeys = (x - screenWidth > 0) || (y - screenHeight > 0);
        if (hasSoftKeys) {
            int navHeight = availableHeight;
            Resources resources = getResources();
            // The system navigation_bar_height dimen is subtracted when it exists; if the lookup
            // returns 0, nothing is taken off.
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight = 0;
            if (id > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(id);
            }
            navHeight -= navigationBarHeight;
            this.availableHeight = navHeight;
        }
        boolean needAdjust = this.availableHeight < this.contentHeight;
        if (needAdjust) {
            // The 56 dp part is left unscaled and the rest is shrunk by the ratio of the room
            // left, e.g. (1600 − 168) / (1800 − 168) ≈ 0.877.
            float scale = ((float) (availableHeight - patternHeightDp)) / (contentHeight - patternHeightDp);
            ViewScaler.scaleViewTree(patternImage, scale, scale, true);
            ViewScaler.scaleViewTree(titleText, scale, scale, true);
            ViewScaler.scaleViewTree(resetButton, scale, scale, true);
            patternView.scale(scale);
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) patternView.getLayoutParams();
            // The pattern view's layout params are changed in place, shrinking its box by the same
            // factor before the first layout pass.
            layout.height = (int) (layout.height * scale);
            layout.width = (int) (layout.width * scale);
            ((RelativeLayout.LayoutParams) this.titleText.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleText.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public final void markDrawing() {
        // The presenter is posted on the pattern view as a Runnable; removing it cancels any
        // pending delayed update.
        patternView.removeCallbacks(patternController);
    }

    @Override
    public final void postUpdate(long postTime) {
        // Runs the presenter on the UI thread after postTime ms, unless markDrawing cancels it
        // first.
        patternView.postDelayed(patternController, postTime);
    }

    @Override
    public final void unmarkDrawing() {
        // Unmarking clears the drawn pattern from the view.
        patternView.clearPattern();
    }

    @Override
    public final void markSuccess() {
        // After success the pattern view stops accepting touches.
        patternView.setInputEnabled(false);
    }

    @Override
    public final void showResult(int message, int textColor, CustomPatternView.PatternDisplayMode msgColor) {
        // A value of -1 for message or colour, or null for the display mode, leaves that part
        // unchanged.
        if (message != -1) {
            // The text first tries size 24 in the TextView's default unit; if the measured string
            // is wider than the screen, it is shrunk before it is set.
            titleText.setTextSize(24);
            float fixedWidthTextSize = titleText.getTextSize();
            Paint paint = new Paint();
            paint.setTextSize(fixedWidthTextSize);
            float textWidth = paint.measureText(getString(message));
            int screenWidth = ViewUtils.getScreenWidth(this);
            if (textWidth > screenWidth) {
                shrinkTitleToFit(message);
            }
            titleText.setText(message);
        }
        if (textColor != -1) {
            titleText.setTextColor(textColor);
        }
        if (msgColor != null) {
            patternView.setDisplayMode(msgColor);
        }
    }

    /**
     * Starts from 24 dp and steps down 1 dp at a time until the text fits the screen width, then
     * applies the final size; a zero width stops the loop at once.
     */
    private void shrinkTitleToFit(int message) {
        final int fixedWidth = 24;
        final float fixedWidthTextSize = DisplayUtils.dpToPx(KeyguardSetLockActivity.this, (float) fixedWidth);
        Paint paint = new Paint();
        paint.setTextSize(fixedWidthTextSize);
        String text = getString(message);
        float textWidth = paint.measureText(text);
        int size = fixedWidth;
        int screenWidth = ViewUtils.getScreenWidth(KeyguardSetLockActivity.this);
        while (true) {
            if (textWidth <= 0 || textWidth <= screenWidth) {
                break;
            }
            --size;
            paint.setTextSize(DisplayUtils.dpToPx(KeyguardSetLockActivity.this, (float) size));
            textWidth = paint.measureText(text);
        }
        titleText.setTextSize(size);
    }

    @Override
    public final void clearPattern() {
        Animation shake = AnimationUtils.loadAnimation(App.getInstance(),
                R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {

            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });
        titleText.clearAnimation();
        // clearAnimation stops any shake still running, so the new one plays from the start.
        titleText.startAnimation(shake);
    }

    @Override
    public final void lockInput() {
        // The reset button is shown while input is locked and hidden again by clearInput.
        resetButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void clearInput() {
        resetButton.setVisibility(View.GONE);
    }

    @Override
    public final Activity hostActivity() {
        // Lets the presenter reach the Activity it runs in.
        return this;
    }

    @Override
    public final void showVerifyPrompt() {
        // The forget-password link appears only when the presenter asks for it.
        forgetPwdView.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending Runnable so it does not run after the screen is gone.
        markDrawing();
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.reset) {
            // Reset relies on patternController, which onResult must already have set.
            PatternPresenter controller = patternController;
            AnalyticsManager.getInstance().trackEvent("event_app_lock_on_click_reset");
            // Reset starts the new pattern over at FIRST_SET. The stored key stays as it is until
            // a new pattern is confirmed.
            controller.savedPassword = PreferenceHelper.getInstance().getString("app_lock_key", "");
            controller.stage = PatternPresenter.Stage.FIRST_SET;
            controller.updateStatusText();
            controller.scheduleUpdate(16, 0);
        } else if (v.getId() == R.id.forget_pwd) {
            // The forget-password event is tracked only when the screen was opened from lock
            // management while verifying.
            if(TextUtils.equals(source, "event_value_mng") && currentMode == PatternPresenter.Stage.VERIFY) {
                AnalyticsManager.getInstance().trackEvent("event_app_lock_forget_pwd_from_lock_mng");
            }
            Intent intent = new Intent(this, KeyguardClearActivity.class);
            // Opens the clear screen in a new task and finishes this one, so it is no longer on
            // the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
