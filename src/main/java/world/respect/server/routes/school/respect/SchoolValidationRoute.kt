/*
 * Answers GET respect-server-verify with the injected verification manager's code as plain text.
 */
package world.respect.server.routes.school.respect

import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import org.koin.ktor.ext.inject
import world.respect.server.util.SchoolUrlVerificationManager

fun Route.SchoolValidationRoute() {
    val verificationManager: SchoolUrlVerificationManager by inject()

    get("respect-server-verify") {
        call.respondText(verificationManager.verificationCode)
    }
}
