/*
 * Sealed error type; views only ever receive RespException from presenters.
 */
package com.pelmelio.net

sealed class ApiException(message: String?) : Exception(message) {
    /**HTTP 或网络错误；message 为服务端返回的错误内容*/
    class RespException(message: String?) : ApiException(message)
}
