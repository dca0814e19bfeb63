package com.pelmelio.mvp.model

/**授权信息：授权域名与到期时间（秒）*/
class AuthModel(val domain: String?, val expired: Long?)
