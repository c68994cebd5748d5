/*
 * Shows a book's vote entrance and submits a vote. submitVoting sends every value on a GET as a
 * String query, including num and isEndPage.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.VotesInfo;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserVoteApi {
    @GET("/ci/userVote/entrance")
    Observable<BaseResponse<VotesInfo>> getVoteEntrance(@Query("bookId") String bookId);

    @GET("/ci/userVote//doing")
    Observable<BaseResponse<Object>> submitVoting(@Query("bookId") String bookId, @Query("bookName") String bookName, @Query("num") String num, @Query("chapterId") String chapterId, @Query("isEndPage") String isEndPage);
}
