package app.ads2

import android.content.Context
import android.support.di.Inject
import injection.Scope
import app.util.NetworkUtil

@Inject(share = Scope.FragmentOrActivity)
class DeviceCheck(val context:Context) {

    /**
     * compare contain local device for any remote devices
     * */
    fun containsLocalDevice(devicesRemote:String):Boolean {
        val model = NetworkUtil.getDeviceName(context)
        // This is a substring test, not an exact match: a local model "AB-12" is found in
        // "AB-123,CD-4".
        return devicesRemote.contains(model)
    }

    fun getLocalDevice():String {
        return NetworkUtil.getDeviceName(context)
    }

    /**
     * Result pair: the first value is true when [number] differs from the current number;
     * the second is true when the number differs or [device] differs from the local device.
     * */
    fun checkDeviceAndNumber(device :String?, number :String?, onResult: (Pair<Boolean, Boolean>) -> Unit) {
        // Stays (true, true) whenever the numbers differ, ignoring case. Only a matching number
        // lets the device comparison decide the second value. onResult runs synchronously, exactly
        // once.
        var pair = true to true
        val deviceBootCurr = getLocalDevice()
        if(NetworkUtil.deviceModel().equals(number, ignoreCase = true)) { // same phone number, compare device is equals
            pair = false to !deviceBootCurr.equals(device, ignoreCase = true)
        }

        // setup status
        onResult(pair)
    }
}
