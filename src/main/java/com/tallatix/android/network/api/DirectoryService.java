package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.DirectoryData;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DirectoryService {
    /**
     * The member-only chapters of a book, with the book and the server date.
     */
    @GET("/ci/directory/memberChapters")
    Observable<BaseResponse<DirectoryData>> getMemberChapters(@Query("bookId") String bookId);

    /**
     * The whole directory of a book in chapter order, with the book and the server date.
     */
    @GET("/ci/directory/list")
    Observable<BaseResponse<DirectoryData>> getDirectory(@Query("bookId") String bookId);
}
