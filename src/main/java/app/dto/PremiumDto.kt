/*
 * Mutable record of a premium purchase, with accessors for the deleted flag and a check on
 * userType.
 */
package app.dto

data class PremiumDto(
    var id: String = "",
    var billTotal: Long = 0,
    var devices: String = "",
    var deviceModel: String = "",
    var billType: String = "",
    var userType: String = "",
    var tokenPurchase: String = "",
    var hasDeleted: Boolean = false,
) {
    
    fun hasDeleted(): Boolean {
        return hasDeleted
    }
    
    fun isTester(): Boolean {
        // True only when userType equals "test" exactly; an empty or differently cased value gives
        // false.
        return userType.isNotEmpty() && userType == "test"
    }


    /**
     * tokenPurchase and hasDeleted are left out of this string form.
     */
    override fun toString(): String {
        return "PremiumDTO(id='$id', billTotal=$billTotal, " +
                "devices='$devices', deviceModel='$deviceModel', " +
                "billType='$billType', userType='$userType')"
    }
}
