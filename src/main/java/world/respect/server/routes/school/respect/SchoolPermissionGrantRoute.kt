/*
 * Registers a GET handler for schoolpermissiongrant that lists permission grants from the caller's
 * account-scoped school data source. The query parameters are turned into list parameters, and the
 * handler responds with the data load state.
 */
package world.respect.server.routes.school.respect

import io.ktor.http.HttpHeaders
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.header
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import world.respect.datalayer.SchoolDataSource
import world.respect.datalayer.school.SchoolPermissionGrantDataSource
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.ktorserver.respondDataLoadState
import world.respect.server.util.ext.requireAccountScope

/**
 * Handle serving a list of SchoolPermissionGrant objects
 *
 * @see SchoolPermissionGrantDataSource
 */
fun Route.SchoolPermissionGrantRoute(
    schoolDataSource: (ApplicationCall) -> SchoolDataSource = {
        it.requireAccountScope().get<SchoolDataSource>()
    },
) {
    get("schoolpermissiongrant") {
        // This is set before loading so every response carries it. Caches must key on
        // Authorization because the data source is resolved per account scope.
        call.response.header(HttpHeaders.Vary, HttpHeaders.Authorization)
        val schoolPermissionGrantSource = schoolDataSource(call)
            .schoolPermissionGrantDataSource
        // Filtering is taken from the query string by GetListParams.fromParams. DataLoadParams
        // uses its defaults.
        val dataLoadState = schoolPermissionGrantSource.list(
            loadParams = DataLoadParams(),
            params = SchoolPermissionGrantDataSource.GetListParams.fromParams(
                call.request.queryParameters
            )
        )

        call.respondDataLoadState(dataLoadState)
    }
}
