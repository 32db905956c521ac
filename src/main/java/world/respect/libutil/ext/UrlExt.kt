package world.respect.libutil.ext

import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.appendPathSegments

/** Adds each of [segments] as one path segment; a slash inside a segment is encoded. */
fun Url.appendEndpointSegments(vararg segments: String): Url =
    URLBuilder(this).appendPathSegments(*segments, encodeSlash = true).build()
