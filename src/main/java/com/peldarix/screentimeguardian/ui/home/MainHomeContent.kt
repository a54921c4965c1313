/*
 * Builds the main home screen shared by every device role and decides what it shows from the role
 * string, the stored and passed family codes, the stored parent password hash and a subscription
 * store. The content column and every dialog or full-screen overlay are driven by flags on
 * HomeViewModel; buttons only call its open/close methods, and this function reads the flags back
 * on recomposition. For "parent" a bottom navigation bar picks one of three tab bodies, "child"
 * gets the child dashboard, and any other role gets a first-time hint. Overlays are declared after
 * the scrolling column inside one Box, so those further down draw above earlier ones.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.peldarix.screentimeguardian.ui.invite.InviteRewardScreen
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.domain.SubscriptionStore
import com.peldarix.screentimeguardian.ui.account.AccountDeletionScreen
import com.peldarix.screentimeguardian.ui.binding.RemoteBindingWizardScreen
import com.peldarix.screentimeguardian.ui.components.OfflineBanner
import com.peldarix.screentimeguardian.ui.policy.ChildRuleSettingsScreen
import com.peldarix.screentimeguardian.ui.subscription.PaywallScreen

/**
 * The context and preferences are passed straight to child screens and to the subscription store;
 * familyCode is the fallback when the stored family code is empty. For example, with stored "" and
 * passed "ABC", every child screen receives "ABC".
 */
@Composable
fun MainHomeContent(
    context: Context,
    preferences: AppPreferences,
    role: String,
    deviceId: String,
    familyCode: String
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so overlay flags
    // survive recomposition and configuration changes, unlike the remember-based state below.
    val viewModel: HomeViewModel = viewModel()
    // Both preference flows start as "" until they emit, so until then the screen acts as if no
    // family is bound and no parent password is set.
    val currentFamilyCode by preferences.familyCode.collectAsState("")
    val parentPasswordHash by preferences.parentPasswordHash.collectAsState("")
    // remember has no keys, so the store is built once per composition of this function; later
    // changes to context or preferences do not replace it.
    val subscriptionStore = remember { SubscriptionStore(context, preferences) }
    // The store refreshes the entitlement whenever the screen resumes.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on both owner and store, so a new lifecycle owner gets the observer re-registered;
    // onDispose removes it so the old lifecycle does not keep a reference to the store.
    DisposableEffect(lifecycleOwner, subscriptionStore) {
        lifecycleOwner.lifecycle.addObserver(subscriptionStore)
        onDispose { lifecycleOwner.lifecycle.removeObserver(subscriptionStore) }
    }
    // isPremiumActive is collected without an initial value, so it must be a StateFlow;
    // firstInstallDate starts at 0L, which the check below treats as unknown.
    val isPremiumActive by subscriptionStore.isPremiumActive.collectAsState()
    val firstInstallDate by subscriptionStore.firstInstallDate.collectAsState(0L)
    // True when premium is active or the install is less than 7 days old (604,800,000 ms).
    // Installed 3 days ago: 259,200,000 < 604,800,000 gives true. Installed 8 days ago without
    // premium gives false, and a date of 0 never counts as a trial.
    val isTrialPeriod = isPremiumActive || (firstInstallDate > 0L && System.currentTimeMillis() - firstInstallDate < 7L * 24 * 60 * 60 * 1000)
    var showChildRulesByParent by remember { mutableStateOf(false) }
    // Index into ParentNavigationItems, kept in remember, so it resets to the first tab whenever
    // this composable leaves and re-enters composition.
    var selectedParentTab by remember { mutableIntStateOf(0) }

    Scaffold(
        bottomBar = {
            if (role == "parent") {
                NavigationBar {
                    // Each item is a pair: first is the label text and second is the icon. Its
                    // list index is the value written to selectedParentTab.
                    ParentNavigationItems.forEachIndexed { index, item ->
                        NavigationBarItem(
                            icon = { Icon(item.second, contentDescription = null) },
                            label = { Text(item.first) },
                            selected = selectedParentTab == index,
                            onClick = { selectedParentTab = index }
                        )
                    }
                }
            }
        }
    ) { padding ->
        val decorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.06f)
        // The gradient and circle are drawn under the padded content area, not under the bottom
        // bar. decorColor is read outside drawBehind because MaterialTheme is only readable in
        // composable scope, not in the draw lambda.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(MaterialTheme.colorScheme.background, MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.15f))
                    )
                )
                .drawBehind {
                    // Sized and placed from the box size: in a 400×800 box the radius is 0.6×400 =
                    // 240 and the centre is (340, 96), so most of the circle falls off the
                    // top-right corner.
                    drawCircle(
                        color = decorColor,
                        radius = size.minDimension * 0.6f,
                        center = Offset(size.width * 0.85f, size.height * 0.12f)
                    )
                }
        ) {
            // verticalScroll comes before padding, so the 16 dp inset scrolls with the content
            // instead of staying fixed at the edge.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                OfflineBanner()

                // Either family code being non-empty counts as bound, so a code passed in still
                // sends taps to diagnostics even before the stored value has loaded.
                BrandHeader(role = role) {
                    // 已绑定：触发诊断请求
                    // 未绑定：弹出绑定对话框
                    if (currentFamilyCode.isNotEmpty() || familyCode.isNotEmpty()) {
                        viewModel.onHeaderTap(role, familyCode, deviceId, currentFamilyCode, context)
                    } else {
                        viewModel.openWizard()
                    }
                }

                // Only "parent" gets the tabbed layout; "child" and every other role share the
                // branch with the second BottomActionsGrid.
                when (role) {
                    "parent" -> {
                        // Tab 0 shows the parent dashboard, tab 1 shows the blocked-feature text
                        // above that same dashboard, and any other index shows the subscription
                        // card and account actions.
                        when (selectedParentTab) {
                            0 -> ParentHomeContent(context, preferences, currentFamilyCode.ifEmpty { familyCode }, viewModel)
                            1 -> {
                                Text(
                                    stringResource(R.string.paywall_feature_blocked_desc),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                ParentHomeContent(context, preferences, currentFamilyCode.ifEmpty { familyCode }, viewModel)
                            }
                            else -> {
                                SubscriptionCard(isTrialPeriod, { viewModel.openPaywall() })
                                // The click only opens the paywall when isTrialPeriod is false, so
                                // while premium or still in the first seven days this button does
                                // nothing.
                                Button(
                                    onClick = { if (!isTrialPeriod) viewModel.openPaywall() },
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = MaterialTheme.colorScheme.primaryContainer
                                    )
                                ) {
                                    Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp))
                                    Spacer(Modifier.width(8.dp))
                                    Text("订阅增值服务")
                                }
                                // With a password set, verify first, then open the
                                // change-password dialog; with none, set one up.
                                BottomActionsGrid(
                                    role = role,
                                    onParentPasswordClick = {
                                        if (parentPasswordHash.isNotEmpty()) {
                                            // The lambda is stored before the verify dialog opens
                                            // so that the dialog's onPasswordVerified, which calls
                                            // verifyPasswordAction, leads into the change-password
                                            // dialog.
                                            viewModel.verifyPasswordAction = { viewModel.openChangePassword() }
                                            viewModel.openVerifyPassword()
                                        } else {
                                            viewModel.openSetupPasswordOnly()
                                        }
                                    },
                                    onChildActionClick = {},
                                    onOtherClick = { viewModel.openHelp() }
                                )
                            }
                        }
                    }
                    else -> {
                        // Any role other than "child" reaches FirstTimeHint here, because "parent"
                        // was handled above.
                        if (role == "child") {
                            ChildHomeContent(context, preferences, deviceId, currentFamilyCode.ifEmpty { familyCode }, viewModel.showFcmTest, viewModel)
                        } else {
                            FirstTimeHint()
                        }
                        // In this branch the password action goes to the rule-adjustment flow:
                        // verify when a hash is stored, otherwise set one up. The second action
                        // opens help for a child and about for other roles.
                        BottomActionsGrid(
                            role = role,
                            onParentPasswordClick = {
                                // 没有设置家长密码，点击应该弹出设置家长密码对话框
                                if (parentPasswordHash.isNotEmpty()) {
                                    viewModel.openAdjustRulesPassword()
                                } else {
                                    viewModel.openAdjustRulesSetupPassword()
                                }
                            },
                            onChildActionClick = {
                                if (role == "child") {
                                    viewModel.openHelp()
                                } else {
                                    viewModel.openAbout()
                                }
                            },
                            onOtherClick = { viewModel.openMoreMenu() }
                        )
                    }
                }

                Spacer(Modifier.height(24.dp))
            }

            // 诊断对话框
            if (viewModel.isDiagnosticsVisible) {
                // Shows whatever text the view model holds in diagnosticsMessage; dismissing or
                // pressing the button both clear the same flag.
                AlertDialog(
                    onDismissRequest = { viewModel.closeDiagnostics() },
                    title = { Text("通道诊断") },
                    text = {
                        Text(viewModel.diagnosticsMessage)
                    },
                    confirmButton = {
                        TextButton(onClick = { viewModel.closeDiagnostics() }) {
                            Text("知道了")
                        }
                    }
                )
            }

            // 验证家长密码对话框
            if (viewModel.showVerifyPassword) {
                // The dialog is closed before the stored action runs, so an action that opens
                // another dialog is not shown with the verify dialog still on screen.
                VerifyPasswordDialog(
                    context = context,
                    preferences = preferences,
                    onDismiss = { viewModel.closeVerifyPassword() },
                    onPasswordVerified = {
                        viewModel.closeVerifyPassword()
                        viewModel.verifyPasswordAction()
                    }
                )
            }

            // 使用指南
            if (viewModel.showHelp) {
                // The help, about and invite overlays use a 98% opaque background that fills the
                // Box and covers the content column drawn earlier.
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background.copy(alpha = 0.98f)
                ) {
                    HelpScreen(role = role, onClose = { viewModel.closeHelp() })
                }
            }

            // 关于
            if (viewModel.showAbout) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background.copy(alpha = 0.98f)
                ) {
                    AboutScreen(onClose = { viewModel.closeAbout() })
                }
            }

            // 邀请有礼
            if (viewModel.showInviteRewards) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background.copy(alpha = 0.98f)
                ) {
                    // Gets the same stored-or-passed family code as the dashboards, so invites use
                    // the code the rest of the screen shows.
                    InviteRewardScreen(
                        preferences = preferences,
                        role = role,
                        onClose = { viewModel.closeInviteRewards() },
                        familyCode = currentFamilyCode.ifEmpty { familyCode }
                    )
                }
            }

            // 远程绑定向导
            if (viewModel.showWizard) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // The wizard is reached from a header tap when neither family code is set.
                    RemoteBindingWizardScreen(
                        context = context,
                        preferences = preferences,
                        onDismiss = { viewModel.closeWizard() }
                    )
                }
            }

            // 规则说明（家长端）
            if (showChildRulesByParent) {
                // This dialog is driven by the local showChildRulesByParent state rather than the
                // view model, and both dismissal paths set that state back to false.
                AlertDialog(
                    onDismissRequest = { showChildRulesByParent = false },
                    title = { Text("规则说明") },
                    text = { Text("这里说明孩子端当前生效的使用规则。") },
                    confirmButton = {
                        TextButton(onClick = { showChildRulesByParent = false }) {
                            Text("知道了")
                        }
                    }
                )
            }

            // 调整规则密码验证
            if (viewModel.showAdjustRulesPassword) {
                // Same verification dialog as above, but its success goes straight into rule
                // settings instead of through verifyPasswordAction, and it shows its own hint
                // text.
                VerifyPasswordDialog(
                    context = context,
                    preferences = preferences,
                    onDismiss = { viewModel.closeAdjustRulesPassword() },
                    onPasswordVerified = {
                        viewModel.closeAdjustRulesPassword()
                        viewModel.openChildRuleSettings()
                    },
                    verifyHint = "进入调整规则需要验证家长密码。"
                )
            }

            // 调整规则时密码未设置
            if (viewModel.showAdjustRulesSetupPassword) {
                // Both dismissing and completing the dialog go through view model methods.
                // Skipping setup still leads into the rule settings when they were asked for.
                SetupPasswordForAdjustRulesDialog(
                    preferences = preferences,
                    onDismiss = { if (viewModel.setupPasswordOpensRules) viewModel.skipSetupAndEnterRules() else viewModel.closeAdjustRulesSetupPassword() },
                    onPasswordSet = { viewModel.onPasswordSetAndEnterRules() }
                )
            }

            // 规则调整
            if (viewModel.showChildRuleSettings) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // Rule settings get the device id of this screen, so the rules edited are
                    // those tied to that id.
                    ChildRuleSettingsScreen(
                        context = context,
                        preferences = preferences,
                        deviceId = deviceId,
                        onClose = { viewModel.closeChildRuleSettings() }
                    )
                }
            }

            // 订阅页面
            if (viewModel.showPaywall) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // The paywall is given the same remembered store that this screen collects
                    // isPremiumActive from, so the trial flag here follows what happens on the
                    // paywall.
                    PaywallScreen(
                        subscriptionStore = subscriptionStore,
                        onClose = { viewModel.closePaywall() }
                    )
                }
            }

            // 反馈弹窗
            if (viewModel.showFeedback) {
                // Feedback is tagged with role, device id and the stored-or-passed family code.
                FeedbackDialog(
                    role = role,
                    deviceId = deviceId,
                    familyCode = currentFamilyCode.ifEmpty { familyCode },
                    onDismiss = { viewModel.closeFeedback() }
                )
            }

            // 语音控制弹窗
            if (viewModel.showVoiceControl && role == "parent" && deviceId.isNotEmpty()) {
                // All three conditions are needed: the flag alone does not show the dialog on
                // child devices or when the device id is empty. The trial flag is passed so the
                // dialog can gate its features the same way.
                VoiceControlDialog(
                    deviceId = deviceId,
                    preferences = preferences,
                    isTrialActive = isTrialPeriod,
                    onDismiss = { viewModel.closeVoiceControl() }
                )
            }

            // 更多菜单
            if (viewModel.showMoreMenu) {
                // Each menu entry closes the menu before opening its target, so the menu dialog
                // does not stay under the next dialog.
                AlertDialog(
                    onDismissRequest = { viewModel.closeMoreMenu() },
                    title = { Text("更多") },
                    text = {
                        Column {
                            if (role == "parent") {
                                TextButton(onClick = {
                                    viewModel.closeMoreMenu()
                                    viewModel.openAccountDeletion()
                                }) {
                                    Icon(Icons.Default.DeleteForever, contentDescription = null, modifier = Modifier.size(20.dp))
                                    Spacer(Modifier.width(8.dp))
                                    Text("注销账号")
                                }
                            }
                            // With a stored hash, every role changes its password through
                            // verification first; only the label depends on role.
                            if (parentPasswordHash.isNotEmpty()) {
                                TextButton(onClick = {
                                    viewModel.closeMoreMenu()
                                    viewModel.verifyPasswordAction = { viewModel.openChangePassword() }
                                    viewModel.openVerifyPassword()
                                }) {
                                    Icon(Icons.Default.Key, contentDescription = null, modifier = Modifier.size(20.dp))
                                    Spacer(Modifier.width(8.dp))
                                    Text(if (role == "parent") "修改家长密码" else "修改密码")
                                }
                            } else if (role == "parent") {
                                // A parent with no stored hash opens the change-password dialog
                                // directly, since there is nothing to verify. A non-parent with no
                                // hash sees only the cancel button.
                                TextButton(onClick = {
                                    viewModel.closeMoreMenu()
                                    viewModel.openChangePassword()
                                }) {
                                    Icon(Icons.Default.Key, contentDescription = null, modifier = Modifier.size(20.dp))
                                    Spacer(Modifier.width(8.dp))
                                    Text("设置家长密码")
                                }
                            }
                        }
                    },
                    confirmButton = {
                        TextButton(onClick = { viewModel.closeMoreMenu() }) { Text("取消") }
                    }
                )
            }

            // 账号注销（家长端）
            if (viewModel.showAccountDeletion && role == "parent") {
                // Shown only for the parent role even if the flag is set elsewhere; confirming and
                // cancelling both just clear the flag here.
                AccountDeletionScreen(
                    context = context,
                    preferences = preferences,
                    onConfirmDeletion = { viewModel.closeAccountDeletion() },
                    onCancel = { viewModel.closeAccountDeletion() }
                )
            }

            // 修改密码
            if (viewModel.showChangePassword) {
                // Declared last, so inside this Box it draws above every earlier overlay.
                ChangePasswordDialog(
                    preferences = preferences,
                    onDismiss = { viewModel.closeChangePassword() }
                )
            }
        }
    }
}
