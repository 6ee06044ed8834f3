/*
 * Records analytics events and sends them to the server, falling back to a capped queue that is
 * drained in small batches. trackEvent wraps each event with a random ID and tries a one-event
 * upload at once; if uploading is off or the upload fails, the event goes into pendingEvents
 * instead. The queue is drained by enableUpload and by a main-looper runnable every 30 seconds,
 * and each successful batch posts the next one. inFlightIds is shared by both paths so that an
 * event being sent is not queued again. Every upload carries a device header, the user fields and
 * the last launch info set by recordLaunch.
 */
package com.lorvino.qxai.service

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.TrackBatchUpload
import com.lorvino.qxai.model.TrackEvent
import com.lorvino.qxai.model.TrackEventWrapper
import com.lorvino.qxai.model.TrackHeader
import com.lorvino.qxai.model.TrackLaunch
import com.lorvino.qxai.model.TrackUser
import com.lorvino.qxai.util.AppInfo
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.DeviceInfo
import com.lorvino.qxai.util.LogUtil
import com.lorvino.qxai.util.SessionManager
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object TrackService {
    private const val TAG = "TrackService"

    /**
     * Batch size taken from the head of the queue. For example, 12 queued events go out as 5, 5
     * and then 2 over three chained flushes.
     */
    private const val UPLOAD_BATCH_SIZE = 5
    /**
     * Queue cap: when 100 events are already queued, enqueue drops the oldest before adding, so
     * the 101st event pushes out the first.
     */
    private const val MAX_PENDING_COUNT = 100
    private const val PERIODIC_INTERVAL_MS = 30_000L

    /**
     * While this is false, trackEvent only queues events and flushPendingEvents returns at once.
     */
    private var uploadEnabled: Boolean = false
    /**
     * Copy-on-write, so flush can take a stable snapshot while callbacks add or remove entries.
     */
    private val pendingEvents = CopyOnWriteArrayList<TrackEventWrapper>()
    /**
     * Attached to every batch as a one-element list. It stays null, and batches carry no launch
     * entry, until recordLaunch runs.
     */
    private var launchInfo: TrackLaunch? = null
    /**
     * IDs of events handed to an upload. tryUploadImmediately and enqueue both skip any wrapper
     * whose ID is here; only a failed immediate upload removes one.
     */
    private val inFlightIds: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Allows only one queued batch in flight at a time; the upload callback clears it whether the
     * upload succeeds or fails.
     */
    private var uploading = false

    /**
     * Runs on first access to the object, so the 30-second timer starts then.
     */
    init {
        schedulePeriodicFlush()
    }

    fun enableUpload() {
        uploadEnabled = true
        // Sends events that were queued before uploading was switched on.
        flushPendingEvents()
    }

    /**
     * Takes a snapshot at call time and replaces any earlier one; later batches use the newest
     * snapshot.
     */
    fun recordLaunch() {
        AppInfo.markLaunchFinished()
        val now = System.currentTimeMillis()
        launchInfo = TrackLaunch(
                startTimestampMs = now,
                appVersion = AppInfo.versionName,
                installChannel = AppInfo.channelName,
                installTimeMs = AppInfo.installTime,
                lastVersion = AppInfo.previousVersion,
                lastUpdateTimeMs = AppInfo.lastUpdateTime,
                isFirstInstall = AppInfo.isFirstInstall(),
                launchSource = AppInfo.getSource(),
                launchDurationMs = AppInfo.getLaunchDuration(),
                sessionId = AppInfo.getSessionId(),
                localTimeMs = now,
                datetime = SessionManager.getSessionIndex().toString()
        )
    }

    fun trackEvent(
            event: String,
            eventName: String? = null,
            pageName: String? = null,
            metadata: Map<String, Any>? = null
    ) {
        // Time and session are taken when the event is recorded, not when it is uploaded.
        val timestamp = System.currentTimeMillis()
        val sessionId = SessionManager.getSessionId()

        val eventItem = TrackEvent(
                event = event,
                eventTime = sessionId,
                params = metadata,
                pageName = pageName,
                eventName = eventName,
                localTimeMs = timestamp
        )

        // The random ID is what inFlightIds tracks for this event.
        val wrapper = TrackEventWrapper(UUID.randomUUID().toString(), eventItem)
        tryUploadImmediately(wrapper)
    }

    fun flushPendingEvents() {
        if (!uploadEnabled) return
        if (pendingEvents.isEmpty()) return
        if (uploading) return

        uploading = true

        // toList copies the slice so the batch stays fixed while the queue changes. It takes
        // min(5, size) entries, so 3 queued events go out together.
        val batch = pendingEvents.subList(0, minOf(UPLOAD_BATCH_SIZE, pendingEvents.size)).toList()
        batch.forEach { inFlightIds.add(it.eventId) }

        upload(buildBatchUpload(batch.map { it.event })) { success ->
            if (success) {
                // On success, removes the batch's own entries, which the cap may already have dropped
                // from the head. On failure the events stay queued for a later flush.
                pendingEvents.removeAll(batch)
            }

            uploading = false
            if (success && uploadEnabled && pendingEvents.isNotEmpty()) {
                // Posting, rather than calling directly, starts the next batch after this callback
                // returns. After a failure, chaining stops and the periodic timer retries instead.
                mainHandler.post { flushPendingEvents() }
            }
        }
    }

    private fun schedulePeriodicFlush() {
        mainHandler.postDelayed(
                object : Runnable {
                    override fun run() {
                        flushPendingEvents()
                        mainHandler.postDelayed(this, PERIODIC_INTERVAL_MS)
                    }
                },
                PERIODIC_INTERVAL_MS
        )
    }

    private fun tryUploadImmediately(wrapper: TrackEventWrapper) {
        // The event is already being sent, so it is neither sent again nor queued.
        if (inFlightIds.contains(wrapper.eventId)) return

        if (!uploadEnabled) {
            enqueue(wrapper)
            return
        }

        inFlightIds.add(wrapper.eventId)
        upload(buildBatchUpload(listOf(wrapper.event))) { success ->
            if (!success) {
                // Clear the in-flight mark so the failed event can be queued for retry
                inFlightIds.remove(wrapper.eventId)
                // Enqueue succeeds here only because the in-flight mark was removed first.
                enqueue(wrapper)
            }
        }
    }

    private fun enqueue(wrapper: TrackEventWrapper) {
        if (inFlightIds.contains(wrapper.eventId)) return
        if (pendingEvents.size >= MAX_PENDING_COUNT) pendingEvents.removeAt(0)
        pendingEvents.add(wrapper)
    }

    private fun upload(batchUpload: TrackBatchUpload, completion: (Boolean) -> Unit) {
        val gson = Gson()
        // A Gson round-trip turns the data object into a map keyed by its serialized field names.
        // Untyped numbers come back as Double.
        val bodyMap = gson.fromJson(gson.toJson(batchUpload), Map::class.java) as Map<String, Any?>
        val body = ApiManager.buildEncryptedBody(bodyMap)
        // A non-success response and a stream error both report false to completion. The
        // subscription is not kept.
        ApiManager.applySchedulers<ApiResponse<Boolean>>()
                .invoke(ApiManager.service.uploadTrackBatch(body))
                .subscribe(
                        { response ->
                            if (response.isSuccess) {
                                LogUtil.debug(TAG, "埋点上传成功: ${batchUpload.events.size} 条")
                                completion(true)
                            } else {
                                LogUtil.warn(TAG, "埋点上传失败: ${response.message}")
                                completion(false)
                            }
                        },
                        { error ->
                            LogUtil.error(TAG, "埋点上传异常: ${error.message}")
                            completion(false)
                        }
                )
    }

    private fun buildBatchUpload(events: List<TrackEvent>): TrackBatchUpload {
        return TrackBatchUpload(
                header = buildHeader(),
                events = events,
                user = buildUser(),
                launch = launchInfo?.let { listOf(it) },
                localTime = System.currentTimeMillis() / 1000
        )
    }

    private fun buildHeader(): TrackHeader {
        return TrackHeader(
                deviceId = DeviceInfo.deviceId,
                deviceBrand = DeviceInfo.brand,
                deviceModel = DeviceInfo.deviceModel,
                osName = DeviceInfo.osName.lowercase(),
                osVersion = DeviceInfo.osVersion.toString(),
                language = DeviceInfo.getLanguageTag(),
                region = DeviceInfo.getCountryCode(),
                timezone = DeviceInfo.getTimezoneOffsetHours(),
                tzName = DeviceInfo.getTimezoneId(),
                tzOffset = DeviceInfo.getTimezoneOffsetSeconds(),
                screenHeight = DeviceInfo.getScreenHeight(),
                screenWidth = DeviceInfo.getScreenWidth(),
                availableStorage = DeviceInfo.getAvailableStorageMb(),
                networkType = DeviceInfo.getNetworkMode(),
                networkStandard = DeviceInfo.getNetworkStandard(),
                carrierName = DeviceInfo.getCarrierName(),
                appName = AppInfo.appName,
                appVersion = AppInfo.versionName,
                buildVersion = AppInfo.versionCode,
                deviceType = AppInfo.osName,
                appChannel = AppInfo.channelName,
                sourceType = AppInfo.userId,
                platform = "android",
                env = AppInfo.environment
        )
    }

    private fun buildUser(): TrackUser {
        return TrackUser(
                userId = AppPrefs.userId.toString(),
                uuid = AppPrefs.uuid,
                nickName = AppPrefs.nickName,
                sex = AppPrefs.sex,
                gender =
                        when (AppPrefs.sex) {
                            1 -> "男"
                            0 -> "女"
                            else -> ""
                        },
                anonymousId = normalizedDeviceId()
        )
    }

    private fun normalizedDeviceId(): String {
        // For example, "AB-12" becomes "ab12".
        return DeviceInfo.deviceId.lowercase().replace("-", "")
    }

    /**
     * Uses a batch with no events to expose the header, user and launch fields as a map. Any
     * exception yields an empty map.
     */
    fun getExtraInfoMap(): Map<String, Any> {
        return try {
            val batchUpload = buildBatchUpload(emptyList())
            val gson = Gson()
            gson.fromJson(gson.toJson(batchUpload), Map::class.java) as Map<String, Any>
        } catch (e: Exception) {
            LogUtil.error(TAG, "getExtraInfoMap 生成失败: ${e.message}")
            emptyMap()
        }
    }
}
