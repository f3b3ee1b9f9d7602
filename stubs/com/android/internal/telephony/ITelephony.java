// Stand-in for the hidden framework interface com.android.internal.telephony.ITelephony: an interface
// stub so that app.compat.endCall compiles; on a device the framework's own class is the one loaded.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
