/*
 * Gets the stored first-start time from preferences, used when the package install time can't be
 * read.
 */
package com.peldarix.screentimeguardian.domain

internal suspend fun SubscriptionStore.installDate(): Long =
    preferences.getOrSetFirstInstallDate()
