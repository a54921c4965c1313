package com.peldarix.screentimeguardian.service

import android.app.admin.DeviceAdminReceiver

/**
 * The app's device admin (res/xml/device_admin): while it is active the app can't be uninstalled
 * directly, and as device owner DeviceOwnerController hardens the device through it.
 */
class ScreenTimeDeviceAdminReceiver : DeviceAdminReceiver()
