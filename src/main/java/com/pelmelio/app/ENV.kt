/*
 * Holds the app's constants: fixed build values, storage folders, URLs read from
 * ProductUtils.item, display settings read from ConfigHelper's control data, storage keys,
 * price-period labels and an error code. Nested objects group them by use. Non-const vals are
 * computed once, when their object is first touched. The property getters instead re-read control
 * data on every access, so a refreshed config takes effect at once.
 */
package com.pelmelio.app

import com.pelmelio.helper.ConfigHelper
import com.pelmelio.utils.ProductUtils

object ENV {

    object APP {

        const val IS_DEBUG = false
        const val APPLICATION_ID = "com.example.app"

        const val VERSION_NAME = "1.2.7"
        const val VERSION_CODE = 127

        val PERMANENT = ProductUtils.item.pe   /*api永久*/
        /**
         * Reading any non-const val here initializes the whole APP object, which dereferences the
         * lateinit MyApp.context; doing so before MyApp.onCreate assigns it throws.
         */
        val OKHTTP_CACHE_FOLDER = MyApp.context.cacheDir.absolutePath + "/okhttp_cache/"
        val MMKV_CACHE_FOLDER = MyApp.context.filesDir.absolutePath + "/mmkv_cache/"
        val UPDATE_APK_CACHE_FOLDER = "${MyApp.context.externalCacheDir?.absolutePath  }/update_apk_cache"

        /**
         * Falls back to 0, the same as NODE_DELAY_SHOW_VALUE, when control data, its nodeDelayShow
         * or the type is null.
         */
        val NODE_DELAY_SHOW_TYPE: Int
            get() = ConfigHelper.instance.controlData?.nodeDelayShow?.type ?: 0

        /**非常快*/
        val SIGNAL_LEVEL_BEST: Int
            get() = ConfigHelper.instance.controlData?.nodeDelayShow?.colorBest ?: 1000

        /**良好*/
        val SIGNAL_LEVEL_GOOD: Int
            get() = ConfigHelper.instance.controlData?.nodeDelayShow?.colorGood ?: 2000

        /**
         * The two NODE_DELAY_SHOW_TYPE values; compare against these rather than raw 0 and 1.
         */
        const val NODE_DELAY_SHOW_VALUE = 0

        const val NODE_DELAY_SHOW_SIGNAL = 1
    }

    object API {
        val CONTROL_URL = ProductUtils.item.url.urlSubDomain() /** 内置请求地址*/
        val CONTROL_SUFFIX = ProductUtils.item.url.urlSubPath()

        val CONTROL_SPARE_URL = ProductUtils.item.spa.urlSubDomain()/** 内置备用地址*/
        val CONTROL_SPARE_SUFFIX = ProductUtils.item.spa.urlSubPath()

        const val BASE_URL_PREFIX = "/api/v1"
        val IS_XBOARD = ProductUtils.item.xb

        const val DYNAMIC_URL_TAG_NAME = "interceptor_tag"
        const val DYNAMIC_URL_TAG_VALUE = "dynamic_url"

        /**
         * Resolves at compile time to "interceptor_tag:dynamic_url", the two parts above joined
         * with a colon, so editing either part changes this value too.
         */
        const val DYNAMIC_URL_INTERCEPTOR_TAG = "$DYNAMIC_URL_TAG_NAME:$DYNAMIC_URL_TAG_VALUE"
    }

    object MMKV {
        /**
         * Keys into MMKV storage; renaming one leaves data saved under the old key unread.
         */
        const val AUTH_DATA = "auth_data"
        const val BASE_URL = "base_url"
        const val APP_URL = "app_url"
        const val SUB_URL = "sub_url"
        const val SUB = "sub"
        const val INFO = "info"
        const val FIRST_START = "first_start"
        const val TOKEN = "token"
        const val IS_ADMIN = "is_admin"
        const val LAST_LOGGED_EMAIL = "last_logged_email"
        const val CONTROL_DATA = "control_data"
        const val API_DATA = "api_data"
    }

    object DICT { //数字字典
        /**
         * Each *_KEY pairs with the *_TEXT after it, the Chinese label for that billing period.
         */
        const val MONTH_PRICE_KEY = "month_price"
        const val MONTH_PRICE_TEXT = "月付"
        const val QUARTER_PRICE_KEY = "quarter_price"
        const val QUARTER_PRICE_TEXT = "季付"
        const val HALF_YEAR_PRICE_KEY = "half_year_price"
        const val HALF_YEAR_PRICE_TEXT = "半年付"
        const val YEAR_PRICE_KEY = "year_price"
        const val YEAR_PRICE_TEXT = "年付"
        const val TWO_YEAR_PRICE_KEY = "two_year_price"
        const val TWO_YEAR_PRICE_TEXT = "两年付"
        const val THREE_YEAR_PRICE_KEY = "three_year_price"
        const val THREE_YEAR_PRICE_TEXT = "三年付"
        const val ONETIME_PRICE_KEY = "onetime_price"
        const val ONETIME_PRICE_TEXT = "一次性"
        const val RESET_PRICE_KEY = "reset_price"
        const val RESET_PRICE_TEXT = "流量重置包"
    }

    object ERROR {
        /**
         * Same number as HTTP 403 Forbidden.
         */
        const val AUTH_FAILED: Int = 403
    }
}
