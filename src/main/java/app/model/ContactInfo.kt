/*
 * A read-only pair of name and phone number, both non-null strings.
 */
package app.model

/** The re-call contact as the settings screen shows it. */
interface ContactInfo {
    val name: String
    val phone: String
}
