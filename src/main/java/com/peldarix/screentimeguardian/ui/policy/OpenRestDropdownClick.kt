package com.peldarix.screentimeguardian.ui.policy

/**
 * 打开休息时长下拉菜单。写入保护设置页 `restDropdownExpanded`。
 */
internal fun OpenRestDropdownClick(
    restDropdownExpanded: androidx.compose.runtime.MutableState<Boolean>,
): () -> Unit = {
    restDropdownExpanded.value = true
}
