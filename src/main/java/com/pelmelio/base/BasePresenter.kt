/*
 * Runs each request in a main-thread coroutine scope and passes the outcome to success or error
 * callbacks, optionally behind a LoadingDialog. All Retrofit services share one OkHttp client that
 * adds the saved Authorization header. detach clears mView and cancels the scope, which is why
 * subclasses reach the view only through mView?.
 */
package com.pelmelio.base

import android.app.Activity
import com.google.gson.stream.MalformedJsonException
import com.pelmelio.app.ENV
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.net.ApiService
import com.pelmelio.net.ControlApiService
import com.pelmelio.view.LoadingDialog
import java.io.EOFException
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BasePresenter<V>(view: V) {

    companion object {
        /**
         * Created once and shared by all presenters. auth is read on every request, so a value
         * saved at login applies to the next call; an empty value sends no header.
         */
        private val client by lazy {
            OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    UserHelper.instance.auth.takeIf { it.isNotEmpty() }?.let { request.header("Authorization", it) }
                    chain.proceed(request.build())
                }
                .build()
        }

        private fun <S> service(baseUrl: String, service: Class<S>): S =
            Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service)
    }

    var mView: V? = view

    private val scope = MainScope()

    /**
     * Only an Activity view gets a dialog; for any other view, loading shows nothing.
     */
    private val loadingDialog by lazy { (mView as? Activity)?.let { LoadingDialog(it) } }

    /**
     * Built on first use from the base URL saved at that moment, so later saves do not reach a
     * service already built. Retrofit requires the trailing slash to resolve relative paths.
     */
    val apiService by lazy {
        service("${ConfigHelper.instance.baseUrl}${ENV.API.BASE_URL_PREFIX}/", ApiService::class.java)
    }

    val controlApiService by lazy { service(ENV.API.CONTROL_URL, ControlApiService::class.java) }

    val controlSpareApiService by lazy { service(ENV.API.CONTROL_SPARE_URL, ControlApiService::class.java) }

    /**
     * HTTP 与网络错误交给 error（message 为错误响应体），其他错误（如无法解析的响应）交给 otherError，
     * 未给 otherError 时也交给 error。loading 为真时请求期间显示 LoadingDialog。
     */
    fun <T> executeAnyRequest(
        api: suspend () -> T,
        success: (T) -> Unit,
        error: (ApiException.RespException) -> Unit,
        otherError: ((Exception) -> Unit)? = null,
        loading: Boolean = false
    ) {
        scope.launch {
            val dialog = if (loading) loadingDialog else null
            dialog?.show()
            val result = try {
                api()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                dialog?.dismiss()
                // HTTP errors pass the raw error body, or the status message when there is none,
                // so views can parse it. MalformedJsonException and EOFException are IOExceptions
                // but mean an unreadable response. They therefore join the other errors that go to
                // otherError, or to error when otherError is null.
                when {
                    e is HttpException -> error(ApiException.RespException(e.response()?.errorBody()?.string() ?: e.message()))
                    e is IOException && e !is MalformedJsonException && e !is EOFException -> error(ApiException.RespException(e.message))
                    otherError != null -> otherError(e)
                    else -> error(ApiException.RespException(e.message))
                }
                return@launch
            }
            dialog?.dismiss()
            success(result)
        }
    }

    /**
     * Unwraps the ApiResponse envelope; success receives its data field, which can be null even
     * when the call succeeds.
     */
    fun <T> executeRequest(
        api: suspend () -> ApiResponse<T>,
        success: (T?) -> Unit,
        error: (ApiException.RespException) -> Unit,
        otherError: ((Exception) -> Unit)? = null,
        loading: Boolean = false
    ) = executeAnyRequest({ api().data }, success, error, otherError, loading)

    /**
     * After this, pending callbacks see a null view, and a launch in the cancelled scope never
     * runs its body.
     */
    fun detach() {
        mView = null
        scope.cancel()
    }
}
