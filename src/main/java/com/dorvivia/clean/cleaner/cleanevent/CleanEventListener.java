/*
 * Callback for each clean record the event bus delivers on the main thread.
 */
package com.dorvivia.clean.cleaner.cleanevent;

import com.dorvivia.clean.cleaner.scanutil.CleanRecord;

public interface CleanEventListener {
   void onEvent(CleanRecord record);
}
