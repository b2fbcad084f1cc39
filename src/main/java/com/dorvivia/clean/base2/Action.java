/*
 * Declares an operation with no arguments and no result, run through execute.
 */
package com.dorvivia.clean.base2;

public interface Action {

    void execute();
}
