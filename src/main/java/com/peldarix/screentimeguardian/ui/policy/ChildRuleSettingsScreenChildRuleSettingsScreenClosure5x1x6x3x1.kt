package com.peldarix.screentimeguardian.ui.policy

/**
 * 关闭休息时长下拉菜单。写入保护设置页 `restDropdownExpanded`。
 */
internal fun ChildRuleSettingsScreenChildRuleSettingsScreenClosure5x1x6x3x1(
    restDropdownExpanded: androidx.compose.runtime.MutableState<Boolean>,
): () -> Unit = {
    restDropdownExpanded.value = false
}
