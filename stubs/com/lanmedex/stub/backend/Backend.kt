// The project's stand-in for the app's backend, which can't be had here: the app-api service
// (https://service.example/app-api/), the captcha host of apiLogin() and AMap's REST district query
// (https://restapi.amap.com/v3/). Point the app at it with -Dce.backend=http://127.0.0.1:<port>.
// Alone: java -cp <classes and dependencies> com.lanmedex.stub.backend.Backend [port, default 8090];
// tests: Backend.start(0) returns the port, Backend.stop() ends it. It serves the paths of the
// app's Retrofit interfaces (common_data/service), keeps its state in memory and computes each
// answer from what it was sent and holds; seed data is seed.json beside it.
package com.lanmedex.stub.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** What a request sent: path parameters, query, JSON body (or raw bytes), and the caller's user. */
class Call internal constructor(
    val method: String, val path: String, val query: Map<String, String>, val body: JsonObject, val raw: ByteArray,
    val contentType: String, internal val user: User?
) {
    var params: List<String> = emptyList()
        internal set

    internal val me: User get() = user ?: fail(401, "登录已过期，请重新登录")

    /** A body or query value as text ("" when missing); 90.0 reads "90". */
    fun str(key: String): String {
        val e = body.get(key)
        if (e != null && e.isJsonPrimitive) {
            val p = e.asJsonPrimitive
            return if (p.isNumber) p.asBigDecimal.stripTrailingZeros().toPlainString() else p.asString
        }
        return query[key] ?: ""
    }

    fun num(key: String): Double? = str(key).toDoubleOrNull()
    fun int(key: String, default: Int): Int = num(key)?.toInt() ?: default
}

/** An answer that is not the JSON envelope. */
internal sealed class Reply {
    class Bytes(val status: Int, val type: String, val bytes: ByteArray) : Reply()
    class Stream(val type: String, val write: (OutputStream) -> Unit) : Reply()
}

internal class Route(val method: String, val pattern: Regex, val handle: (Call) -> Any)

object Backend {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    @Volatile
    private var state: Store? = null
    /** Generic beans (Content<T>) are written by their values' runtime types. */
    private val moshi = Moshi.Builder().add(JsonAdapter.Factory { type, annotations, m ->
        if (type !is Class<*> || type.typeParameters.isEmpty() || Collection::class.java.isAssignableFrom(type) ||
            Map::class.java.isAssignableFrom(type)) null
        else m.adapter<Any>(Types.newParameterizedType(type, *Array(type.typeParameters.size) { Any::class.java }),
            annotations)
    }).add(KotlinJsonAdapterFactory()).build()
    private val json = moshi.adapter(Any::class.java)

    /** Starts on 127.0.0.1 with a fresh state; port 0 picks a free port. Returns the bound port. */
    @JvmStatic
    @Synchronized
    fun start(port: Int): Int {
        stop()
        System.setProperty("java.awt.headless", "true")
        val fresh = Store(Store.load())
        state = fresh
        val routes = Api(fresh).routes
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val p = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-backend").apply { isDaemon = true } }
        s.executor = p
        s.createContext("/") { handle(it, fresh, routes) }
        s.start()
        server = s
        pool = p
        log("listening on http://127.0.0.1:${s.address.port}")
        return s.address.port
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    /** The SMS code last sent to phone (what the SMS gateway would deliver), or null. */
    @JvmStatic
    fun lastSmsCode(phone: String): String? = state?.let { synchronized(it) { it.sms[phone]?.code } }

    /** The code drawn on phone's current captcha picture (what the user reads off it), or null. */
    @JvmStatic
    fun captchaCode(phone: String): String? = state?.let { synchronized(it) { it.captchas[phone] } }

    /** The running stand-in's seed data, read live: a test may change what it serves (notices, new users' messages). */
    @JvmStatic
    fun seed(): JsonObject = requireNotNull(state).seed

    /** Starts alone: port from the first argument, default 8090. */
    @JvmStatic
    fun main(args: Array<String>) {
        val port = start(args.firstOrNull()?.toInt() ?: 8090)
        println("Stand-in backend on http://127.0.0.1:$port (app: -Dce.backend=http://127.0.0.1:$port); Ctrl-C stops it.")
        Thread.currentThread().join()
    }

    internal fun log(line: String) = println("[backend] $line")

    private fun handle(ex: HttpExchange, store: Store, routes: List<Route>) {
        try {
            val reply = try {
                dispatch(ex, store, routes)
            } catch (e: ApiError) {
                envelope(e.status, null, e.message, "")
            } catch (e: Exception) {
                log("error on ${ex.requestURI}: $e")
                envelope(500, null, e.toString(), "")
            }
            when (reply) {
                is Reply.Bytes -> {
                    ex.responseHeaders.add("Content-Type", reply.type)
                    ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
                    ex.responseBody.write(reply.bytes)
                }
                is Reply.Stream -> {
                    ex.responseHeaders.add("Content-Type", reply.type)
                    ex.sendResponseHeaders(200, 0)
                    reply.write(ex.responseBody)
                }
            }
        } catch (e: IOException) {
            log("connection closed on ${ex.requestURI}: $e")
        } finally {
            ex.close()
        }
    }

    private fun dispatch(ex: HttpExchange, store: Store, routes: List<Route>): Reply {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val raw = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val body = if (type.contains("json") && raw.isNotEmpty()) {
            JsonParser.parseString(String(raw, Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        } else JsonObject()
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}")
        val token = ex.requestHeaders.getFirst("token")
            ?: ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        log("${ex.requestMethod} ${ex.requestURI}")
        for (route in routes) {
            val match = route.pattern.matchEntire(path) ?: continue
            if (route.method != ex.requestMethod) continue
            val data = synchronized(store) {
                val call = Call(ex.requestMethod, path, query, body, raw, type, store.userOf(token))
                call.params = match.groupValues.drop(1)
                route.handle(call)
            }
            return if (data is Reply) data else envelope(200, data, "success", base)
        }
        fail(404, "no such path: ${ex.requestMethod} $path")
    }

    /** The app's HttpResult envelope {status, data, message}; "{base}" in the data becomes this server's address. */
    private fun envelope(status: Int, data: Any?, message: String, base: String): Reply.Bytes {
        val map = linkedMapOf("status" to status, "data" to data, "message" to message)
        return Reply.Bytes(status, "application/json;charset=UTF-8", json.toJson(map).replace("{base}", base).toByteArray())
    }

    /** Raw JSON without the envelope (AMap's own format). */
    internal fun rawJson(data: Any): Reply.Bytes =
        Reply.Bytes(200, "application/json;charset=UTF-8", json.toJson(data).toByteArray())

    internal fun png(image: java.awt.image.BufferedImage): Reply.Bytes {
        val out = ByteArrayOutputStream()
        javax.imageio.ImageIO.write(image, "png", out)
        return Reply.Bytes(200, "image/png", out.toByteArray())
    }
}
