/*
 * The feedback form view. It collects the message and contact text and passes them to the
 * presenter on the send button or the keyboard's send action. It shows the presenter's results as
 * toasts and a progress dialog. The presenter comes from the host activity, which must implement
 * PresenterProvider, the first time the view is created, and is released in onDetach after
 * onCancel is called. Tapping the email hint tries sendEmail and falls back to copying the
 * address. After a successful send, the activity closes half a second after the toast.
 */
package com.dorvivia.clean.home.menu.feedback;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.utils.ViewUtils;

public final class FeedbackFragment extends Fragment implements
        View.OnClickListener, TextView.OnEditorActionListener, FeedbackContract.View {

    private FeedbackContract.Presenter presenter;

    /**
     * Package-private so FeedbackActivity can read the typed text when back is pressed.
     */
    EditText contentEdit;
    private EditText contactEdit;
    private Button sendButton;
    private TextView contactsHint;
    private ProgressDialog progressDialog;
    /**
     * Set by casting the attaching context in onAdd; a context that does not implement
     * PresenterProvider throws ClassCastException there.
     */
    private PresenterProvider host;

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(null);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enable the options menu
        setHasOptionsMenu(true);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.host = (PresenterProvider) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter survives view recreation, so only the first onCreateView asks the host for
        // it.
        if (this.presenter == null) {
            this.presenter = this.host.providePresenter(this);
        }

        View fbv = inflater.inflate(R.layout.feedback_cn_layout, null);
        this.contentEdit = (EditText) fbv.findViewById(R.id.et_content);
        this.contactEdit = (EditText) fbv.findViewById(R.id.et_contacts);
        this.contactsHint = (TextView) fbv.findViewById(R.id.tv_contacts);
        String email = this.getString(R.string.feedback_email);
        String hint = this.getString(R.string.feedback_mail_desc) + email;
        SpannableString ss = new SpannableString(hint);
        // Both spans cover the last email.length() characters, which is the address appended to
        // the description. Example: a 20-character description plus a 15-character address spans
        // indices 20 to 35.
        ss.setSpan(new UnderlineSpan(), hint.length() - email.length(),
                hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#007dfc")),
                hint.length() - email.length(), hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.contactsHint.setText(ss);
        this.contactsHint.setOnClickListener(this);
        this.contactEdit.setOnEditorActionListener(this);
        this.sendButton = (Button) fbv.findViewById(R.id.btn_send);
        this.sendButton.setOnClickListener(this);
        String[] descs = this.getResources().getStringArray(R.array.feedback_issue_type_description);
        // Uses the second entry of the issue-type description array, so that array needs at least
        // two items.
        this.contentEdit.setHint(descs[1]);
        return fbv;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.presenter != null) {
            this.presenter.onCancel();
        }

        // Cleared so that later callbacks, such as the progress dialog's dismiss listener, no
        // longer reach the presenter.
        this.presenter = null;
        this.host = null;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        boolean res = false;
        // The send editor action from the contact field submits just like the send button and
        // consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            this.presenter.send(this.contentEdit.getText().toString(),
                    this.contactEdit.getText().toString());
            res = true;
        }

        return res;
    }

    @Override
    public final void onClick(View v) {
        if (v == this.sendButton) {
            if (this.presenter != null) {
                this.presenter.send(this.contentEdit.getText().toString(),
                        this.contactEdit.getText().toString());
            }
        } else if (v == this.contactsHint) {
            String toex = this.getString(R.string.feedback_email);
            // When sendEmail returns false, the address is copied to the clipboard and a short
            // toast reports the copy.
            if (!ViewUtils.sendEmail(this.getActivity(), toex,
                    this.getString(R.string.home_menu_feedback))) {
                ClipboardManager cm = (ClipboardManager) this.getContext()
                        .getSystemService("clipboard");
                cm.setPrimaryClip(ClipData.newPlainText(null,
                        this.getString(R.string.feedback_email)));
                Toast.makeText(this.getActivity(), R.string.email_copyed, Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    @Override
    public final void showProgress() {
        // The dialog is built once and then reused. It is cancelable, so the user can dismiss it,
        // and every dismissal reports onDismiss to the presenter while one is attached.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.getContext());
            this.progressDialog.setMessage(this.getString(R.string.uploading));
            this.progressDialog.setCancelable(true);
            this.progressDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (FeedbackFragment.this.presenter != null) {
                                FeedbackFragment.this.presenter.onDismiss();
                            }

                        }
                    });

            try {
                // A BadTokenException from show is ignored, leaving the dialog unshown.
                this.progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                //Ignored
            }
        } else {
            try {
                this.progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                //Ignored
            }
        }

    }

    @Override
    public final void hideProgress() {
        // dismiss also fires the dismiss listener, so presenter.onDismiss runs on this path too.
        // The instance is nulled only when it was showing; a hidden one is kept and reused by
        // showProgress.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    @Override
    public final void showContentInvalid() {
        Toast.makeText(this.getActivity(),
                R.string.feedback_content_invalid, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showNetworkError() {
        Toast.makeText(this.getActivity(),
                R.string.network_disconnect_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void showSendSuccess() {
        Toast.makeText(this.getActivity(),
                R.string.feedback_result_success, Toast.LENGTH_LONG).show();
        // Posted on the button so it runs on the UI thread after 500 ms. getActivity is checked
        // because the fragment may be detached by then.
        this.sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FeedbackFragment.this.getActivity() != null) {
                    FeedbackFragment.this.getActivity().finish();
                }
            }
        }, 500L);
    }

    @Override
    public final void showSendFailure() {
        Toast.makeText(this.getActivity(),
                R.string.feedback_result_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public final boolean isActive() {
        // Reports isAdded(), so the view counts as active only while attached to an activity.
        return this.isAdded();
    }

    /**
     * Implemented by the hosting activity; onAttach casts the context to it.
     */
    public interface PresenterProvider {

        FeedbackPresenter providePresenter(FeedbackContract.View view);
    }
}
