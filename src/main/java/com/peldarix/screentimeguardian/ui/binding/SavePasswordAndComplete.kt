/*
 * Hashes a parent password on the default dispatcher, stores the hash, salt and algorithm, and
 * only then reports completion to the caller.
 */
package com.peldarix.screentimeguardian.ui.binding

import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.peldarix.screentimeguardian.service.PasswordHasher

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persists [password] (hashed off the main thread), then invokes [onComplete].
 */
suspend fun savePasswordAndComplete(
    preferences: AppPreferences,
    password: String,
    onComplete: () -> Unit
) {
    // Positional destructuring takes the hasher's result in order as hash, salt and algorithm, and
    // that order must match the arguments setParentPassword takes.
    val (hash, salt, algorithm) = withContext(Dispatchers.Default) {
        PasswordHasher.hashPassword(password)
    }
    preferences.setParentPassword(hash, salt, algorithm)
    onComplete()
}
