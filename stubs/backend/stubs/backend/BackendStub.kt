/*
 * STAND-IN for the Screen Time Guardian backend, which can't be had here. A small in-memory HTTP
 * server (JDK HttpServer + Gson) that serves the api/v1 paths the app calls, with the rules the app
 * expects: families and their codes, devices, per-device policies, unlock requests with a rate
 * limit, usage, health, invite codes, feedback and telemetry. Public info comes from
 * stubs/backend/public-info.json. Nothing is persisted; a restart starts empty.
 *
 * Start it on a port of this machine (README): it prints the base URL to store in the app.
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID

class BackendStub(
    port: Int = 0,
    private val publicInfoFile: File = File("stubs/backend/public-info.json"),
    private val rateLimitMaxRequests: Int = 3,
    private val rateLimitWindowMinutes: Int = 60,
) {
    class Family(val id: String, val code: String, val inviteCode: String) {
        var invitedBy: String? = null
        var subscription: JsonObject? = null
    }

    class Device(val id: String, val familyId: String, var name: String, val role: String) {
        var policy: JsonObject = defaultPolicy()
        var selection: JsonElement = JsonParser.parseString("""{"packages":[],"source":"android"}""")
        var policyUpdatedAt: String? = null
        var health: JsonObject? = null
        var pushToken: String? = null
        val usageByDate = mutableMapOf<String, Int>()
    }

    class UnlockRequest(val id: String, val familyId: String, val childDeviceId: String, val requestedMinutes: Int?, val reason: String?) {
        var status = "pending"
        var decidedBy: String? = null
        val createdAtMs = System.currentTimeMillis()
        var updatedAt: String = Instant.ofEpochMilli(createdAtMs).toString()
    }

    private class HttpError(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val families = mutableMapOf<String, Family>()           // by code
    val devices = mutableMapOf<String, Device>()             // by id
    val unlockRequests = mutableListOf<UnlockRequest>()
    val feedbacks = mutableListOf<JsonObject>()
    val telemetry = mutableListOf<JsonObject>()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
    }

    fun start(): BackendStub = apply { server.start() }
    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            val path = ex.requestURI.path.trimEnd('/').removePrefix("/api/v1/").split('/')
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val input = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val json = if (input.isBlank()) JsonObject() else JsonParser.parseString(input).asJsonObject
            200 to route(ex.requestMethod, path, query, json)
        } catch (e: HttpError) {
            e.code to JsonObject().apply { addProperty("error", e.message) }
        } catch (e: Exception) {
            400 to JsonObject().apply { addProperty("error", e.toString()) }
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, p: List<String>, q: Map<String, String>, body: JsonObject): JsonElement {
        // the second segment of families/devices/unlock-requests paths is a code or an id
        val route = "$method " + p.mapIndexed { i, s -> if (i == 1 && p[0] in ID_PATHS) "*" else s }.joinToString("/")
        return when (route) {
            "POST families" -> createFamily()
            "GET families/*/devices" -> obj("devices" to gson.toJsonTree(family(p[1]).let { f -> devices.values.filter { it.familyId == f.id } }
                .map { mapOf("id" to it.id, "name" to it.name, "role" to it.role) }))
            "POST families/*/devices" -> registerDevice(family(p[1]), body)
            "GET families/*/invite-code" -> obj("inviteCode" to family(p[1]).inviteCode)
            "GET families/*/invite-stats" -> inviteStats(family(p[1]))
            "POST invite/apply" -> applyInvite(body)
            "PATCH devices/*" -> familyDevice(p[1], q).also { it.name = body.get("name").asString.trim() }.let { obj("id" to it.id, "name" to it.name) }
            "DELETE devices/*" -> familyDevice(p[1], q).let { d -> devices.remove(d.id); unlockRequests.removeAll { it.childDeviceId == d.id }; JsonObject() }
            "GET devices/*/health" -> familyDevice(p[1], q).let { d -> d.health?.deepCopy()?.apply { addProperty("reported", true) } ?: obj("reported" to false) }
            "PUT devices/*/health" -> device(p[1]).let { d ->
                body.addProperty("deviceId", d.id); body.addProperty("familyId", d.familyId); body.addProperty("updatedAt", Instant.now().toString())
                d.health = body; body
            }
            "PUT devices/*/push-token" -> device(p[1]).let { it.pushToken = body.get("token").asString; JsonObject() }
            "PUT devices/*/subscription" -> device(p[1]).let { d -> families.values.first { it.id == d.familyId }.subscription = body; JsonObject() }
            "POST devices/*/apns-test" -> device(p[1]).let { d -> if (d.pushToken == null) throw HttpError(409, "no push token"); JsonObject() }
            "GET devices/*/policy" -> policyResponse(device(p[1]))
            "PUT devices/*/policy" -> device(p[1]).let { d ->
                d.policy = body.getAsJsonObject("policy") ?: throw HttpError(400, "policy missing")
                body.get("selection")?.takeUnless { it.isJsonNull }?.let { d.selection = it }
                d.policyUpdatedAt = Instant.now().toString()
                policyResponse(d)
            }
            "PUT devices/*/usage/today" -> device(p[1]).let {
                it.usageByDate[body.get("date").asString] = body.get("todayUsageSeconds").asInt; JsonObject()
            }
            "GET devices/*/usage/today" -> device(p[1]).let { d ->
                val date = q["date"] ?: throw HttpError(400, "date missing")
                obj("date" to date, "todayUsageSeconds" to (d.usageByDate[date] ?: 0))
            }
            "POST devices/*/telemetry" -> device(p[1]).let { d ->
                body.getAsJsonArray("events").forEach { e -> telemetry += e.asJsonObject.apply { addProperty("deviceId", d.id) } }; JsonObject()
            }
            "POST devices/*/unlock-requests" -> createUnlockRequest(device(p[1]), body)
            "GET unlock-requests" -> family(q["familyCode"] ?: throw HttpError(400, "familyCode missing")).let { f ->
                val status = q["status"] ?: "pending"
                obj("items" to gson.toJsonTree(unlockRequests.filter { it.familyId == f.id && it.status == status }.map(::requestJson)))
            }
            "POST unlock-requests/*/decision" -> decide(p[1], body)
            "POST feedbacks" -> { body.addProperty("createdAt", Instant.now().toString()); feedbacks += body; JsonObject() }
            "GET public/contact-info" -> publicInfo().get("contactInfo")
            "GET public/app-display-info" -> publicInfo()
            "GET public/subscription-price" -> publicInfo().get("subscriptionPrice")
            else -> throw HttpError(404, "no route $route")
        }
    }

    private fun createFamily(): JsonObject {
        var code: String
        do code = randomCode(6) while (families.containsKey(code))
        val family = Family(UUID.randomUUID().toString(), code, randomCode(8))
        families[code] = family
        return obj("familyId" to family.id, "familyCode" to family.code)
    }

    private fun registerDevice(family: Family, body: JsonObject): JsonObject {
        val role = body.get("deviceRole")?.asString ?: throw HttpError(400, "deviceRole missing")
        if (role != "parent" && role != "child") throw HttpError(400, "unknown role $role")
        val name = body.get("deviceName")?.asString?.trim().orEmpty().ifEmpty { if (role == "child") "孩子设备" else "家长设备" }
        val device = Device(UUID.randomUUID().toString(), family.id, name, role)
        devices[device.id] = device
        return obj("deviceId" to device.id, "familyId" to family.id)
    }

    private fun applyInvite(body: JsonObject): JsonObject {
        val family = family(body.get("familyCode").asString)
        val inviteCode = body.get("inviteCode").asString.trim()
        val inviter = families.values.firstOrNull { it.inviteCode.equals(inviteCode, ignoreCase = true) }
            ?: throw HttpError(404, "邀请码不存在")
        if (inviter === family) throw HttpError(400, "不能填写自己家庭的邀请码")
        if (family.invitedBy != null) throw HttpError(409, "已填写过邀请码")
        family.invitedBy = inviter.id
        return JsonObject()
    }

    /** An invited family counts as valid once a child device has joined it; each valid one gives 7 days. */
    private fun inviteStats(family: Family): JsonObject {
        val invited = families.values.filter { it.invitedBy == family.id }
        val valid = invited.count { f -> devices.values.any { it.familyId == f.id && it.role == "child" } }
        return obj("invitedCount" to invited.size, "validCount" to valid, "totalRewardDays" to valid * REWARD_DAYS_PER_VALID_INVITE)
    }

    private fun createUnlockRequest(device: Device, body: JsonObject): JsonObject {
        if (device.role != "child") throw HttpError(403, "only child devices ask to unlock")
        val windowStart = System.currentTimeMillis() - rateLimitWindowMinutes * 60_000L
        val recent = unlockRequests.count { it.childDeviceId == device.id && it.createdAtMs >= windowStart }
        if (recent >= rateLimitMaxRequests) throw HttpError(429, "rate limit exceeded")
        val request = UnlockRequest(
            UUID.randomUUID().toString(), device.familyId, device.id,
            body.get("requestedMinutes")?.takeUnless { it.isJsonNull }?.asInt,
            body.get("reason")?.takeUnless { it.isJsonNull }?.asString,
        )
        unlockRequests += request
        return requestJson(request)
    }

    private fun decide(requestId: String, body: JsonObject): JsonObject {
        val request = unlockRequests.firstOrNull { it.id == requestId } ?: throw HttpError(404, "no such request")
        if (request.status != "pending") throw HttpError(409, "already decided")
        when (body.get("action")?.asString) {
            "approve" -> {
                val minutes = body.get("extendMinutes")?.takeUnless { it.isJsonNull }?.asInt
                    ?: request.requestedMinutes ?: throw HttpError(400, "minutes missing")
                val child = device(request.childDeviceId)
                child.policy.addProperty("unlockUntil", Instant.now().plusSeconds(minutes * 60L).toString())
                child.policy.addProperty("forceLocked", false)
                child.policyUpdatedAt = Instant.now().toString()
                request.status = "approved"
            }
            "reject" -> request.status = "rejected"
            else -> throw HttpError(400, "action must be approve or reject")
        }
        request.updatedAt = Instant.now().toString()
        return requestJson(request)
    }

    private fun policyResponse(d: Device): JsonObject {
        val family = families.values.first { it.id == d.familyId }
        return JsonObject().apply {
            addProperty("deviceId", d.id)
            add("policy", d.policy)
            add("selection", d.selection)
            addProperty("updatedAt", d.policyUpdatedAt)
            addProperty("familyHasPremium", family.subscription?.get("hasPremium")?.asBoolean == true)
            add("unlock_request_rate_limit", obj("max_requests" to rateLimitMaxRequests, "window_minutes" to rateLimitWindowMinutes))
            addProperty("server_time", Instant.now().toString())
        }
    }

    private fun requestJson(r: UnlockRequest) = gson.toJsonTree(mapOf(
        "id" to r.id, "familyId" to r.familyId, "childDeviceId" to r.childDeviceId, "requestedMinutes" to r.requestedMinutes,
        "reason" to r.reason, "status" to r.status, "decidedBy" to r.decidedBy,
        "createdAt" to Instant.ofEpochMilli(r.createdAtMs).toString(), "updatedAt" to r.updatedAt,
    )).asJsonObject

    private fun publicInfo(): JsonObject = JsonParser.parseString(publicInfoFile.readText()).asJsonObject

    private fun family(code: String) = families[code.trim().uppercase()] ?: throw HttpError(404, "family code not found")
    private fun device(id: String) = devices[id] ?: throw HttpError(404, "device not found")

    /** A device addressed with its family's code; another family's code is refused. */
    private fun familyDevice(id: String, q: Map<String, String>): Device {
        val d = device(id)
        if (family(q["familyCode"].orEmpty()).id != d.familyId) throw HttpError(403, "device is not in this family")
        return d
    }

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = gson.toJsonTree(mapOf(*pairs)).asJsonObject

    private fun randomCode(length: Int) = (1..length).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")

    companion object {
        private val ID_PATHS = setOf("families", "devices", "unlock-requests")
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        const val REWARD_DAYS_PER_VALID_INVITE = 7

        /** Same values as the app's own default policy (ScreenTimePolicyDefaults). */
        fun defaultPolicy(): JsonObject = JsonParser.parseString(
            """{"dailyLimitMinutes":120,"blockedStart":{"hour":22,"minute":0},"blockedEnd":{"hour":7,"minute":0},"forceLocked":false}"""
        ).asJsonObject
    }
}

/** Usage: BackendStub [port]; the port defaults to 8080. */
fun main(args: Array<String>) {
    val stub = BackendStub(port = args.firstOrNull()?.toInt() ?: 8080).start()
    println("Backend stand-in listening at ${stub.baseUrl} (store it as the app's base URL)")
}
