/*
 * Keeps one school's records as JSON files in a folder, one file per record kind. Each store reads
 * its whole list on every call and rewrites the whole file on store. Each store locks on itself,
 * so a read-merge-write never interleaves with another call on the same instance.
 */
package world.respect.datalayer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import world.respect.datalayer.school.*
import world.respect.datalayer.school.model.PersonPasskey
import world.respect.lib.dataloadstate.*
import world.respect.shared.domain.school.add.RegisterSchoolRequest
import java.io.File

/** One school's data, kept as JSON files in [dir]. */
class SchoolDataSource(dir: File) {
    /**
     * Keyed by URL, so registering a URL again replaces its record.
     */
    val school = JsonFileDataSource(File(dir, "school.json"), RegisterSchoolRequest.serializer()) { it.url }

    val personPasswordDataSource = PersonPasswordDataSource(File(dir, "personpassword.json"))

    val personPasskeyDataSource =
        JsonFileDataSource(File(dir, "personpasskey.json"), PersonPasskey.serializer()) { it.credentialId }

    val schoolPermissionGrantDataSource =
        SchoolPermissionGrantDataSource(File(dir, "schoolpermissiongrant.json"))

    val opdsFeedDataSource = OpdsFeedDataSource(dir)
}

/** Items kept as one JSON list in [file]; an item stored again replaces the one with the same [key]. */
open class JsonFileDataSource<T>(
    private val file: File,
    serializer: KSerializer<T>,
    private val key: (T) -> String,
) {
    private val listSerializer = ListSerializer(serializer)

    /**
     * A missing file reads as empty. The lock is re-entrant, so store can call this inside its own
     * lock.
     */
    fun list(): List<T> = synchronized(this) {
        if (file.exists()) Json.decodeFromString(listSerializer, file.readText()) else emptyList()
    }

    fun listAll(): DataLoadState<List<T>> = DataReadyState(list())

    /** The items whose [field] is [value], or all when [value] is null. */
    protected fun listWhere(value: String?, field: (T) -> String): DataLoadState<List<T>> =
        DataReadyState(list().filter { value == null || field(it) == value })

    fun store(items: List<T>) = synchronized(this) {
        val keys = items.map(key).toSet()
        file.parentFile.mkdirs()
        // Old items whose key is in items are dropped, then items are appended: stored [a1, b1]
        // plus [a2] gives [b1, a2].
        file.writeText(Json.encodeToString(listSerializer, list().filterNot { key(it) in keys } + items))
    }
}
