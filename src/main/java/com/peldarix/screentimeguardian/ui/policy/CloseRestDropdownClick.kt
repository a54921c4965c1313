package com.peldarix.screentimeguardian.ui.policy

/**
 * 关闭休息时长下拉菜单。写入保护设置页 `restDropdownExpanded`。
 */
internal fun CloseRestDropdownClick(
    restDropdownExpanded: androidx.compose.runtime.MutableState<Boolean>,
): () -> Unit = {
    restDropdownExpanded.value = false
}
