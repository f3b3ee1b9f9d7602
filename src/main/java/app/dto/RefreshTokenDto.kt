/*
 * Token response read by Gson; the JSON key access_token fills accessToken, while token_type
 * matches its field name.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class RefreshTokenDto(
    @SerializedName("access_token")
    val accessToken: String = "",
    val token_type: String = ""
) {
    override fun toString(): String {
        return "RefreshTokenDTO(accessToken=$accessToken, token_type=$token_type)"
    }
}
