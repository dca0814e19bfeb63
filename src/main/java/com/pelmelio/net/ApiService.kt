/*
 * Each suspend call returns once Gson has parsed the body. ApiService wraps its results in
 * ApiResponse, while ControlApiService returns a bare ApiBean. The paths have no leading slash, so
 * they resolve under the base URL's path, which must end in '/'; a leading slash would discard
 * that path.
 */
package com.pelmelio.net

import com.pelmelio.mvp.request.UserUpdateRequest
import com.pelmelio.mvp.response.ApiBean
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.mvp.response.LoginBean
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.mvp.response.UserInfoBean
import com.pelmelio.mvp.response.VersionBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**面板接口，相对于 baseUrl + /api/v1 */
interface ApiService {
    @GET("guest/app/control")
    suspend fun control(): ApiResponse<ControlBean>

    @GET("guest/app/version")
    suspend fun version(): ApiResponse<VersionBean>

    @POST("passport/auth/login")
    suspend fun login(@Body body: Map<String, String>): ApiResponse<LoginBean>

    @GET("user/info")
    suspend fun userInfo(): ApiResponse<UserInfoBean>

    @GET("user/comm/config")
    suspend fun userConfig(): ApiResponse<UserConfigBean>

    @POST("user/update")
    suspend fun userUpdate(@Body body: UserUpdateRequest): ApiResponse<Boolean>

    @POST("user/changePassword")
    suspend fun changePwd(@Body body: Map<String, String>): ApiResponse<Boolean>
}

/**控制端：接口地址列表*/
interface ControlApiService {
    @GET
    suspend fun controlData(@Url path: String): ApiBean
}
