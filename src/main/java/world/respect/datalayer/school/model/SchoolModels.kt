/*
 * Serializable records that the school data stores keep in their JSON files.
 */
package world.respect.datalayer.school.model

import kotlinx.serialization.Serializable
import java.security.MessageDigest
import java.util.Base64

/** [authEncoded] is made by [encode]: the password itself is never stored. */
@Serializable
data class PersonPassword(val personGuid: String, val username: String, val authEncoded: String) {
    companion object {
        /**
         * SHA-256 of personGuid then password, as UTF-8 bytes, Base64-encoded. With the guid mixed
         * in, one password hashes differently for each person.
         */
        fun encode(personGuid: String, password: String): String = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-256").digest((personGuid + password).toByteArray())
        )
    }
}

@Serializable
data class PersonPasskey(val personGuid: String, val credentialId: String, val publicKey: String)

@Serializable
data class SchoolPermissionGrant(val guid: String, val toRole: String, val permissions: List<String>)
