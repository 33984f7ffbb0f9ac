/*
 * Builds endpoint URLs and holds one shared Ktor HttpClient that decodes JSON bodies and logs at
 * INFO level. Each URL reads the host setting again, so a later change to it affects new URLs,
 * while the client is created once with the object.
 */
package com.lornetor.habitify.network

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object ApiClient {

    // The server is https://service.example unless the habitify.api.base setting names another.
    private val HOST: String get() = System.getProperty("habitify.api.base", "https://service.example")
    private val BASE_URL: String get() = "$HOST/api/social"

    val httpClient: HttpClient = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                prettyPrint      = false
                isLenient        = true
                ignoreUnknownKeys = true   // ignore unknown server fields
            })
        }
        install(Logging) {
            level = LogLevel.INFO
            logger = Logger.DEFAULT
        }
    }

    fun socialUrl(path: String) = "$BASE_URL/$path"

    private val CHALLENGE_URL: String get() = "$HOST/api/challenges"
    fun challengeUrl(path: String) = "$CHALLENGE_URL/$path"
}
