package com.dorvivia.clean.home.menu.feedback;

import com.dorvivia.clean.base2.ViewLifecycle;

/**
 * Groups the view and presenter interfaces used by the feedback screen.
 */
final class FeedbackContract {

    /**
     * Implemented by FeedbackFragment and driven by the presenter.
     */
    interface View extends ViewLifecycle {

        /**
         * Method description: Show the progress dialog while the feedback is sent
         */
        void showProgress();

        /**
         * Method description: Hide the progress dialog
         */
        void hideProgress();

        /**
         * Method description: Show that the feedback content is invalid
         */
        void showContentInvalid();

        /**
         * Method description: Show network error
         */
        void showNetworkError();

        /**
         * Method description: Show upload feedback successful
         */
        void showSendSuccess();

        /**
         * Method description: Show upload feedback failure
         */
        void showSendFailure();

        /**
         * Method description: Whether the view is active
         */
        boolean isActive();
    }

    /**
     * FeedbackFragment passes the contact field text as the second argument of send.
     */
    interface Presenter {

        /**
         * Method description: Send the feedback content and contact info
         */
        void send(String content, String contactWay);

        /**
         * Method description: Called when the view is destroyed
         */
        void onCancel();

        /**
         * Method description: Called when the progress dialog is dismissed
         */
        void onDismiss();
    }

}
