/*
 * Declares the Retrofit endpoints the app calls, each as a suspend function whose answer the
 * client's Gson converter parses. The app's own routes return a DotBaseResponse with a code and a
 * message. The token, horoscope, wine and translation calls return their raw answer types. redWine
 * and getTranslation take their relative URL from the caller, so the caller builds the path and
 * its query string.
 */
package com.gm.scan.onedot.api

import com.gm.scan.onedot.bean.AccessTokenBean
import com.gm.scan.onedot.bean.DotAppListBean
import com.gm.scan.onedot.bean.DotAppListRequest
import com.gm.scan.onedot.bean.DotFeedbackBean
import com.gm.scan.onedot.bean.DotUpdateBean
import com.gm.scan.onedot.bean.DotUpdateRequest
import com.gm.scan.onedot.bean.RedWineResponse
import com.gm.scan.onedot.ui.constellation.AstroFortuneBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.GET
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Query
import retrofit2.http.Url

interface DotApiService {
    /**
     * All three credentials go in the query string of a POST that has no body.
     */
    @POST("oauth/token")
    suspend fun getAccessToken(
        @Query("grant_type") grantType: String, @Query("client_id") clientId: String, @Query("client_secret") secret: String
    ): AccessTokenBean

    @POST("app/update")
    suspend fun getUpdate(@Body request: DotUpdateRequest): DotBaseResponse<DotUpdateBean>

    @POST("app/feedback")
    suspend fun getFeedResult(@Body bean: DotFeedbackBean): DotBaseResponse<String>

    @POST("app/list")
    suspend fun getAppList(@Body request: DotAppListRequest): DotBaseResponse<ArrayList<DotAppListBean>>

    /** On DotRetrofitClient(2), the horoscope API. */
    @GET("fortune")
    suspend fun getAstroFortune(@QueryMap params: HashMap<String, Any>): AstroFortuneBean

    /**
     * Each map entry becomes one form-encoded field.
     */
    @FormUrlEncoded
    @POST
    suspend fun redWine(@Url url: String, @FieldMap params: HashMap<String, String>): RedWineResponse

    /**
     * Each map entry becomes a named part, sent next to the image part.
     */
    @Multipart
    @POST
    suspend fun getTranslation(
        @Url url: String, @PartMap params: HashMap<String, RequestBody>, @Part file: MultipartBody.Part?
    ): TranslationBaseResponse
}
