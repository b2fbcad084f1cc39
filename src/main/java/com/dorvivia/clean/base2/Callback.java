/*
 * Receives one result of type T through onResult.
 */
package com.dorvivia.clean.base2;

public interface Callback<T> {
    void onResult(T result);
}
