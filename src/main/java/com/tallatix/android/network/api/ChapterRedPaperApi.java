/*
 * Fetches red-packet background imagery and a book's chapter red-packet list. The image call
 * parses straight into a class from the ormlite table package.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.common.database.ormlite.table.RedPaperBitmapModel;
import com.tallatix.android.model.json.ChapterRedPaperInfo;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ChapterRedPaperApi {
    @GET("/ci/red/packet/backpic")
    Observable<BaseResponse<RedPaperBitmapModel>> getRedPaperBitmap();

    @GET("/ci/chapter/red/bag/list")
    Observable<BaseResponse<ChapterRedPaperInfo>> getChapterRedPaperList(@Query("bookId") String bookId);
}
