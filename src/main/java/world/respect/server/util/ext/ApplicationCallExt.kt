package world.respect.server.util.ext

import io.ktor.http.Url
import io.ktor.server.application.ApplicationCall
import io.ktor.server.auth.UserIdPrincipal
import io.ktor.server.auth.principal
import io.ktor.server.plugins.origin
import org.koin.core.Koin
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.ktor.ext.getKoin

/** The school URL (scheme, host, port) that this call was sent to. */
val ApplicationCall.virtualHost: Url
    get() = with(request.origin) { Url("$scheme://$serverHost:$serverPort/") }

/** The Koin scope of the school at [url]; its id is the data folder name. */
fun Koin.schoolScope(url: Url): Scope = getOrCreateScope("${url.host}_${url.port}", named("school"))

/** The Koin scope of the school that this call was sent to. */
fun ApplicationCall.schoolScope(): Scope = getKoin().schoolScope(virtualHost)

/** The school's scope; fails when the call is not signed in. */
fun ApplicationCall.requireAccountScope(): Scope {
    // Throws IllegalStateException when basic auth set no principal.
    checkNotNull(principal<UserIdPrincipal>()) { "Not signed in" }
    return schoolScope()
}
