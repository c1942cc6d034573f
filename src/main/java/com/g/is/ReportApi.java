/*
 * Declares two calls that each post a raw request body to a relative path set in the annotation
 * and return the undecoded response body.
 */
package com.g.is;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.uc38.u435;

public interface ReportApi {

    @u435(స = "/ali_t")
    Call<ResponseBody> postTrace(@Body RequestBody requestBody);

    @u435(స = "/ali_t_report")
    Call<ResponseBody> postReport(@Body RequestBody requestBody);

}
