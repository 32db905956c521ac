/*
 * Creates a person's password record when the invite code matches a registered school. The
 * username check and the store run under one lock.
 */
package world.respect.shared.domain.account.invite

import io.ktor.server.plugins.BadRequestException
import kotlinx.serialization.Serializable
import world.respect.datalayer.SchoolDataSource
import world.respect.datalayer.school.model.PersonPassword
import java.util.UUID

@Serializable
data class RedeemInviteRequest(val code: String, val username: String, val password: String)

/** Makes an account at the school when the code is its invite code and the username is unused. */
class RedeemInviteUseCase(private val schoolDataSource: SchoolDataSource) {
    operator fun invoke(request: RedeemInviteRequest): PersonPassword {
        if (schoolDataSource.school.list().none { it.inviteCode == request.code }) {
            throw BadRequestException("Invalid invite code")
        }
        val passwords = schoolDataSource.personPasswordDataSource
        // Locks the store that is shared through the school's Koin scope, so two redeems of one
        // username cannot both pass the check. The store's own lock on the same object is
        // re-entrant.
        return synchronized(passwords) {
            if (passwords.findByUsername(request.username) != null) throw BadRequestException("Username taken")
            val guid = UUID.randomUUID().toString()
            PersonPassword(guid, request.username, PersonPassword.encode(guid, request.password))
                .also { passwords.store(listOf(it)) }
        }
    }
}
