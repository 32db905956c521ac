/*
 * Holds a random code that stays fixed for one server run.
 */
package world.respect.server.util

import java.util.UUID

/** The code that shows this server answers for a school URL; new at each start. */
class SchoolUrlVerificationManager {
    /**
     * A 36-character UUID string.
     */
    val verificationCode: String = UUID.randomUUID().toString()
}
