/*
 * Control data parsed by Gson and cached as JSON by ConfigHelper. Every field is nullable because
 * any of them may be absent from the response.
 */
package com.pelmelio.mvp.response

class ControlBean(
    val license: String?,
    val agreements: Agreements?,
    val nodeDelayShow: NodeDelayShow?,
    val versionUpdateJump: Boolean?,
    val versionUpdateForce: Boolean?
) {
    class Agreements(
        val show: Boolean?,
        val title: String?,
        val content: String?,
        val serviceLink: String?,
        val privacyLink: String?
    )

    class NodeDelayShow(val type: Int?, val colorBest: Int?, val colorGood: Int?)
}
