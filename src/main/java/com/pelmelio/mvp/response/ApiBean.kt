package com.pelmelio.mvp.response

/**接口地址，明文或 Base64*/
class ApiBean(val api: List<String>?)
