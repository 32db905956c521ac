/*
 * The school's name and URL, read from the environment at startup.
 */
package world.respect.server

import kotlinx.serialization.Serializable

@Serializable
data class SchoolConfig(val name: String, val url: String)
