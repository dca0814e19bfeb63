/*
 * Newest Android version name and download URL, from guest/app/version.
 */
package com.pelmelio.mvp.response

class VersionBean(val android_version: String?, val android_download_url: String?)
