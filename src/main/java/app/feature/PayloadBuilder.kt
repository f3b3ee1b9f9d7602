/*
 * Builds maps of record fields for billing and device records, and reads a Firestore
 * DocumentSnapshot back into a PremiumDto. The build methods are independent and hold no state
 * apart from the injected TextFormatter. Each one returns a fresh HashMap keyed by the record's
 * field names. Device lists are kept as one string with ids joined by "&&".
 */
package app.feature

import android.os.Build
import android.support.di.Inject
import app.compat.booleanOrDefault
import app.compat.stringOrDefault
import injection.Scope
import app.dto.PremiumDto
import app.form.PlanDto
import app.text.TextFormatter
import app.util.NetworkUtil
import com.google.firebase.firestore.DocumentSnapshot

@Inject(share = Scope.Singleton)
class PayloadBuilder(private val formatter: TextFormatter) {

    /**
     * This always appends: devices "a&&b" with newID "c" gives "a&&b&&c", even when c is already
     * listed.
     */
    fun buildDeviceParams(newID: String, devices: String): HashMap<String, Any> {
        return hashMapOf(
            Pair("id", newID),
            Pair("device_model", NetworkUtil.deviceModel()),
            Pair("devices", "$devices&&$newID")
        )
    }

    fun buildDeviceParamsIfNew(newID: String, devices: String): HashMap<String, Any> {
        val update = hashMapOf<String, Any>(
            "id" to newID,
        )
        // This appends only when the id text is absent, so devices "a&&c" with newID "c" leaves
        // the devices key out and writes just id.
        if (!devices.contains(newID))
            update["devices"] = devices + "&&" + newID
        return update
    }

    fun buildTimestampParams(datetime: String, billTotal: Long): HashMap<String, Any> {
        return hashMapOf(
            Pair("update_at", datetime),
            Pair("device_model", Build.MODEL.uppercase()),
            Pair("bill_total", billTotal + 1)
        )
    }

    fun buildDeleteParams(datetime: String): HashMap<String, Any> {
        return hashMapOf(
            Pair("is_deleted", true),
            Pair("delete_at", datetime)
        )
    }

    fun buildBillParams(form: PlanDto): HashMap<String, Any> {
        return HashMap<String, Any>().also {
            it["id"] = form.id
            it["device_model"] = NetworkUtil.deviceModel()
            // A new bill lists only its own id as its devices.
            it["devices"] = form.id
            it["order_id"] = form.orderId
            it["token_purchase"] = form.tokenPurchase
            it["bill_total"] = form.billTotal
            it["bill_type"] = form.billType
            it["create_at"] = form.createAt
            it["language_app"] = form.languageApp
        }
    }

    fun buildBillUpdateParams(form: PlanDto, devices: String): HashMap<String, Any> {
        return HashMap<String, Any>().also {
            it["id"] = form.id
            it["devices"] = formatter.joinDevices(form.id, devices)
            it["order_id"] = form.orderId
            it["token_purchase"] = form.tokenPurchase
            it["bill_type"] = form.billType
            it["bill_total"] = form.billTotal
            // On this path the form's creation time is written as update_at.
            it["update_at"] = form.createAt
            it["language_app"] = form.languageApp
        }
    }

    fun parseBill(command: DocumentSnapshot): PremiumDto? {
        if (command.exists()) {
            val userType = command.getString("user_type") ?: ""
            // This stays 0 when bill_total is absent: getLong then returns null, the !! throws,
            // and the catch below swallows it.
            var billTotal = 0L
            try {
                billTotal = command.getLong("bill_total")!!.toLong()
            } catch (e: NullPointerException) {
                // a missing total keeps 0
            }
            return PremiumDto(
                id = command.getString("id").stringOrDefault(),
                billTotal = billTotal,
                devices = command.getString("devices").stringOrDefault(),
                deviceModel = command.getString("device_model").stringOrDefault(),
                billType = command.getString("bill_type").stringOrDefault(),
                userType = userType,
                tokenPurchase = command.getString("token_purchase").stringOrDefault(),
                hasDeleted = command.getBoolean("is_deleted").booleanOrDefault(),
            )
        }
        return null
    }
}
