/*
 * Holds the home screen's UI state as Compose state: dialog flags, the device and unlock-request
 * lists, the selected child, and loading and error fields. Open and close methods flip the flags.
 * refreshDevices, sendUnlockRequest and syncPolicy launch in viewModelScope, do their network or
 * repository work off the main thread, and write the results back into state. Header taps are
 * counted against the clock to reveal a test panel or run a local diagnostics check. The
 * password-setup helpers hand this model to action objects that act on it.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.DeviceItem
import com.peldarix.screentimeguardian.data.api.UnlockRequestItem
import com.peldarix.screentimeguardian.domain.PolicyRepository
import com.peldarix.screentimeguardian.domain.VoiceChildDeviceNameCache
import com.peldarix.screentimeguardian.service.PermissionHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel : ViewModel() {

    /**
     * Each flag is changed only through its own open and close methods. No opener clears another
     * flag, so several dialogs can be flagged at once.
     */
    var showWizard by mutableStateOf(false)
        private set
    var showVerifyPassword by mutableStateOf(false)
        private set
    var showPaywall by mutableStateOf(false)
        private set
    var showFeedback by mutableStateOf(false)
        private set
    var showVoiceControl by mutableStateOf(false)
        private set
    var showChildRuleSettings by mutableStateOf(false)
        private set
    var showAdjustRulesPassword by mutableStateOf(false)
        private set
    var showAdjustRulesSetupPassword by mutableStateOf(false)
        private set
    var showFcmTest by mutableStateOf(false)
        private set
    var showHelp by mutableStateOf(false)
        private set
    var showAbout by mutableStateOf(false)
        private set
    var showMoreMenu by mutableStateOf(false)
        private set
    var showInviteRewards by mutableStateOf(false)
        private set
    var showAccountDeletion by mutableStateOf(false)
        private set
    var showChangePassword by mutableStateOf(false)
        private set

    /**
     * These hold the header tap sequence for onHeaderTap. The count restarts when more than 1200
     * ms pass between two taps.
     */
    var hiddenTapCount by mutableIntStateOf(0)
        private set
    var lastHiddenTapTime by mutableLongStateOf(0L)
        private set
    var isDiagnosticsVisible by mutableStateOf(false)
        private set
    var diagnosticsMessage by mutableStateOf("")
        private set

    /**
     * refreshDevices replaces both lists as a whole on success and leaves them as they were on
     * failure.
     */
    var devices by mutableStateOf<List<DeviceItem>>(emptyList())
        private set
    var unlockRequests by mutableStateOf<List<UnlockRequestItem>>(emptyList())
        private set
    var selectedChildId by mutableStateOf<String?>(null)
        private set
    /**
     * Unlike selectedChildId, its setter is public.
     */
    var selectedChildName by mutableStateOf("")

    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * syncPolicy sets these before it launches. Their setters are public, and syncPolicy passes
     * this model to SyncPolicyTask.
     */
    var syncLoading by mutableStateOf(false)
    var syncError by mutableStateOf<String?>(null)
    var fcmTestMessage by mutableStateOf<String?>(null)
    var unlockRequestMessage by mutableStateOf<String?>(null)
        private set
    /**
     * Which opener showed the setup-password dialog decides this value.
     */
    var setupPasswordOpensRules by mutableStateOf(false)
        private set
    /** What a verified parent password goes on to; set before opening the verify dialog. */
    var verifyPasswordAction: () -> Unit = {}

    fun openWizard() { showWizard = true }
    fun openVerifyPassword() { showVerifyPassword = true }
    fun openPaywall() { showPaywall = true }
    fun openFeedback() { showFeedback = true }
    fun openVoiceControl() { showVoiceControl = true }
    fun openChildRuleSettings() { showChildRuleSettings = true }
    fun openAdjustRulesPassword() { showAdjustRulesPassword = true }
    /**
     * Shows the same dialog as openSetupPasswordOnly, but marks that setting a password should
     * lead on to the rules.
     */
    fun openAdjustRulesSetupPassword() {
        setupPasswordOpensRules = true
        showAdjustRulesSetupPassword = true
    }
    fun openSetupPasswordOnly() {
        setupPasswordOpensRules = false
        showAdjustRulesSetupPassword = true
    }
    fun openFcmTest() { showFcmTest = true }
    fun closeFcmTest() { showFcmTest = false }
    fun toggleFcmTest() { showFcmTest = !showFcmTest }
    fun openHelp() { showHelp = true }
    fun openAbout() { showAbout = true }
    fun openMoreMenu() { showMoreMenu = true }
    fun openInviteRewards() { showInviteRewards = true }
    fun openAccountDeletion() { showAccountDeletion = true }
    fun openChangePassword() { showChangePassword = true }

    fun closeWizard() { showWizard = false }
    fun closeVerifyPassword() { showVerifyPassword = false }
    fun closePaywall() { showPaywall = false }
    fun closeFeedback() { showFeedback = false }
    fun closeVoiceControl() { showVoiceControl = false }
    fun closeChildRuleSettings() { showChildRuleSettings = false }
    fun closeAdjustRulesPassword() { showAdjustRulesPassword = false }
    fun closeAdjustRulesSetupPassword() { showAdjustRulesSetupPassword = false }
    fun closeHelp() { showHelp = false }
    fun closeAbout() { showAbout = false }
    fun closeMoreMenu() { showMoreMenu = false }
    fun closeInviteRewards() { showInviteRewards = false }
    fun closeAccountDeletion() { showAccountDeletion = false }
    fun closeChangePassword() { showChangePassword = false }
    fun closeDiagnostics() { isDiagnosticsVisible = false }

    fun selectChild(deviceId: String, deviceName: String) {
        selectedChildId = deviceId
        selectedChildName = deviceName
    }

    /**
     * Puts both selection fields back to their starting values.
     */
    fun clearSelectedChild() {
        selectedChildId = null
        selectedChildName = ""
    }

    fun refreshDevices(familyCode: String, context: Context) {
        // An empty family code returns at once, leaving loading, error and both lists untouched.
        if (familyCode.isEmpty()) return
        viewModelScope.launch {
            // Set on the main thread before the IO switch, so the UI shows loading while the fetch
            // runs.
            loading = true
            error = null
            val result = withContext(Dispatchers.IO) {
                loadDevicesAndRequests(familyCode)
            }
            loading = false
            // A null result is treated as failure. The error is set, but the old lists stay on
            // screen.
            if (result != null) {
                devices = result.first
                unlockRequests = result.second
                // For example, three devices with two of role "child" give two cache entries of id
                // and name.
                val children = result.first.filter { it.role == "child" }
                val names = children.map { VoiceChildDeviceNameCache.Entry(it.id, it.name) }
                // With no children the cache is not replaced, so earlier names are kept.
                if (names.isNotEmpty()) {
                    VoiceChildDeviceNameCache.replace(names, familyCode, context)
                }
            } else {
                error = "加载失败"
            }
        }
    }

    // Three quick taps on the header toggle the FCM test panel, five run diagnostics.
    fun onHeaderTap(
        role: String,
        familyCode: String,
        deviceId: String,
        familyCodeState: String,
        context: Context
    ) {
        // Taps at 0, 500 and 900 ms reach count 3 and toggle the test panel. A further tap at 2200
        // ms comes 1300 ms after the last one, so the count restarts at 0 and becomes 1.
        val now = System.currentTimeMillis()
        if (now - lastHiddenTapTime > 1200L) hiddenTapCount = 0
        hiddenTapCount++
        lastHiddenTapTime = now
        when (hiddenTapCount) {
            3 -> toggleFcmTest()
            5 -> {
                // Only count 5 resets the counter, so counts 1, 2 and 4 do nothing. Reaching 5
                // leaves any toggle made at 3 in place.
                hiddenTapCount = 0
                runDiagnostics(role, familyCode, deviceId, familyCodeState, context)
            }
        }
    }

    fun runDiagnostics(
        role: String,
        familyCode: String,
        deviceId: String,
        familyCodeState: String,
        context: Context
    ) {
        val issues = mutableListOf<String>()
        // The state value wins; the familyCode argument is used only when it is empty.
        val diagnosedFamilyCode = familyCodeState.ifEmpty { familyCode }

        // Any role other than these three adds no issue and gets the "not selected" label in the
        // summary.
        when (role) {
            "child" -> {
                if (deviceId.isEmpty()) issues += "孩子设备尚未绑定远程后端，请在「身份 / 基础设置」中加入家庭。"
                if (!PermissionHelper.hasUsageStatsPermission(context)) issues += "未授予使用情况访问权限，无法判断前台应用，每日上限和禁用时段不会生效。"
                if (!PermissionHelper.hasOverlayPermission(context)) issues += "未授予悬浮窗权限。部分手机禁止后台弹出界面，锁屏可能无法盖住正在使用的应用。"
                if (!PermissionHelper.isDeviceAdmin(context)) issues += "未激活设备管理器，孩子可以卸载屏卫。"
                if (!PermissionHelper.isIgnoringBatteryOptimizations(context)) issues += "电池管理未将屏卫设置为「不受限」，可能导致后台监控被系统杀掉。"
                if (!PermissionHelper.isAccessibilityEnabled(context)) issues += "未开启屏卫无障碍服务，无法及时识别前台应用，也拦不住孩子到设置里关闭屏卫。"
                // These two notes are added on every child run, so a child device never gets the
                // all-clear summary.
                issues += "自启动无法由系统确认。请按小米、华为、OPPO 或三星的品牌步骤打开自启动，未做就视为未完成。"
                issues += "普通安装做不到强制停止防护。孩子仍可在系统设置里强制停止屏卫。只有扫码配成管控设备后，系统才会禁止卸载和强制停止。"
            }
            "parent" -> {
                if (diagnosedFamilyCode.isEmpty()) issues += "尚未创建或恢复家庭，请在「身份 / 基础设置」中创建家庭或输入已有家庭码。"
            }
            "" -> issues += "当前设备尚未选择角色，请在「身份 / 基础设置」中选择是家长设备还是孩子设备。"
        }

        // Only a parent with a family code, or an unmatched role, reaches this summary of role,
        // family code and binding.
        diagnosticsMessage = if (issues.isEmpty()) {
            val roleLabel = when (role) {
                "parent" -> "家长设备"
                "child" -> "孩子设备"
                else -> "未选择"
            }
            buildString {
                append("检查完成：当前配置看起来正常。\n\n")
                append("设备角色：").append(roleLabel).append('\n')
                append("家庭码：").append(diagnosedFamilyCode.ifEmpty { "未配置" }).append('\n')
                append("远程绑定：").append(if (deviceId.isNotEmpty()) "已绑定" else "未绑定")
            }
        } else {
            buildString {
                append("检查完成：发现以下可能影响正常使用的问题——\n\n")
                // Issues are numbered from 1 in the order they were added, one per line.
                append(issues.mapIndexed { i, item -> "${i + 1}. $item" }.joinToString("\n"))
            }
        }
        isDiagnosticsVisible = true
    }

    fun sendUnlockRequest(
        deviceId: String,
        context: Context,
        unlockRateLimitMax: Int,
        unlockRateLimitWindow: Int
    ) {
        // Without a device id the message is set synchronously and no request is launched.
        if (deviceId.isEmpty()) {
            unlockRequestMessage = context.getString(R.string.no_policy_yet)
            return
        }
        viewModelScope.launch {
            // Any exception from the call becomes the shown message, or the generic failure text
            // when it has none.
            val message = try {
                val response = withContext(Dispatchers.IO) { fetchUnlockResponse(deviceId) }
                if (response.isSuccessful) {
                    context.getString(R.string.request_sent)
                } else {
                    val raw = response.errorBody()?.string().orEmpty()
                    // A 429 status, or a body containing "rate limit" in any case, gives the
                    // rate-limit text filled with the max and window arguments. Any other
                    // non-blank body is shown as it is, and a blank body gives the generic text.
                    when {
                        response.code() == 429 ->
                            context.getString(R.string.unlock_rate_limited, unlockRateLimitMax, unlockRateLimitWindow)
                        raw.contains("rate limit", ignoreCase = true) ->
                            context.getString(R.string.unlock_rate_limited, unlockRateLimitMax, unlockRateLimitWindow)
                        raw.isNotBlank() -> raw
                        else -> context.getString(R.string.unlock_request_failed_generic)
                    }
                }
            } catch (e: Exception) {
                e.message ?: context.getString(R.string.unlock_request_failed_generic)
            }
            // Assigned back on the main dispatcher after the IO work has finished.
            unlockRequestMessage = message
        }
    }

    fun syncPolicy(deviceId: String, policyRepo: PolicyRepository) {
        // An empty device id returns before the sync flags are touched.
        if (deviceId.isEmpty()) return
        // Set before the launch, so the UI sees the loading state right away.
        syncLoading = true
        syncError = null
        viewModelScope.launch {
            syncPolicyRemote(policyRepo, deviceId, this@HomeViewModel)
        }
    }

    /** Closes the setup-password dialog without a password; the rule settings open all the same. */
    fun skipSetupAndEnterRules() = SkipSetupAndEnterRulesAction(this)()

    /** Closes the setup-password dialog once the password is set, and opens the rules when it was asked for them. */
    fun onPasswordSetAndEnterRules() = FinishAdjustRulesSetupPasswordAction(this)()

    /**
     * Each of these helpers opens a coroutineScope and invokes its action object with that scope.
     */
    private suspend fun loadDevicesAndRequests(familyCode: String) =
        coroutineScope { FetchDevicesAndRequests(familyCode)(this) }

    private suspend fun fetchUnlockResponse(deviceId: String) =
        coroutineScope { CreateUnlockRequestCall(deviceId)(this) }

    private suspend fun syncPolicyRemote(policyRepo: PolicyRepository, deviceId: String, model: HomeViewModel) =
        coroutineScope { SyncPolicyTask(policyRepo, deviceId, model)(this) }

    fun onDeviceRemoved(context: Context, familyCode: String) {
        // refreshDevices only launches, so the selection is cleared before the new list arrives.
        refreshDevices(familyCode, context)
        clearSelectedChild()
    }
}
