package com.peldarix.screentimeguardian.service

import com.peldarix.screentimeguardian.data.local.AppPreferences
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.flow.first

/**
 * The parent password is kept only as a salted PBKDF2 hash. The version string records the
 * algorithm and its iteration count, so a stored hash is always checked with the values it was
 * made with.
 */
object PasswordHasher {
    private const val ALGORITHM = "PBKDF2WithHmacSHA256"
    private const val ITERATIONS = 120_000
    private const val VERSION_PREFIX = "pbkdf2-sha256:"

    /** Returns (hash, salt, version), all three to be stored together. */
    fun hashPassword(password: String): Triple<String, String, String> {
        // A fresh 16-byte salt per hash means the same password never gives the same stored hash
        // twice.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val encoder = Base64.getEncoder()
        // The version holds the iteration count, for example pbkdf2-sha256:120000, so raising
        // ITERATIONS leaves older hashes verifiable.
        return Triple(encoder.encodeToString(derive(password, salt, ITERATIONS)), encoder.encodeToString(salt), "$VERSION_PREFIX$ITERATIONS")
    }

    /** False when no password is stored or the stored record can't be read. */
    suspend fun verifyParentPassword(preferences: AppPreferences, password: String): Boolean {
        val hash = preferences.parentPasswordHash.first()
        if (hash.isEmpty()) return false
        // A bare number without the prefix still parses; anything non-numeric fails verification.
        val iterations = preferences.parentPasswordHashVersion.first().removePrefix(VERSION_PREFIX).toIntOrNull() ?: return false
        return try {
            val salt = Base64.getDecoder().decode(preferences.parentPasswordSalt.first())
            // MessageDigest.isEqual compares in constant time, so timing doesn't reveal how many
            // leading bytes match.
            MessageDigest.isEqual(derive(password, salt, iterations), Base64.getDecoder().decode(hash))
        } catch (_: IllegalArgumentException) {
            false
        }
    }

    private fun derive(password: String, salt: ByteArray, iterations: Int): ByteArray =
        SecretKeyFactory.getInstance(ALGORITHM).generateSecret(PBEKeySpec(password.toCharArray(), salt, iterations, 256)).encoded
}
