/*
 * Adds query-parameter filters to the JSON list stores for passwords and permission grants, and
 * reads OPDS feeds from files named after the URL path. A null filter value, from an absent query
 * parameter, returns every item.
 */
package world.respect.datalayer.school

import io.ktor.http.Parameters
import io.ktor.http.Url
import kotlinx.serialization.json.*
import world.respect.datalayer.JsonFileDataSource
import world.respect.datalayer.school.model.*
import world.respect.lib.dataloadstate.*
import java.io.File

class PersonPasswordDataSource(file: File) :
    JsonFileDataSource<PersonPassword>(file, PersonPassword.serializer(), { it.personGuid }) {

    class GetListParams(val guid: String?) {
        companion object {
            fun fromParams(params: Parameters) = GetListParams(params["guid"])
        }
    }

    fun listAll(params: GetListParams) = listWhere(params.guid) { it.personGuid }

    // Username is not the store key, so this returns the first match in stored order.
    fun findByUsername(username: String) = list().firstOrNull { it.username == username }

    /** The person's guid when [password] is [username]'s, else null. */
    fun authenticate(username: String, password: String): String? = findByUsername(username)
        ?.takeIf { it.authEncoded == PersonPassword.encode(it.personGuid, password) }?.personGuid
}

class SchoolPermissionGrantDataSource(file: File) :
    JsonFileDataSource<SchoolPermissionGrant>(file, SchoolPermissionGrant.serializer(), { it.guid }) {

    class GetListParams(val toRole: String?) {
        companion object {
            fun fromParams(params: Parameters) = GetListParams(params["toRole"])
        }
    }

    fun list(loadParams: DataLoadParams, params: GetListParams) = listWhere(params.toRole) { it.toRole }
}

/** The OPDS feeds in the school's folder [dir], a JSON file per URL path. */
class OpdsFeedDataSource(private val dir: File) {
    fun getByUrl(url: Url, params: DataLoadParams): DataLoadState<JsonObject> {
        // An encoded path /playlist/u1 reads <dir>/playlist/u1.json.
        val file = File(dir, url.encodedPath + ".json")
        // A missing file or a folder gives NoDataLoadedState. The file must hold a JSON object,
        // else jsonObject throws.
        return if (file.isFile) DataReadyState(Json.parseToJsonElement(file.readText()).jsonObject) else NoDataLoadedState()
    }
}
