package com.pelmelio.utils

import org.yaml.snakeyaml.Yaml

class YamlUtils private constructor() {

    companion object {
        /**
         * One shared instance, created under a lock on first access.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { YamlUtils() }
    }

    val y by lazy { Yaml() }

    fun <T> yaml2Bean(yml: String): T? {
        return try {
            y.load<T>(yml)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
