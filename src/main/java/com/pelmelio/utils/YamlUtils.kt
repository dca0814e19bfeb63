package com.pelmelio.utils

import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.introspector.BeanAccess

class YamlUtils private constructor() {

    companion object {
        /**
         * One shared instance, created under a lock on first access.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { YamlUtils() }
    }

    /**
     * Fills fields directly, as on a device, so read-only Kotlin properties load too.
     */
    val yaml by lazy { Yaml().apply { setBeanAccess(BeanAccess.FIELD) } }

    fun <T> yaml2Bean(yml: String): T? {
        return try {
            yaml.load<T>(yml)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
