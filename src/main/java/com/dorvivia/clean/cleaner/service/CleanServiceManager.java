/*
 * Holds one shared connection to ICleanerService. getCleanService takes the binder from
 * BinderCache under "CleanerService" if it is there. Otherwise it starts CleanerService, passes it
 * this object's AutoBind stub, and blocks until the service calls bind or 10 s pass. bind stores
 * the service and wakes the waiter through connectLock, and a death recipient clears cleanService,
 * so the next getCleanService call connects again.
 */
package com.dorvivia.clean.cleaner.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.aidl.ICleanerService;
import com.tools.ipc.AutoBind;
import com.tools.ipc.BinderCache;
import com.tools.ipc.IBinderWrapper;

public final class CleanServiceManager {
    private static CleanServiceManager instance = null;

    /**
     * Set by lookup or by the bind callback, and reset to null when the remote binder dies.
     */
    private ICleanerService cleanService;

    private AutoBind.AutoBindStub connection;

    /**
     * Used only to wait for, and signal, the bind callback.
     */
    private Object connectLock;

    private CleanServiceManager() {
        this.cleanService = null;
        this.connection = new AutoBind.AutoBindStub() {
            @Override
            public final void bind(IBinder iBinder) {
                if (iBinder != null) {
                    try {
                        iBinder.linkToDeath(new IBinder.DeathRecipient() {
                            @Override
                            public final void binderDied() {
                                // Clearing the field makes the next getCleanService fetch or start
                                // the service again.
                                CleanServiceManager.this.cleanService = null;
                            }
                        }, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CleanServiceManager.this.cleanService = ICleanerService.Stub.asInterface(iBinder);
                }
                // The waiter is woken even when iBinder is null, so it need not wait the full 10
                // s, and getCleanService then returns null.
                synchronized (CleanServiceManager.this.connectLock) {
                    CleanServiceManager.this.connectLock.notifyAll();
                }
            }
        };
        // connectLock is assigned after the stub is built. bind uses it only when the callback
        // runs, not while the stub is constructed.
        this.connectLock = new Object();
    }

    public static synchronized CleanServiceManager getInstance() {
        if (instance == null) {
            instance = new CleanServiceManager();
        }
        return instance;
    }

    /**
     * If "CleanerService" is already cached, its binder is used directly. Otherwise this
     * connection is registered as "autobinder" and the service is started with it. The caller then
     * waits up to 10 s for the service to call bind, and must handle null after that.
     */
    public final ICleanerService getCleanService() {
        // Checking once outside and again inside synchronized(this) lets only one caller start the
        // service; later callers reuse the stored binder.
        if (this.cleanService == null) {
            synchronized (this) {
                if (this.cleanService == null) {
                    IBinder lookup = BinderCache.getInstance().lookup("CleanerService");
                    if (lookup == null) {
                        // The stub is registered in BinderCache and also sent as an intent extra.
                        // CleanerService tries the cache first and the extra second.
                        BinderCache.getInstance().register("autobinder", this.connection.asBinder());
                        Intent intent = new Intent(App.getInstance().getApplicationContext(), CleanerService.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("autobinder", new IBinderWrapper(this.connection));
                        intent.putExtras(bundle);
                        intent.setPackage(App.getInstance().getApplicationContext().getPackageName());
                        App.getInstance().getApplicationContext().startService(intent);
                        // Waits (off the main thread) until the service calls bind.
                        synchronized (this.connectLock) {
                            // If bind already ran between startService and taking the lock, the
                            // wait is skipped.
                            if (this.cleanService == null) {
                                try {
                                    // An interrupt or the timeout simply ends the wait, and
                                    // cleanService may still be null.
                                    this.connectLock.wait(10000);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    } else {
                        this.cleanService = ICleanerService.Stub.asInterface(lookup);
                    }
                }
            }
        }
        return this.cleanService;
    }
}
