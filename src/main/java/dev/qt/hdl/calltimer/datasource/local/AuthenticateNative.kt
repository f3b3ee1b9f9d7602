/*
 * Singleton that loads native-lib when constructed and exposes seven external functions, each
 * returning a String implemented in native code.
 */
package dev.qt.hdl.calltimer.datasource.local

import android.support.di.Inject
import injection.Scope

@Inject(share = Scope.Singleton)
class AuthenticateNative {

    init {
        System.loadLibrary("native-lib")
    }


    external fun k1(): String
    external fun v2(): String

    external fun k2(): String
    external fun v3(): String

    external fun k3(): String
    external fun v4(): String

    external fun k4(): String

}
