package com.peldarix.screentimeguardian.domain

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/**
 * Checks that a purchase's JSON was signed with the store's key (the app's Base64 X.509 RSA public
 * key, R.string.google_play_public_key). Without a key, or with a bad signature, nothing verifies.
 */
internal object Security {
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Empty inputs return false before any decoding is attempted.
        if (base64PublicKey.isBlank() || signedData.isEmpty() || signature.isEmpty()) return false
        return try {
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // Kotlin's toByteArray encodes UTF-8, so the signature must cover the UTF-8 bytes
                // of the JSON.
                update(signedData.toByteArray())
                verify(Base64.getDecoder().decode(signature))
            }
        } catch (_: Exception) {
            // Bad Base64, a key that isn't an X.509 RSA key, or a malformed signature all count as
            // not verified.
            false
        }
    }
}
