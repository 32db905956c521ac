/*
 * Registers a GET handler for playlist/{uuid} that looks up the school data source for the call
 * and loads that playlist's OPDS feed by URL. It then sends the resulting data load state as the
 * response. By default the data source comes from the caller's account scope.
 */
package world.respect.server.routes.school.respect

import io.ktor.http.Url
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import world.respect.datalayer.SchoolDataSource
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.ktorserver.respondDataLoadState
import world.respect.libutil.ext.appendEndpointSegments
import world.respect.server.util.ext.requireAccountScope
import world.respect.server.util.ext.virtualHost

/**
 * Route to provide the OPDS feed for a playlist
 *
 *
 * @see [SchoolDataSource.opdsFeedDataSource]
 */
fun Route.PlaylistRoute(
    schoolDataSource: (ApplicationCall) -> SchoolDataSource = {
        it.requireAccountScope().get<SchoolDataSource>()
    },
) {
    get("playlist/{uuid}") {
        val opdsSource = schoolDataSource(call).opdsFeedDataSource
        val state = opdsSource.getByUrl(
            url = call.playlistUrl(),
            params = DataLoadParams(),
        )

        call.respondDataLoadState(state)
    }
}

private fun ApplicationCall.playlistUrl(): Url {
    // The !! relies on the route template playlist/{uuid}, which binds uuid whenever this handler
    // matches.
    val uuid = parameters["uuid"]!!
    // The feed is keyed by a URL under the request's virtual host plus segments playlist and the
    // uuid, not by the raw request URL.
    return virtualHost.appendEndpointSegments("playlist", uuid)
}
