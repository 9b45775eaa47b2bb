/*
 * Retrofit declaration of the update check: it posts the given params form-encoded and emits the
 * parsed UpdateBean as an Observable.
 */
package cn.dalroro.university.lib.launch.update;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UpdateApi {

    @FormUrlEncoded
    @POST("v1/venus/release/android/checkUpdateV2022")
    Observable<UpdateBean> checkUpdate(@FieldMap Map<String, String> params);
}
