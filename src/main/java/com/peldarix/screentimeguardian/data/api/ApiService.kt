/*
 * Declares the HTTP endpoints that a Retrofit client turns into suspend calls for family creation,
 * invite codes, device registration, renaming and removal, device health, push tokens,
 * subscriptions, policies, daily usage, telemetry, feedback and unlock requests. Each method
 * returns a Response wrapper, so a non-2xx reply arrives as a value whose status the caller must
 * check, while network failures still throw. The paths are relative and resolve against the
 * client's base URL. Family routes take the family code in the path, device routes take the device
 * id, and some device routes also send the family code as a query parameter.
 */
package com.peldarix.screentimeguardian.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("api/v1/families/{code}/invite-stats")
    suspend fun getInviteStats(@Path("code") familyCode: String): Response<InviteStatsResponse>

    @GET("api/v1/public/contact-info")
    suspend fun getPublicContactInfo(): Response<PublicContactInfoResponse>

    @GET("api/v1/public/subscription-price")
    suspend fun getPublicSubscriptionPrice(): Response<PublicSubscriptionPriceResponse>

    @GET("api/v1/public/app-display-info")
    suspend fun getPublicAppDisplayInfo(): Response<PublicAppDisplayInfoResponse>

    /**
     * The Unit result means success is judged from the status code alone.
     */
    @POST("api/v1/feedbacks")
    suspend fun createFeedback(@Body body: FeedbackBody): Response<Unit>

    @GET("api/v1/families/{code}/invite-code")
    suspend fun getInviteCode(@Path("code") familyCode: String): Response<InviteCodeResponse>

    /**
     * Sends no body; the new family's id and code come back in the reply.
     */
    @POST("api/v1/families")
    suspend fun createFamily(): Response<CreateFamilyResponse>

    /**
     * Both codes travel in the JSON body rather than in the path.
     */
    @POST("api/v1/invite/apply")
    suspend fun applyInviteCode(@Body body: ApplyInviteCodeBody): Response<Unit>

    @GET("api/v1/families/{code}/devices")
    suspend fun listDevices(@Path("code") familyCode: String): Response<ListDevicesResponse>

    /**
     * Uses the same path as listDevices; only the POST verb and the body tell them apart.
     */
    @POST("api/v1/families/{code}/devices")
    suspend fun registerDevice(
        @Path("code") familyCode: String,
        @Body body: RegisterDeviceBody,
    ): Response<RegisterDeviceResponse>

    @PATCH("api/v1/devices/{id}")
    suspend fun patchDeviceName(
        @Path("id") deviceId: String,
        @Query("familyCode") familyCode: String,
        @Body body: PatchDeviceNameBody,
    ): Response<PatchDeviceNameResponse>

    @DELETE("api/v1/devices/{id}")
    suspend fun deleteDevice(
        @Path("id") deviceId: String,
        @Query("familyCode") familyCode: String,
    ): Response<Unit>

    @GET("api/v1/devices/{id}/health")
    suspend fun getDeviceHealth(
        @Path("id") deviceId: String,
        @Query("familyCode") familyCode: String,
    ): Response<DeviceHealthSnapshotResponse>

    /**
     * Unlike getDeviceHealth, this sends no family code query, and the reply is the stored health
     * record.
     */
    @PUT("api/v1/devices/{id}/health")
    suspend fun putDeviceHealth(
        @Path("id") deviceId: String,
        @Body body: PutDeviceHealthBody,
    ): Response<DeviceHealthRecordResponse>

    @PUT("api/v1/devices/{id}/push-token")
    suspend fun putPushToken(
        @Path("id") deviceId: String,
        @Body body: PutPushTokenBody,
    ): Response<Unit>

    @PUT("api/v1/devices/{id}/subscription")
    suspend fun putDeviceSubscription(
        @Path("id") deviceId: String,
        @Body body: PutSubscriptionBody,
    ): Response<Unit>

    @POST("api/v1/devices/{id}/apns-test")
    suspend fun postApnsTest(@Path("id") deviceId: String): Response<Unit>

    /**
     * Callers that omit status send status=pending.
     */
    @GET("api/v1/unlock-requests")
    suspend fun listUnlockRequests(
        @Query("familyCode") familyCode: String,
        @Query("status") status: String = "pending",
    ): Response<UnlockRequestsResponse>

    /**
     * Keyed by the unlock request's own id, not by a device id.
     */
    @POST("api/v1/unlock-requests/{id}/decision")
    suspend fun decideUnlockRequest(
        @Path("id") requestId: String,
        @Body body: DecideUnlockRequestBody,
    ): Response<Unit>

    @GET("api/v1/devices/{id}/policy")
    suspend fun getDevicePolicy(@Path("id") deviceId: String): Response<DevicePolicyResponse>

    /**
     * Returns the same policy type as getDevicePolicy, so the reply can replace a cached copy.
     */
    @PUT("api/v1/devices/{id}/policy")
    suspend fun putDevicePolicy(
        @Path("id") deviceId: String,
        @Body body: PutPolicyBody,
    ): Response<DevicePolicyResponse>

    @GET("api/v1/devices/{id}/usage/today")
    suspend fun getDeviceTodayUsage(
        @Path("id") deviceId: String,
        @Query("date") date: String,
    ): Response<DeviceTodayUsageResponse>

    /**
     * Shares the path of getDeviceTodayUsage but sends a report instead of reading, and no reply
     * body is parsed.
     */
    @PUT("api/v1/devices/{id}/usage/today")
    suspend fun reportUsageToday(
        @Path("id") deviceId: String,
        @Body body: ReportUsageTodayBody,
    ): Response<Unit>

    @POST("api/v1/devices/{id}/telemetry")
    suspend fun postTelemetryEvents(
        @Path("id") deviceId: String,
        @Body body: TelemetryEventsBody,
    ): Response<Unit>

    /**
     * Created under a device id, whereas listUnlockRequests filters by family code.
     */
    @POST("api/v1/devices/{id}/unlock-requests")
    suspend fun createUnlockRequest(
        @Path("id") deviceId: String,
        @Body body: CreateUnlockRequestBody,
    ): Response<Unit>
}
