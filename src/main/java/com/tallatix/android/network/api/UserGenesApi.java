/*
 * Sends reading genes for a read type. The String is sent under the query name readGnens, and the
 * result is untyped.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserGenesApi {
    @GET("/ci/userGenes")
    Observable<BaseResponse<Object>> getUserGenes(@Query("readType") int readType, @Query("readGnens") String readGenes);
}
