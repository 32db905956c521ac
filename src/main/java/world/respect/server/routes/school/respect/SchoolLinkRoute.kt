package world.respect.server.routes.school.respect

import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.util.url

/**
 * Serves the link for any path below this route.
 */
fun Route.SchoolLinkRoute() {
    get("{path...}") {
        // Echoes the full request URL, including the matched path, as plain text.
        call.respondText(call.url())
    }
}
