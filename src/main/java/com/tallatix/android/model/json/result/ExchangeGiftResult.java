/*
 * Lists what one exchanged gift contains: a source name, optional amounts of several rewards and a
 * list of books, held as plain fields with accessors.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.model.BookInfo;

import java.util.List;

/**
 * 积分兑换礼包的结果；为 null 的奖励项表示礼包中没有该项
 */
public class ExchangeGiftResult {

    private String name; // 礼包来源
    /**
     * All amounts are boxed Integers so an absent reward stays null rather than 0; unboxing a null
     * one throws NullPointerException, so check each before arithmetic or display.
     */
    private Integer tadou; // 塔豆
    private Integer taquan; // 塔券
    private Integer score; // 积分
    private Integer memberDays; // 会员时长（小时）
    /**
     * Null when the gift has no books, in line with the null-means-absent rule above.
     */
    private List<BookInfo> books; // 赠送的书籍

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTadou() {
        return tadou;
    }

    public void setTadou(Integer tadou) {
        this.tadou = tadou;
    }

    public Integer getTaquan() {
        return taquan;
    }

    public void setTaquan(Integer taquan) {
        this.taquan = taquan;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getMemberDays() {
        return memberDays;
    }

    public void setMemberDays(Integer memberDays) {
        this.memberDays = memberDays;
    }

    public List<BookInfo> getBooks() {
        return books;
    }

    public void setBooks(List<BookInfo> books) {
        this.books = books;
    }
}
