/*
 * Computes an uppercase, colon-separated hex SHA-1 fingerprint of the app's own signing
 * certificate. getCertSHA1 takes the first package signature, parses it as an X.509 certificate,
 * digests the certificate's encoded form and passes the digest to byte2HexFormatted. A missing
 * package, missing signatures, a failed parse or a digest error gives an empty string.
 */
package com.pelmelio.utils

import android.content.Context
import android.content.pm.PackageManager
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

object CertUtils {

    fun byte2HexFormatted(arr: ByteArray): String {
        val str = StringBuilder(arr.size * 2)
        for (i in arr.indices) {
            // Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the
            // last two characters, "FF", are kept. The value 10 gives "a" and is padded to "0A". l
            // is taken before padding, so the two branches never both apply.
            var hex = Integer.toHexString(arr[i].toInt())
            val l = hex.length
            if (l == 1) {
                hex = "0$hex"
            }
            if (l > 2) {
                hex = hex.substring(l - 2, l)
            }
            str.append(hex.uppercase(Locale.getDefault()))
            // Colons go only between pairs, so a 20-byte SHA-1 gives 59 characters.
            if (i < arr.size - 1) {
                str.append(':')
            }
        }
        return str.toString()
    }

    /**
     * 获取APK签名算法SHA1
     */
    fun getCertSHA1(context: Context): String {
        val pm = context.packageManager
        val pi = try {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        var signs = pi?.signatures
        if (signs == null) {
            return ""
        }
        // Only the first signature is fingerprinted.
        val bytes = signs[0].toByteArray()
        val input = ByteArrayInputStream(bytes)
        var cert: X509Certificate? = null
        val cf = try {
            CertificateFactory.getInstance("X509")
        } catch (e: Exception) {
            null
        }
        try {
            cert = cf?.generateCertificate(input) as X509Certificate?
        } catch (e: Exception) {
        }
        var hexString: String? = null
        try {
            val sha1 = MessageDigest.getInstance("SHA1")
            if (cert == null) {
                return ""
            }
            val digest = sha1.digest(cert.encoded)
            hexString = byte2HexFormatted(digest)
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: CertificateEncodingException) {
        }
        return hexString ?: ""
    }
}
