package com.pelmelio.mvp.response

/**面板公共配置，仅用于验证接口地址*/
class ConfigBean
