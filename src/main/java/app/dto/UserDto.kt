package app.dto

import googlesignin.GoogleUser

/** The signed-in user as stored on the device: account, Firestore record, subscription, last daily check. */
data class UserDto(
    val user: GoogleUser? = null,
    val bill: PremiumDto? = null,
    val subscription: SubscriptionInfoDto? = null,
    val lastDateCheck: String = "",
    val isTester: Boolean = false,
    val isExpired: Boolean = false,
)
