/*
 * Turns a load outcome into a Ktor response.
 */
package world.respect.lib.dataloadstate.ktorserver

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState

/** Responds with the data when it is ready, else with 404. */
suspend inline fun <reified T : Any> ApplicationCall.respondDataLoadState(state: DataLoadState<T>) {
    // Any state other than DataReadyState answers 404. Ready data is serialized by content
    // negotiation, and the reified T keeps its type.
    if (state is DataReadyState) respond(state.data) else respond(HttpStatusCode.NotFound)
}
