/*
 * Retrofit interface whose single GET returns the online version bean as an RxJava 1 Observable.
 */
package com.dranorex.appinit

import com.dranorex.api.launch.OnlineVersionBean
import retrofit2.http.GET
import rx.Observable

interface OnlineVersionApi {
    @GET("v1/home/getOnlineVersionForApp")
    fun getOnlineVersion(): Observable<OnlineVersionBean>
}
