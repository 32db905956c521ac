/*
 * Exposes POST redeem. It reads the request body, passes it to the use case that the factory
 * returns for this call, and responds with the result.
 */
package world.respect.server.routes.school.respect

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import world.respect.shared.domain.account.invite.RedeemInviteUseCase

/**
 * See [RedeemInviteUseCase]
 */
fun Route.RedeemInviteRoute(
    redeemInviteUseCase: (ApplicationCall) -> RedeemInviteUseCase
) {
    post("redeem") {
        // The receive type is inferred from the use case's parameter type.
        val response = redeemInviteUseCase(call)(call.receive())
        call.respond(response)
    }
}
