/*
 * Serves passkey records over HTTP: GET returns the full list as a load state, and POST stores a
 * JSON list of passkeys. Both use the SchoolDataSource that is resolved for each call.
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
import world.respect.datalayer.school.model.PersonPasskey
import world.respect.lib.dataloadstate.ktorserver.respondDataLoadState
import world.respect.server.util.ext.requireAccountScope

/**
 * By default the data source is looked up in the call's account scope; passing another function
 * swaps it without touching the handlers.
 */
fun Route.PersonPasskeyRoute(
    schoolDataSource: (call: ApplicationCall) -> SchoolDataSource = { call ->
        call.requireAccountScope().get<SchoolDataSource>()
    }
){
    get("personpasskey") {
        // No query parameters are read here, so listAll is called with no filter.
        call.respondDataLoadState(
            schoolDataSource(call).personPasskeyDataSource.listAll()
        )
    }
    post("personpasskey") {
        val passkeys: List<PersonPasskey> = call.receive()
        schoolDataSource(call).personPasskeyDataSource.store(passkeys)
        call.respond(HttpStatusCode.OK)
    }
}
