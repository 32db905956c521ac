package world.respect.server

import io.ktor.client.request.*
import io.ktor.client.statement.bodyAsText
import io.ktor.http.*
import io.ktor.server.testing.*
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.*

class ApplicationTest {
    private val dir = createTempDirectory().toFile()
    private val redeem = """{"code":"c","username":"ann","password":"pw1"}"""

    private fun test(block: suspend ApplicationTestBuilder.() -> Unit) = testApplication {
        application { module(dir) }
        // The register path is outside authenticate, so the ann login, which does not exist yet,
        // does not block it.
        send("/school-directory/register-school", """{"url":"http://localhost/","name":"H","inviteCode":"c"}""")
        block()
    }

    /** "status Vary body" of a POST of [body], else a GET, as ann; a path without "/" is under the API. */
    private suspend fun ApplicationTestBuilder.send(path: String, body: String? = null, password: String? = "pw1") =
        client.request(if (path[0] == '/') path else "/api/school/respect/$path") {
            // A null password sends no Authorization header.
            password?.let { basicAuth("ann", it) }
            body?.let { method = HttpMethod.Post; contentType(ContentType.Application.Json); setBody(it) }
        }.run { "$status ${headers["Vary"]} ${bodyAsText()}" }

    @Test
    fun plainRoutes() = test {
        val code = send("/respect-server-verify")
        // 48 is "200 OK null " (12 characters) plus a 36-character UUID. A second call returns the
        // same code.
        assertEquals(48 to code, code.length to send("/respect-server-verify"))
        assertContains(send("/school-directory/register-school"), "localhost:8098")
        assertEquals("200 OK null http://localhost/link/a?c=1", send("/link/a?c=1"))
    }

    @Test
    fun redeemAndSignIn() = test {
        // Turns "code":"c" into "code":"x".
        assertEquals("400 Bad Request null Invalid invite code", send("redeem", redeem.replace(":\"c", ":\"x")))
        assertContains(send("redeem", redeem), "\"ann\"")
        assertEquals("400 Bad Request null Username taken", send("redeem", redeem))
        assertContains(send("personpassword", password = "pw2"), "401")
        assertContains(send("personpassword", password = null), "401")
    }

    @Test
    fun dataRoutes() = test {
        send("redeem", redeem)
        val key = """{"personGuid":"p","credentialId":"1","publicKey":"k"}"""
        val key2 = key.replace('1', '2')
        val newKey = key.replace('k', 'n')
        send("personpasskey", "[$key,$key2]")
        send("personpasskey", "[$newKey]")
        // newKey has credentialId 1, so it replaces key and goes last, leaving key2 then newKey.
        assertEquals("200 OK null [$key2,$newKey]", send("personpasskey"))
        val bo = """[{"personGuid":"g","username":"bo","authEncoded":"x"}]"""
        send("personpassword", bo)
        // Only bo has guid g; ann's record has a random guid.
        assertEquals("200 OK null $bo", send("personpassword?guid=g"))
        val school = File(dir, "localhost_80/playlist").apply { mkdirs() }.parentFile
        val grant = """{"guid":"1","toRole":"b","permissions":[]}"""
        // Two grants share guid 1 but differ in toRole, and are written directly so that the
        // filter, not the key, picks one.
        File(school, "schoolpermissiongrant.json").writeText("[${grant.replace('b', 'a')},$grant]")
        assertEquals("200 OK Authorization [$grant]", send("schoolpermissiongrant?toRole=b"))
        File(school, "playlist/u1.json").writeText("{}")
        // The feed file under the school folder is found. u2 has no file, so it gets 404.
        assertEquals("200 OK null {}", send("playlist/u1"))
        assertContains(send("playlist/u2"), "404")
    }
}
