package com.peldarix.screentimeguardian.ui.home

/** A single child-required setup step. */
internal enum class ConfirmStep { NOTIFY, BATTERY, ADMIN, USAGE, OVERLAY, ACCESSIBILITY }
