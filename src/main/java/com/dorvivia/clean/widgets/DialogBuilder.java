/*
 * Builds a two-button AlertDialog whose button clicks and key events all come back to this object,
 * which forwards them to callback. show() builds the dialog on first use only, so setters called
 * after that change nothing until build() is called again and replaces dialog. The positive button
 * maps to onConfirm and any other button to onCancel.
 */
package com.dorvivia.clean.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

/**
 * Message dialog with a positive and a negative button. callback may be set after build(); it is
 * read when a button or the back key is pressed.
 */
public class DialogBuilder implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    public AlertDialog dialog;
    public Callback callback;
    private final Context context;
    private String message;
    private String positiveText;
    private String negativeText;

    public interface Callback {
        void onConfirm(DialogInterface dialog);

        void onCancel(DialogInterface dialog);

        /** True when the back key was handled; false lets the dialog cancel as usual. */
        boolean onKeyBack();
    }

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public DialogBuilder setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public DialogBuilder build() {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, this)
                .setNegativeButton(negativeText, this)
                .setOnKeyListener(this)
                .create();
        return this;
    }

    public void show() {
        if (dialog == null) {
            build();
        }
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no callback set, pressing a button still closes the dialog but nothing is reported.
        if (callback == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onConfirm(dialog);
        } else {
            callback.onCancel(dialog);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacting only to ACTION_UP keeps one press from firing twice; without a callback, or
        // when onKeyBack returns false, the key is not consumed and the dialog cancels as usual.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && callback != null && callback.onKeyBack();
    }
}
