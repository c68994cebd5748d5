/*
 * Retrofit endpoint that fetches the available font list with a plain GET, wrapped in
 * BaseResponse.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.SettingFontListBean;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface FontService {
    @GET("/ci/font/list")
    Observable<BaseResponse<SettingFontListBean>> getFontList();
}
