/*
 * The operations a lock screen page needs from its host: switch page, close, refresh pages and
 * reach a Context.
 */
package com.dorvivia.clean.lockscreen;

import android.content.Context;

import java.io.Serializable;

public interface LockScreenHost extends Serializable {
    void setCurrentPage(int page);

    void finish();

    void refreshPages();

    Context getContext();
}
