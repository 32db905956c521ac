/*
 * Serves password records over HTTP: GET lists them, filtered by the request's query parameters,
 * and POST stores a JSON list of passwords. Both use the SchoolDataSource taken from the call's
 * account scope.
 */
package world.respect.server.routes.school.respect

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import world.respect.datalayer.SchoolDataSource
import world.respect.datalayer.school.PersonPasswordDataSource
import world.respect.datalayer.school.model.PersonPassword
import world.respect.lib.dataloadstate.ktorserver.respondDataLoadState
import world.respect.server.util.ext.requireAccountScope

fun Route.PersonPasswordRoute(
    schoolDataSource: (call: ApplicationCall) -> SchoolDataSource = { call ->
        call.requireAccountScope().get<SchoolDataSource>()
    }
) {
    get("personpassword") {
        // The query string is turned into GetListParams by fromParams, and the resulting load
        // state is written as the response.
        call.respondDataLoadState(
            schoolDataSource(call).personPasswordDataSource.listAll(
                PersonPasswordDataSource.GetListParams.fromParams(
                    call.request.queryParameters
                )
            )
        )
    }
    post("personpassword") {
        // The body must deserialize as a list of PersonPassword. OK is sent with no body, only
        // after store has returned.
        val passwords: List<PersonPassword> = call.receive()
        schoolDataSource(call).personPasswordDataSource.store(passwords)
        call.respond(HttpStatusCode.OK)
    }
}
