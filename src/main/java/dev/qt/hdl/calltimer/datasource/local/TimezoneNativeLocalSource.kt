/*
 * Singleton that loads native-lib on construction and exposes key(), a String returned from native
 * code.
 */
package dev.qt.hdl.calltimer.datasource.local

import android.support.di.Inject
import injection.Scope

@Inject(share = Scope.Singleton)
class TimezoneNativeLocalSource {

    init {
        System.loadLibrary("native-lib")
    }

    external fun key(): String
}
