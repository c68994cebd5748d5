/*
 * Holds vote figures for a book and the reader's account flags, turning some numbers into display
 * text and the 0/1 flags into booleans. Totals pass through NumberFormatUtils.formatCount, and the
 * rank becomes a sentence or an empty string. isNewUser, isBindIng and isMember each report true
 * only for the value 1.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.common.util.NumberFormatUtils;

public class VotesInfo {

    private int userVoteNum;
    private int bookTotalNum;
    private int bookMonthNum;
    private int bookRankNum;
    private int isNewUser;
    private int isBinding;//0 未绑定手机
    private int isMember;

    public int getUserVoteNum() {
        return userVoteNum;
    }

    public void setUserVoteNum(int userVoteNum) {
        this.userVoteNum = userVoteNum;
    }

    public String getBookTotalNum() {
        // Returns formatted text, not the int; for the monthly figure, getBookMonthNum keeps an
        // int getter and getBookMonthStringNum gives the formatted form.
        return NumberFormatUtils.formatCount(bookTotalNum);
    }

    public void setBookTotalNum(int bookTotalNum) {
        this.bookTotalNum = bookTotalNum;
    }

    public int getBookMonthNum() {
        return bookMonthNum;
    }

    public String getBookMonthStringNum() {
        return NumberFormatUtils.formatCount(bookMonthNum);
    }

    public void setBookMonthNum(int bookMonthNum) {
        this.bookMonthNum = bookMonthNum;
    }

    public String getBookRankNum() {
        // A rank of 0 yields an empty string; otherwise 4 gives "当前分类排名4名".
        return bookRankNum == 0 ? "" : "当前分类排名" + bookRankNum + "名";
    }

    public void setBookRankNum(int bookRankNum) {
        this.bookRankNum = bookRankNum;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public boolean isNewUser() {
        return isNewUser == 1;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public int getIsBinding() {
        return isBinding;
    }

    public boolean isBindIng() {
        return isBinding == 1;
    }


    public void setIsBinding(int isBinding) {
        this.isBinding = isBinding;
    }

    public boolean isMember() {
        return isMember == 1;
    }


    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    @Override
    public String toString() {
        // Prints the raw int fields rather than the formatted getters, so bookTotalNum appears as
        // its plain number.
        return "VotesInfo{" +
                "userVoteNum=" + userVoteNum +
                ", bookTotalNum=" + bookTotalNum +
                ", bookMonthNum=" + bookMonthNum +
                ", bookRankNum=" + bookRankNum +
                ", isNewUser=" + isNewUser +
                ", isBinding=" + isBinding +
                '}';
    }
}
