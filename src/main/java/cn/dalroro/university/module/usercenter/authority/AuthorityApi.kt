/*
 * Declares two Retrofit form-encoded POST endpoints, each returning the raw response body as an
 * RxJava Observable<String>: one sends player feedback to a host passed as a query parameter, the
 * other submits a report.
 */
package cn.dalroro.university.module.usercenter.authority

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface AuthorityApi {
    @FormUrlEncoded
    @POST("/v1/feedback/addForPlayer")
    fun addFeedback(@Query("host") host: String, @Field("type") type: String, @Field("reason") reason: String, @Field("content") content: String, @Field("images") images: String, @Field("contact") contact: String, @Field("did") did: String): Observable<String>

    @FormUrlEncoded
    @POST("/v1/report/submit")
    fun report(@Field("type") type: Int, @Field("targetType") targetType: Int, @Field("targetValue") targetValue: String, @Field("reason") reason: String = ""): Observable<String>
}
