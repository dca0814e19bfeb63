/*
 * Server envelope: data on success, plus a message and per-field errors that views parse from
 * error bodies.
 */
package com.pelmelio.net

class ApiResponse<T>(val data: T?, val message: String?, val errors: Errors?) {
    class Errors(
        val email: List<String>?,
        val password: List<String>?,
        val old_password: List<String>?,
        val new_password: List<String>?
    )
}
