/*
 * A PermissionDialog whose permission button dismisses the dialog and then calls
 * PermissionCallback.onConfirm; a click with no listener set does nothing.
 */
package com.dorvivia.clean.applock.settings.demokeyguard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;

public final class PermissionButtonDialog extends PermissionDialog {
    /**
     * Set directly by code in this package; if it is null, the dialog stays open on click.
     */
    PermissionCallback listener;
    private TextView permissionButton;

    public interface PermissionCallback {
        void onConfirm();
    }

    @Override
    protected final void initViews() {
        this.permissionButton = (TextView) findViewById(R.id.btn_permission);
        this.permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (PermissionButtonDialog.this.listener != null) {
                    // Dismissing before the callback means the dialog is already closing when
                    // onConfirm runs.
                    PermissionButtonDialog.this.dismiss();
                    PermissionButtonDialog.this.listener.onConfirm();
                }
            }
        });
    }

    public PermissionButtonDialog(Context context) {
        super(context);
    }
}
