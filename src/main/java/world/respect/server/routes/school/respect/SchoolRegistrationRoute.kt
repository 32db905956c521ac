package world.respect.server.routes.school.respect

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import org.koin.ktor.ext.inject
import world.respect.server.SchoolConfig
import world.respect.shared.domain.school.add.RegisterSchoolUseCase

/**
 * Handle serving GET requests for viewing the school to register.
 * Handles POST requests for registering the school.
 */
fun Route.SchoolRegistrationRoute() {
    // Injected once when the route is built and shared by every request.
    val registerSchoolUseCase: RegisterSchoolUseCase by inject()
    val schoolConfig: SchoolConfig by inject()

    get("/school-directory/register-school") {
        call.respond(schoolConfig)
    }
    post("/school-directory/register-school") {
        // If registration throws, the OK below is never sent.
        registerSchoolUseCase(call.receive())
        call.respond(HttpStatusCode.OK)
    }
}
