/*
 * Decrypts Base64 text with triple DES in CBC mode with PKCS5 padding. The key and IV are built
 * from the two constants' bytes on every call. Any failure, in the key, IV, Base64 or padding, is
 * caught and returns an empty string, so callers cannot tell an error from empty plaintext.
 */
package com.pelmelio.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec
import javax.crypto.spec.IvParameterSpec

/**
 * 授权信息 3DES 解密。密钥不随源码发布：没有密钥时任何授权都解密为空。
 */
object Des3Utils {
    private const val SECRET_KEY = ""
    private const val IV = ""

    fun decrypt(text: String?): String {
        return try {
            val key = SecretKeyFactory.getInstance("desede").generateSecret(DESedeKeySpec(SECRET_KEY.toByteArray()))
            val cipher = Cipher.getInstance("desede/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(IV.toByteArray()))
            String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }
}
