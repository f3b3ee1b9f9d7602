/*
 * Wraps a UserDto as a User for display, returning null for a null DTO. The object's getters read
 * the DTO on each access, and missing nested parts fall back through stringOrDefault.
 */
package app.feature

import android.support.di.Inject
import app.compat.stringOrDefault
import injection.Scope
import app.dto.UserDto
import app.text.TextFormatter
import app.view.User

@Inject(share = Scope.Singleton)
class UserViewFactory(private val formatter: TextFormatter) {

    fun createUserView(data: UserDto?): User? {
        if (data == null) return null
        return object : User {
            override val isExpired: Boolean
                get() = data.isExpired
            override val packageName: String
                get() = data.bill?.billType.stringOrDefault()
            override val avatarURL: String
                get() = data.user?.avatar.stringOrDefault()
            override val email: String
                get() = data.user?.email.stringOrDefault()
            /**
             * Testers get "(Tester)" appended to their name with no space, so "name" becomes
             * "name(Tester)".
             */
            override val name: String
                get() = if (data.isTester) {
                    "${data.user?.name.stringOrDefault()}(Tester)"
                } else data.user?.name.stringOrDefault()
            override val dateExpiry: String
                get() {
                    // Testers always see "Unlimited". Everyone else gets the formatted
                    // subscription expiry, and a null subscription passes null to formatDate.
                    return if (data.isTester) {
                        "Unlimited"
                    } else formatter.formatDate(data.subscription?.expiryTimeMillis)
                        .stringOrDefault()
                }
        }
    }
}
