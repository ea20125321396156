/*
 * Talks to the video backend over OkHttp and turns its JSON into the app's model objects. The
 * suspend fetchers build a URL from baseUrl, read the body through fetchBody, pass it to a parser
 * such as parseHomeOrder or parseRelease, and turn any failure except cancellation into null. The
 * parsers either reject malformed input by throwing or silently drop single bad entries, and they
 * share the same URL check, so an unparsable link becomes "" or removes its entry. The share and
 * membership calls hand this client to separate block objects that run on Dispatchers.IO, while
 * postJsonForBody is the synchronous JSON sender exposed to Java through the companion.
 */
package app.api

import android.os.SystemClock
import com.belrovex.app.data.model.AppRelease
import com.belrovex.app.data.model.CategoryEntry
import com.belrovex.app.data.model.MembershipStatus
import com.belrovex.app.data.model.PlayerAd
import com.belrovex.app.data.model.Promotion
import com.belrovex.app.data.model.VideoItem
import com.belrovex.app.data.model.WatchPolicy
import com.belrovex.app.data.model.Announcement
import com.belrovex.app.data.model.AnnouncementBlock
import com.belrovex.app.data.model.ShareLinkEntry
import com.belrovex.app.data.model.ShareLinkSlot
import com.belrovex.app.data.model.ShareTemplate
import app.config.EventLogger
import com.belrovex.app.data.model.ShareReturnResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

/** HTTP 请求与响应解析 */
class VideoApiClient(@JvmField var baseUrl: String) {
    @JvmField val client = HttpClients.uploadClient
    private val bootstrapClient = HttpClients.standardClient

    private fun String.trimTrailingSlash(): String = trimEnd('/')

    /** body 为完整 JSON；成功返回响应文本（由调用方解析），非成功状态抛 HttpStatusException */
    fun postJsonForBody(url: String, method: String, body: JSONObject): String {
        // Parsing first makes a malformed URL throw IllegalArgumentException here, before anything
        // is logged and outside the try below.
        val safeUrl = url.toHttpUrl()
        // 路径中的 UUID 统一替换为 :id，便于按路由聚合日志
        val route = Regex("[0-9a-f-]{36}").replace(safeUrl.encodedPath, ":id")
        // Share-flow routes are left out of all three log events, so neither their requests,
        // responses nor failures are recorded.
        val isShareRoute = route.startsWith("/api/share-flows")
        // A monotonic clock, so durationMs is unaffected by wall-clock changes between request and
        // response.
        val startedAt = SystemClock.elapsedRealtime()
        if (!isShareRoute) {
            EventLogger.logEvent("http.request", "method" to method, "route" to route)
        }
        val request = Request.Builder()
            .url(url)
            .method(method, body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        try {
            // execute() blocks the calling thread, so callers must not be on the main thread; use
            // closes the response on every exit path.
            bootstrapClient.newCall(request).execute().use { response ->
            val statusCode = response.code
            if (!isShareRoute) {
                EventLogger.logEvent(
                    "http.response",
                    "route" to route,
                    "status" to statusCode,
                    "requestId" to response.header("x-request-id"),
                    "durationMs" to SystemClock.elapsedRealtime() - startedAt
                )
            }
            // Thrown inside the try, so a non-2xx status is logged as http.failed as well as
            // http.response before it reaches the caller.
            if (!response.isSuccessful) throw HttpStatusException("HTTP $statusCode", statusCode)
            // OkHttp always gives a body object, so "no body" is an empty one.
            val text = response.body?.string()?.takeIf { it.isNotEmpty() } ?: throw EmptyBodyException("响应为空")
            return text
            }
        } catch (t: Exception) {
            if (!isShareRoute) {
                EventLogger.logError(
                    "http.failed",
                    t,
                    "route" to route,
                    "durationMs" to SystemClock.elapsedRealtime() - startedAt
                )
            }
            throw t
        }
    }

    /**
     * Bridges OkHttp's asynchronous enqueue into a suspend call; errors come back wrapped in
     * Result rather than thrown, and fetchBody unwraps them.
     */
    private suspend fun fetchBodyAwait(url: String, client: OkHttpClient): Result<String?> =
        suspendCancellableCoroutine { cont ->
            val request = Request.Builder().url(url).method("GET", null).build()
            client.newCall(request).also {
                // Cancelling the waiting coroutine cancels the HTTP call, which then reports
                // through onFailure to a continuation that is already cancelled.
                cont.invokeOnCancellation { _ -> it.cancel() }
            }.enqueue(object : Callback {
                override fun onFailure(call: Call, e: java.io.IOException) {
                    cont.resume(Result.failure(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    val code = response.code
                    if (!response.isSuccessful) {
                        // The failed response is closed here because its body is never read.
                        response.close()
                        return cont.resume(Result.failure(HttpStatusException("HTTP $code", code)))
                    }
                    // A successful response with no body resumes with success(null) rather than a
                    // failure; a body that breaks off while read resumes with that failure.
                    cont.resume(runCatching { response.body?.string() })
                }
            })
        }

    /**
     * A string counts as valid only when OkHttp can parse it as an http or https URL; parse
     * failures are caught and reported as false.
     */
    private fun String.isValidUrl(): Boolean {
        return try {
            val httpUrl = toHttpUrl()
            httpUrl != null
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /**
     * Array elements that are not objects, or have no id, are skipped instead of failing the whole
     * list.
     */
    fun parseCategories(body: String): List<CategoryEntry> {
        val arr = try {
            JSONArray(body)
        } catch (t: Exception) {
            throw EmptyBodyException(t.message ?: "分类解析失败")
        }
        // A missing or non-numeric count becomes -1, so callers can tell "unknown" apart from a
        // real zero.
        return buildList {
            for (index in 0 until arr.length()) {
                arr.optJSONObject(index)?.let { json ->
                    val id = json.optString("id")
                    if (id.isEmpty()) return@let
                    add(
                        CategoryEntry(
                            id = id,
                            title = json.optString("title"),
                            slot = json.optString("slot"),
                            count = if (json.has("count")) json.optInt("count", -1) else -1
                        )
                    )
                }
            }
        }
    }

    /**
     * The body is parsed twice, once here for the order and once in parseVideos for the list, and
     * both must agree.
     */
    fun parseHomeOrder(body: String): HomePage {
        val root = try {
            JSONObject(body)
        } catch (t: Exception) {
            throw EmptyBodyException(t.message ?: "首页视频解析失败")
        }
        val orderJson = root.optJSONArray("order")
            ?: throw EmptyBodyException("服务端尚未支持首页随机排序，请更新服务端")
        // Every order element must be a non-blank string; a number or an empty string rejects the
        // whole page.
        val order = List(orderJson.length()) { i ->
            val id = orderJson.opt(i) as? String
            if (id == null || id.isBlank()) throw EmptyBodyException("首页视频顺序不合法")
            id
        }
        val list = parseVideos(body)
        val ids = list.map { it.id }
        // Order ids must be unique, and the listed videos must appear in exactly the order's
        // sequence. With order [a, b, c], a list [a, c] passes because filtering gives [a, c],
        // while [c, a], [a, a] or a list containing an id d that is missing from order all fail.
        if (order.toSet().size != order.size || ids != order.filter(ids.toSet()::contains)) {
            throw EmptyBodyException("首页视频顺序不合法")
        }
        return HomePage(list, order)
    }
    /**
     * serverTime is kept in milliseconds, but openedAt and expiresAt are kept in epoch seconds.
     */
    fun parseMembershipStatus(json: JSONObject): MembershipStatus {
        val serverTime = Instant.parse(json.getString("serverTime")).toEpochMilli()
        // get() throws on a missing key, and the cast accepts only an Int, so a value like 3.0
        // fails the check that follows.
        val shareCount = json.get("shareCount") as? Int
        require(shareCount != null && shareCount in 0..3 && serverTime > 0L)
        val openedAt = json.optEpochSeconds("openedAt")
        val expiresAt = json.optEpochSeconds("expiresAt")
        // The two timestamps are present or absent together, and they are present exactly when
        // shareCount has reached 3.
        require((openedAt == null) == (expiresAt == null))
        require((shareCount == 3) == (expiresAt != null))
        if (openedAt != null && expiresAt != null) {
            require(shareCount == 3 && expiresAt > openedAt)
        }
        return MembershipStatus(
            serverTimeMillis = serverTime,
            shareCount = shareCount,
            openedAt = openedAt,
            expiresAt = expiresAt
        )
    }
    /**
     * The key must exist even when its value is JSON null; an absent key throws
     * IllegalArgumentException.
     */
    fun JSONObject.optEpochSeconds(key: String): Long? {
        require(has(key))
        return if (isNull(key)) null else Instant.parse(getString(key)).epochSecond
    }
    /**
     * Any value that fails the URL check, including an absent key, comes back as "".
     */
    fun JSONObject.optUrl(key: String): String =
        optString(key).takeIf { it.isValidUrl() }.orEmpty()
    /**
     * More than 400 entries fails the whole parse.
     */
    fun parsePromotions(body: String): ArrayList<Promotion> {
        val array = JSONArray(body); require(array.length() <= 400)
        val placements = setOf("carousel", "channel", "banner", "navigation")
        val layouts = setOf("grid", "card", "banner")
        // Bad placement, URL or layout drops just that entry, but a missing id or title makes
        // getString throw and fails the entire list. A layout "list", for example, is dropped,
        // while an absent layout becomes "card".
        return (0 until array.length()).mapNotNullTo(ArrayList()) { index ->
            val json = array.optJSONObject(index) ?: return@mapNotNullTo null
            val image = json.optString("image"); val link = json.optString("link")
            val placement = json.optString("placement")
            if (placement !in placements || !image.isValidUrl() ||
                !link.isValidUrl()
            ) return@mapNotNullTo null
            val layout = json.optString("layout", "card")
            if (layout !in layouts) return@mapNotNullTo null
            Promotion(
                id = json.getString("id"), title = json.getString("title"),
                placement = placement, image = image, link = link, layout = layout
            )
        }
    }

    /**
     * An empty or absent cursor becomes null, and a missing cycle becomes 0.
     */
    fun parseRecommendations(body: String): RecommendPage {
        val root = try {
            JSONObject(body)
        } catch (t: Exception) {
            throw EmptyBodyException(t.message ?: "推荐解析失败")
        }
        return RecommendPage(
            parseVideos(body),
            root.optString("cursor").takeIf { it.isNotEmpty() },
            root.optInt("cycle", 0)
        )
    }
    fun parseVideos(body: String): List<VideoItem> {
        val root = try {
            JSONObject(body)
        } catch (t: Exception) {
            throw EmptyBodyException(t.message ?: "响应解析失败")
        }
        // A body without a list array is an error, but an empty array gives an empty list.
        val arr = root.optJSONArray("list") ?: throw EmptyBodyException("缺少 list")
        return buildList {
            for (index in 0 until arr.length()) {
                arr.optJSONObject(index)?.let { json ->
                    val url = json.optString("playurl")
                    val thumb = json.optString("thumb")
                    // playurl must be a valid URL, while thumb may be empty or a valid URL; any
                    // other value drops the video.
                    if (!url.isValidUrl() || thumb.isNotEmpty() && !thumb.isValidUrl()) {
                        return@let
                    }
                    add(
                        VideoItem(
                            id = json.optString("id"),
                            title = json.optString("title"),
                            thumb = thumb,
                            playurl = url,
                            description = json.optString("description"),
                            episode = json.optString("episode"),
                            categoryId = json.optString("categoryId"),
                            format = json.optString("format", "auto"),
                            isShort = json.optBoolean("isShort", false),
                        )
                    )
                }
            }
        }
    }

    /**
     * enabled and freeWatchCount must be present, and get() throws JSONException when either is
     * absent.
     */
    fun parseWatchPolicy(body: String): WatchPolicy {
        val root = JSONObject(body)
        val enabled = root.get("enabled")
        val freeCount = root.get("freeWatchCount")
        val shareCount =
            if (root.has("requiredShareCount")) {
                root.get("requiredShareCount")
            } else {
                // requiredShareCount defaults to 3 only when the key is absent; a present value
                // must still be an Int in 1..100.
                3
            }
        require(
            enabled is Boolean && freeCount is Int && freeCount in 1..100 &&
                shareCount is Int && shareCount in 1..100
        )
        // Absent text fields become "", while a present non-string value fails. The length limit
        // is checked before trim, so surrounding spaces count toward it.
        fun JSONObject.text(key: String, maxLength: Int): String {
            val value = if (has(key)) get(key) else ""
            require(value is String && value.length <= maxLength)
            return value.trim()
        }

        // When the key is present, only an Int within 1..max passes. For example,
        // memberDurationHours 9000 exceeds 8760 and fails, and an absent key yields 24.
        fun JSONObject.requiredShareInt(key: String, default: Int, max: Int): Int =
            if (has(key)) (get(key) as? Int)?.also { require(it in 1..max) }
                ?: throw IllegalArgumentException("Failed requirement.") else default
        return WatchPolicy(
            enabled = enabled, freeWatchCount = freeCount,
            requiredShareCount = shareCount,
            unlockExplanation = root.text("unlockExplanation", 500),
            shareInstruction = root.text("shareInstruction", 300),
            memberExplanation = root.text("memberExplanation", 500),
            memberRequiredShares = root.requiredShareInt("memberRequiredShares", 3, 100),
            memberDurationHours = root.requiredShareInt("memberDurationHours", 24, 8760),
            shareMinimumSeconds = root.requiredShareInt("shareMinimumSeconds", 5, 300)
        )
    }
    /** 首页视频；失败返回 null */
    suspend fun fetchHomeVideos(): List<VideoItem>? = try {
        // Cancellation is rethrown so structured concurrency still works, and every other error
        // becomes null.
        withContext(Dispatchers.IO) { loadHomeVideos() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /** 推荐列表；失败返回 null */
    suspend fun fetchRecommendedList(): List<VideoItem>? = try {
        withContext(Dispatchers.IO) { loadRecommendedList() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /** 最新 Release；失败返回 null */
    suspend fun fetchLatestRelease(): AppRelease? = try {
        withContext(Dispatchers.IO) { loadLatestRelease() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /** 播放器广告配置；URL 不合法时置空 */
    fun playerAd(body: String): PlayerAd {
        val root = JSONObject(body)
        return PlayerAd(
            enabled = root.optBoolean("enabled"),
            promotionOnly = root.optBoolean("promotionOnly", false),
            countdownSeconds = root.optInt("countdownSeconds", 5).coerceIn(1, 60),
            oncePerSession = root.optBoolean("oncePerSession", false),
            splashImage = root.optUrl("splashImage"),
            splashLink = root.optUrl("splashLink"),
            bannerImage = root.optUrl("bannerImage"),
            bannerLink = root.optUrl("bannerLink"),
            feedBannerEvery = root.optInt("feedBannerEvery", 10)
        )
    }
    /** 分享任务上报；失败静默忽略 */
    suspend fun submitShare(kind: String, videoId: String, deviceId: String, sessionToken: String) {
        try {
            // The session token is passed on as postEvent's detail argument.
            withContext(Dispatchers.IO) { postEvent(kind, videoId, deviceId, sessionToken) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // 上报失败不影响调用方
        }
    }

    suspend fun sendEventInBackground(sessionToken: String, json: JSONObject) {
        // Unlike submitShare, failures here reach the caller. The session token is passed as
        // updateSysaVia's flowId.
        withContext(Dispatchers.IO) {
            updateSysaVia(sessionToken, json)
        }
    }

    /** GET 请求并返回响应文本；空响应体视为失败 */
    private suspend fun fetchBody(path: String): String =
        fetchBodyAwait(baseUrl.trimTrailingSlash() + path, bootstrapClient).getOrThrow()
            ?: throw EmptyBodyException("响应为空")

    /**
     * Only the videos are returned; the validated order is discarded here.
     */
    private suspend fun loadHomeVideos(): List<VideoItem> = parseHomeOrder(fetchBody("/api/home")).videos

    @Suppress("UNCHECKED_CAST")
    private suspend fun loadRecommendedList(): List<VideoItem> =
        parseRecommendations(fetchBody("/api/recommendations")).videos as List<VideoItem>

    private suspend fun loadLatestRelease(): AppRelease = parseRelease(fetchBody("/api/releases/latest"))

    /** 最新 Release；缺省字段取数据类默认值，安装包地址不合法时置空 */
    fun parseRelease(body: String): AppRelease {
        val root = JSONObject(body)
        return AppRelease(
            versionCode = root.getInt("versionCode"),
            versionName = root.getString("versionName"),
            notes = root.optString("notes"),
            force = root.optBoolean("force", false),
            apkUrl = root.optUrl("apkUrl"),
            sha256 = root.optString("sha256"),
            packageName = root.optString("packageName", "com.belrovex.app"),
        )
    }

    private suspend fun postEvent(kind: String, videoId: String, deviceId: String, detail: String) {
        // The block object gets this client and the arguments, and it runs on the IO dispatcher as
        // the withContext body.
        withContext(Dispatchers.IO, PostEvent(kind, videoId, deviceId, detail, this, null).asBlock<Unit>())
    }

    private suspend fun updateSysaVia(flowId: String, payload: JSONObject) {
        withContext(Dispatchers.IO, UpdateSysaVia(payload, this, flowId, null).asBlock<Unit>())
    }

    /** 登记分享尝试；服务端回显的 id 不一致时抛 IllegalArgumentException */
    suspend fun createShareAttempt(id: String, deviceId: String, scope: String) {
        withContext(Dispatchers.IO, CreateShareAttempt(null, id, deviceId, scope, this).asBlock<Unit>())
    }

    /** 登记设备并取回会员状态 */
    suspend fun fetchDeviceMembership(deviceId: String, legacyShareCount: Int, legacyOpenedAt: Long?): MembershipStatus =
        withContext(Dispatchers.IO, FetchDeviceMembership(deviceId, legacyShareCount, legacyOpenedAt, this, null).asBlock())

    /** 上报离开时长，返回是否计入及新的会员状态 */
    suspend fun updateShareAttempt(id: String, awayMillis: Long, deviceId: String): ShareReturnResult =
        withContext(Dispatchers.IO, UpdateShareAttempt(id, awayMillis, this, deviceId, null).asBlock())

    /** 搜索视频：GET /api/search?session=&sort=&q= */
    suspend fun searchVideos(sessionToken: String, sortBy: String, search: String): List<VideoItem> =
        withContext(Dispatchers.IO, SearchVideos(null, sortBy, sessionToken, search, this).asBlock())

    /** The config bundle (watchPolicy, playerAd, promotions, announcements, shareTemplates) of a revision. */
    suspend fun loadConfig(revision: String): String =
        fetchBody("/api/config?revision=" + java.net.URLEncoder.encode(revision, "UTF-8"))

    /** Announcements: id required; invalid image/link URLs become ""; unknown block types are dropped. */
    fun parseAnnouncements(body: String): List<Announcement> = JSONArray(body).objects().map { json ->
        Announcement(
            id = json.getString("id"), title = json.optString("title"), body = json.optString("body"),
            image = json.optUrl("image"), link = json.optUrl("link"), scope = json.optString("scope"),
            blocks = json.optJSONArray("blocks")?.objects().orEmpty().mapNotNull { block ->
                when (block.optString("type")) {
                    "text" -> AnnouncementBlock.Text(block.optString("content"))
                    "ad" -> AnnouncementBlock.Ad(block.optUrl("image"), block.optUrl("link"), block.optBoolean("label"))
                    else -> null
                }
            },
        )
    }

    /** Share templates: id required, the rest defaults as in the data classes. */
    fun parseShareTemplates(body: String): List<ShareTemplate> = JSONArray(body).objects().map { json ->
        ShareTemplate(
            id = json.getString("id"), text = json.optString("text"), link = json.optString("link"),
            scope = json.optString("scope"), linkMode = json.optString("linkMode", "list"),
            linkSlots = json.optJSONArray("linkSlots")?.objects().orEmpty().map {
                ShareLinkSlot(it.optString("base"), it.optBoolean("randomSubdomain"), it.optString("customLink"), it.optBoolean("randomQuery"))
            },
            linkEntries = json.optJSONArray("linkEntries")?.objects().orEmpty().map {
                ShareLinkEntry(it.optBoolean("enabled", true), it.optString("title"), it.optString("link"), it.optBoolean("randomSubdomain"), it.optBoolean("randomQuery"))
            },
            title = json.optString("title"),
        )
    }

    /**
     * Non-object elements, including JSON null, are silently dropped.
     */
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

    /**
     * These static helpers let Java callers reach the private extension and postJsonForBody.
     */
    companion object {
        /** The SuspendLambda classes are the compiled form of `suspend CoroutineScope.() -> T` blocks. */
        @Suppress("UNCHECKED_CAST")
        private fun <T> Any.asBlock(): suspend CoroutineScope.() -> T = this as suspend CoroutineScope.() -> T

        /**
         * with() brings the private String extension into scope for the given client.
         */
        @JvmStatic
        fun trimTrailingSlash(apiClient: VideoApiClient): String = with(apiClient) { baseUrl.trimTrailingSlash() }

        /**
         * Delegates unchanged, so it has the same blocking, logging and exception behaviour as the
         * instance method.
         */
        @JvmStatic
        fun postJsonForBody(apiClient: VideoApiClient, url: String, method: String, body: JSONObject): String =
            apiClient.postJsonForBody(url, method, body)
    }
}
