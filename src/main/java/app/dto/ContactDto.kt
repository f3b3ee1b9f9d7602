/*
 * Holds a contact's name and phone number, both nullable and defaulting to empty.
 */
package app.dto

data class ContactDto(
    val name: String? = "",
    val phoneNumber: String? = "",
) {

    override fun toString(): String {
        return "ContactDTO(name=$name, phoneNumber=$phoneNumber)"
    }
}
