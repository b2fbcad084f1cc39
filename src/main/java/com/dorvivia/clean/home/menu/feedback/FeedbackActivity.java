/*
 * Hosts the feedback form fragment and owns its presenter. The presenter is built from the support
 * loader manager, the fragment as its view, and a weak reference to the application context. It is
 * created in onCreate, or when the fragment asks through providePresenter, whichever comes first,
 * and that same instance is returned afterwards. A back press with text in the form asks for
 * confirmation before leaving.
 */
package com.dorvivia.clean.home.menu.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.LBEContainerActivity;
import com.dorvivia.clean.widgets.DialogBuilder;

import java.lang.ref.WeakReference;

public class FeedbackActivity extends LBEContainerActivity implements
        FeedbackFragment.PresenterProvider {
    private FeedbackPresenter presenter;

    @Override
    protected final Fragment createFragment() {
        return FeedbackFragment.newInstance();
    }

    @Override
    protected final String getTitleText() {
        return getResources().getString(R.string.home_menu_feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fb = this.fragment;
        // Only a FeedbackFragment gets a presenter here; otherwise providePresenter creates one
        // when the fragment asks for it.
        if (fb != null && fb instanceof FeedbackFragment) {
            this.presenter = new FeedbackPresenter(this.getSupportLoaderManager(), (FeedbackFragment) fb,
                    new WeakReference<>(this.getApplicationContext()));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fb = this.fragment;
        if (fb != null && fb instanceof FeedbackFragment) {
            Editable content = ((FeedbackFragment) fb).contentEdit.getText();
            // Any typed content, even spaces, brings up the confirm dialog. An empty field falls
            // through to the default back behaviour.
            if (content != null && content.length() > 0) {
                DialogBuilder builder = new DialogBuilder(this).setMessage(
                        getString(R.string.feedback_exit_confirm_message))
                        .setPositiveText(getString(R.string.ok))
                        .setNegativeText(getString(R.string.cancel))
                        .build();
                // With setCancelable(false), back presses and outside touches do not dismiss the
                // dialog, so leaving needs one of its buttons.
                if (builder.dialog != null) {
                    builder.dialog.setCancelable(false);
                }

                builder.callback = new DialogBuilder.Callback() {
                    @Override
                    public boolean onKeyBack() {
                        return false;
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        // Confirm throws away the typed text by finishing the activity. Cancel
                        // only closes the dialog and keeps the form.
                        dialog.dismiss();
                        finish();
                    }
                };

                builder.show();

                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so that a later providePresenter call builds a fresh presenter.
        this.presenter = null;
    }

    /**
     * If onCreate already made a presenter, that one is returned and the view passed in is not
     * used.
     */
    @Override
    public final FeedbackPresenter providePresenter(FeedbackContract.View view) {
        if (this.presenter == null) {
            this.presenter = new FeedbackPresenter(this.getSupportLoaderManager(), view,
                    new WeakReference<>(this.getApplicationContext()));
        }

        return this.presenter;
    }
}
