/*
 * Lets an object be told when a view starts and stops.
 */
package com.dorvivia.clean.base2;

public interface ViewLifecycle {

    void onStart();

    void onStop();
}
