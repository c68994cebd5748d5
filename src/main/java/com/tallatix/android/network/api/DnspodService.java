package com.tallatix.android.network.api;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface DnspodService {
    /**
     * The resolver address comes whole from url. The answer is plain text (the encrypted ip
     * list), so the raw body is returned.
     */
    @GET
    Observable<ResponseBody> resolve(@Url String url, @Query("dn") String host, @Query("id") String id);
}
