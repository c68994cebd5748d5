/*
 * Uploads a profile photo as a multipart POST and returns the stored image URL inside the shared
 * response wrapper.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.UserImgUrl;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;

public interface AvatarUploadApi {
    @Multipart
    @POST("/ci/userinfo/savePhoto")
    @Streaming
    Observable<BaseResponse<UserImgUrl>> uploadPhoto(@Part MultipartBody.Part part);
}
