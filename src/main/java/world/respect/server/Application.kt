/*
 * Starts the server and wires it together. Koin holds shared singletons plus one scope per school,
 * and every call finds its school from the host and port it was sent to. Basic auth checks the
 * name and password against that school's password store. Routes under api/school/respect need
 * sign-in, except invite redemption.
 */
package world.respect.server

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.*
import io.ktor.server.auth.*
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.*
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.ktor.plugin.Koin
import world.respect.datalayer.SchoolDataSource
import world.respect.server.routes.school.respect.*
import world.respect.server.util.SchoolUrlVerificationManager
import world.respect.server.util.ext.*
import world.respect.shared.domain.account.invite.RedeemInviteUseCase
import world.respect.shared.domain.school.add.RegisterSchoolUseCase
import java.io.File

fun main() {
    // PORT must be a number if it is set, else startup throws.
    embeddedServer(Netty, port = System.getenv("PORT")?.toInt() ?: 8098) { module() }.start(wait = true)
}

fun Application.module(dataDir: File = File(System.getenv("DATA_DIR") ?: "data")) {
    install(ContentNegotiation) { json() }
    install(Koin) {
        modules(module {
            single { SchoolConfig(System.getenv("SCHOOL_NAME") ?: "", System.getenv("SCHOOL_URL") ?: "http://localhost:8098/") }
            single { SchoolUrlVerificationManager() }
            single { RegisterSchoolUseCase { getKoin().schoolScope(it).get() } }
            // Scoped, so every call to one school shares one SchoolDataSource and therefore its
            // locks.
            scope(named("school")) { scoped { SchoolDataSource(File(dataDir, id)) } }
        })
    }
    install(Authentication) {
        basic {
            validate {
                // The principal's name is the person's guid, not the username.
                schoolScope().get<SchoolDataSource>().personPasswordDataSource
                    .authenticate(it.name, it.password)?.let(::UserIdPrincipal)
            }
        }
    }
    routing {
        SchoolValidationRoute()
        SchoolRegistrationRoute()
        route("link") { SchoolLinkRoute() }
        route("api/school/respect") {
            RedeemInviteRoute { RedeemInviteUseCase(it.schoolScope().get()) }
            authenticate {
                SchoolPermissionGrantRoute()
                PlaylistRoute()
                PersonPasskeyRoute()
                PersonPasswordRoute()
            }
        }
    }
}
