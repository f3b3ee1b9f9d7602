/*
 * Subscription details: start and expiry timestamps, an order id, a renewal flag and an
 * acknowledgement state.
 */
package app.dto

data class SubscriptionInfoDto(
    val startTimeMillis: Long = 0L,
    val expiryTimeMillis: Long = 0L,
    val orderId: String? = "",
    val autoRenewing: Boolean = false,
    val acknowledgementState: Int = 0,
) {
    
    /**
     * True only when acknowledgementState is 1; the default 0, or any other value, gives false.
     */
    fun acknowledge(): Boolean {
        return acknowledgementState == 1
    }

    override fun toString(): String {
        return "SubscriptionInfoDTO(startTimeMillis=$startTimeMillis, " +
            "expiryTimeMillis=$expiryTimeMillis, orderId=$orderId, " +
            "autoRenewing=$autoRenewing, acknowledgementState=$acknowledgementState)"
    }
}
