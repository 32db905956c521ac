/*
 * Registers a school under the folder named by the URL in the request, not the one the call came
 * to.
 */
package world.respect.shared.domain.school.add

import io.ktor.http.Url
import kotlinx.serialization.Serializable
import world.respect.datalayer.SchoolDataSource

@Serializable
data class RegisterSchoolRequest(val url: String, val name: String, val inviteCode: String)

/** Stores the request as the registration of the school at its URL. */
class RegisterSchoolUseCase(private val schoolDataSource: (Url) -> SchoolDataSource) {
    /**
     * Storing the same URL again replaces the earlier request.
     */
    operator fun invoke(request: RegisterSchoolRequest) =
        schoolDataSource(Url(request.url)).school.store(listOf(request))
}
