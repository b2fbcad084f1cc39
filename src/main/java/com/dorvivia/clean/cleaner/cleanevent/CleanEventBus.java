/*
 * A static publish/subscribe hub that delivers clean records to listeners on the main thread. send
 * and dispatch wrap a message, scene and payload list into a CleanRecord and post it to a Handler
 * bound to the main looper. handleMessage then calls onEvent on every registered listener. The
 * listener set is a single static HashSet, so registering the same listener twice still gives one
 * delivery per event.
 */
package com.dorvivia.clean.cleaner.cleanevent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.scanutil.CleanRecord;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CleanEventBus {
   private static Set<CleanEventListener> listeners = new HashSet<>();

   /**
    * Bound to the main looper, so onEvent always runs on the UI thread whichever thread
    * dispatched.
    */
   private static Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public final void handleMessage(Message msg) {
         super.handleMessage(msg);
         int taskId = msg.arg1;
         CleanRecord record = (CleanRecord)msg.obj;
         // Delivery order follows HashSet iteration, so listeners are called in no fixed order.
         Iterator<CleanEventListener> it = CleanEventBus.getListeners().iterator();
         while (it.hasNext()) {
            CleanEventListener listener = it.next();
            listener.onEvent(record);
         }
      }
   };

   public static Set<CleanEventListener> getListeners() {
      return listeners;
   }

   public static void addListener(CleanEventListener listener) {
      listeners.add(listener);
   }

   public static void removeListener(CleanEventListener listener) {
      listeners.remove(listener);
   }

   /**
    * Message.obtain takes a pooled message; the task id travels in arg1 and the record in obj.
    */
   public static void dispatch(int taskId, CleanMessage message, CleanScene scene, List obj) {
      Message msg = Message.obtain();
      msg.arg1 = taskId;
      msg.obj = new CleanRecord(message, scene, obj);
      handler.sendMessage(msg);
   }

   /**
    * Uses -1 as the task id; the varargs become a fixed-size list in the record.
    */
   public static void send(CleanMessage message, CleanScene scene, Object... objs) {
      dispatch(-1, message, scene, Arrays.asList(objs));
   }
}
