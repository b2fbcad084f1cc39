package com.tools.remotebg.accessibility.control;

// What the accessibility service offers to MFDisposeServices: force-stop the given packages one
// by one, replying to the Messenger binder with the 11001-11005 codes; stop() ends a pass early.
interface IDisposeService {
    void dispose(IBinder messenger, in List<String> packages);
    void stop();
}
