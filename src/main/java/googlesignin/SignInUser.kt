/*
 * Read-only, non-null strings that every concrete sign-in user must supply.
 */
package googlesignin

/** The account a sign-in returns (GoogleUser for Google). */
abstract class SignInUser {
    abstract val name: String
    abstract val email: String
    abstract val id: String
    abstract val token: String
    abstract val avatar: String
}
