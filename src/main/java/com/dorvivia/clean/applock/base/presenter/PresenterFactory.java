package com.dorvivia.clean.applock.base.presenter;

import com.dorvivia.clean.applock.impl.presenter.LockPresenter;

/**
 * Makes the presenter of the app lock, which builds its view and model through ViewFactory and
 * ModelFactory.
 */
public final class PresenterFactory {

    /**
     * The factories hold no state, so there is nothing to prepare.
     */
    public static void init() {
    }

    public static BasePresenter create() {
        return new LockPresenter((byte) 0);
    }
}
