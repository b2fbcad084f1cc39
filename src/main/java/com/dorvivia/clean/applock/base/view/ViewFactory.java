package com.dorvivia.clean.applock.base.view;

import com.dorvivia.clean.applock.base.presenter.BasePresenter;
import com.dorvivia.clean.applock.lock.view.PatternConfirmView;

/**
 * Makes the view of the app lock: the pattern overlay shown over a locked app.
 */
public final class ViewFactory {
    private static final ViewFactory instance = new ViewFactory();

    public static ViewFactory getInstance() {
        return instance;
    }

    public static BaseView createView(BasePresenter presenter) {
        return new PatternConfirmView(presenter, (byte) 0);
    }
}
