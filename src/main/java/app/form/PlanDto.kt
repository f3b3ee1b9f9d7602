package app.form

import java.util.Locale

/** A purchase as saved in the user's Firestore record (document emailDb). id is the device name. */
data class PlanDto(
    var id: String = "",
    var tokenPurchase: String = "",
    var orderId: String = "",
    var email: String = "",
    var billType: String = "",
    var createAt: String = "",
    var renewal: Boolean = false,
    var billTotal: Long = 1,
    var languageApp: String = Locale.getDefault().language,
) {
    val emailDb: String
        get() = "[user].$email"
}
