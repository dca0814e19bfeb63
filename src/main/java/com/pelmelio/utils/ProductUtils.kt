/*
 * Reads product.yaml from the assets once, on the first access to item. It returns the list entry
 * whose id matches the last dot-separated segment of the fixed package-style string.
 */
package com.pelmelio.utils

import com.pelmelio.app.MyApp
import com.pelmelio.mvp.model.ProductModel
import java.io.IOException
import java.io.InputStream

/**
 * 产品
 */
object ProductUtils {
    /**
     * 当前产品
     */
    val item by lazy {
        var product: ProductModel? = null
        var inputStream: InputStream? = null
        try {
            inputStream = MyApp.context.assets.open("product.yaml")
            product = YamlUtils.instance.yaml.loadAs(inputStream, ProductModel::class.java)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        var item = ProductModel.ListBean()
        val flavor = "com.pelmelio.corcol".substringAfterLast(".")
        // If several entries match, the last one wins. With no match, or if reading raised an
        // IOException, an empty ListBean is returned.
        product?.list?.forEach {
            if (it.id == flavor) {
                item = it
            }
        }
        item
    }
}
