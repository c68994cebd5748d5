/*
 * Shared record of one book used by the shelf, the reader and history, holding catalog data,
 * reading position, shelf slot and download state. Identity depends on which key is present:
 * equals compares ids when either side has one and compares file paths only when neither does.
 * hashCode uses the same key order, so books that compare equal get the same hash. A book with a
 * non-empty file path counts as locally imported and reports the native shelf type. The copy
 * constructor copies every field and gives the copy its own ChapterInfo.
 */
package com.tallatix.android.model;

import android.text.TextUtils;

/**
 * 书籍信息：书架、阅读器、历史记录共用。两本书以书籍 id 判断是否相同；本地导入的书没有 id 时以文件路径判断
 */
public class BookInfo extends BookShelfItemInfo {

    private static final long serialVersionUID = 1L;

    private String bookId; // 书籍id
    private String bookName; // 书名
    private String bookAuthor; // 作者
    private String bookCoverPicUrl; // 封面图片地址
    private String bookCoverPageUrl; // 书籍详情页地址
    private String classify; // 分类名
    private int bookTotalSize; // 全书字数
    private int chapterTotalSize; // 章节总数
    private boolean isSerial; // 是否连载
    private int canRead; // 1 可阅读
    private int bookType; // 书籍类型
    private int bookFreeType; // 1 限时免费
    private boolean isFree; // 是否免费书
    private String updataChaperTime; // 最近章节更新时间
    private long currentTime; // 服务器当前时间

    /**
     * Starts as an empty ChapterInfo, not null, but setChapterInfo or copying a book whose chapter
     * is null can still leave it null.
     */
    private ChapterInfo chapterInfo = new ChapterInfo(); // 阅读到的章节
    private String lineText; // 阅读位置的首行文字
    private String timeStamp; // 最近阅读时间 yyyy-MM-dd HH:mm:ss
    private int position; // 书架上的位置

    /**
     * Any non-empty value here marks the book as local; see isNativeBook and getType.
     */
    private String bookPath; // 本地导入书籍的文件路径

    private String bookDownloadUrl; // 整本下载地址
    private long bookDownloadSize; // 整本下载大小
    private int bookDownloadPercent; // 整本下载进度
    private boolean downloadFinishFlag; // 整本是否下载完成
    private boolean serialDownloadFlag; // 是否为整本下载的书籍

    public BookInfo() {
    }

    /**
     * 复制一份书籍信息，章节信息也一并复制
     */
    public BookInfo(BookInfo other) {
        // A null source leaves every field at its default, and chapterInfo keeps the fresh empty
        // ChapterInfo from its initializer.
        if (other == null) {
            return;
        }
        bookId = other.bookId;
        bookName = other.bookName;
        bookAuthor = other.bookAuthor;
        bookCoverPicUrl = other.bookCoverPicUrl;
        bookCoverPageUrl = other.bookCoverPageUrl;
        classify = other.classify;
        bookTotalSize = other.bookTotalSize;
        chapterTotalSize = other.chapterTotalSize;
        isSerial = other.isSerial;
        canRead = other.canRead;
        bookType = other.bookType;
        bookFreeType = other.bookFreeType;
        isFree = other.isFree;
        updataChaperTime = other.updataChaperTime;
        currentTime = other.currentTime;
        // Built through ChapterInfo's copy constructor, so the copy holds its own ChapterInfo
        // object instead of sharing the source's; a null chapter stays null.
        chapterInfo = other.chapterInfo != null ? new ChapterInfo(other.chapterInfo) : null;
        lineText = other.lineText;
        timeStamp = other.timeStamp;
        position = other.position;
        bookPath = other.bookPath;
        bookDownloadUrl = other.bookDownloadUrl;
        bookDownloadSize = other.bookDownloadSize;
        bookDownloadPercent = other.bookDownloadPercent;
        downloadFinishFlag = other.downloadFinishFlag;
        serialDownloadFlag = other.serialDownloadFlag;
    }

    @Override
    public int getType() {
        // Setting a path switches the layout from TYPE_BOOK (1) to TYPE_NATIVE_BOOK (5) even when
        // an id is also present.
        return isNativeBook() ? TYPE_NATIVE_BOOK : TYPE_BOOK;
    }

    /**
     * 本地导入的 txt/epub 书籍
     */
    public boolean isNativeBook() {
        // Null and the empty string both count as no path.
        return !TextUtils.isEmpty(bookPath);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookCoverPicUrl() {
        return bookCoverPicUrl;
    }

    public void setBookCoverPicUrl(String bookCoverPicUrl) {
        this.bookCoverPicUrl = bookCoverPicUrl;
    }

    public String getBookCoverPageUrl() {
        return bookCoverPageUrl;
    }

    public void setBookCoverPageUrl(String bookCoverPageUrl) {
        this.bookCoverPageUrl = bookCoverPageUrl;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public int getBookTotalSize() {
        return bookTotalSize;
    }

    public void setBookTotalSize(int bookTotalSize) {
        this.bookTotalSize = bookTotalSize;
    }

    public int getChapterTotalSize() {
        return chapterTotalSize;
    }

    public void setChapterTotalSize(int chapterTotalSize) {
        this.chapterTotalSize = chapterTotalSize;
    }

    public boolean isSerial() {
        return isSerial;
    }

    public void setSerial(boolean serial) {
        isSerial = serial;
    }

    public int getCanRead() {
        return canRead;
    }

    public void setCanRead(int canRead) {
        this.canRead = canRead;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getBookFreeType() {
        return bookFreeType;
    }

    public void setBookFreeType(int bookFreeType) {
        this.bookFreeType = bookFreeType;
    }

    public boolean isBookFreeType() {
        // Only the value 1 counts as limited-time free; 0 or any other value returns false.
        return bookFreeType == 1;
    }

    public boolean isFreeBook() {
        return isFree;
    }

    public void setFreeBook(boolean free) {
        isFree = free;
    }

    public String getUpdataChaperTime() {
        return updataChaperTime;
    }

    public void setUpdataChaperTime(String updataChaperTime) {
        this.updataChaperTime = updataChaperTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(ChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    public String getLineText() {
        return lineText;
    }

    public void setLineText(String lineText) {
        this.lineText = lineText;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookDownloadUrl() {
        return bookDownloadUrl;
    }

    public void setBookDownloadUrl(String bookDownloadUrl) {
        this.bookDownloadUrl = bookDownloadUrl;
    }

    public long getBookDownloadSize() {
        return bookDownloadSize;
    }

    public void setBookDownloadSize(long bookDownloadSize) {
        this.bookDownloadSize = bookDownloadSize;
    }

    public int getBookDownloadPercent() {
        return bookDownloadPercent;
    }

    public void setBookDownloadPercent(int bookDownloadPercent) {
        this.bookDownloadPercent = bookDownloadPercent;
    }

    public boolean getDownloadFinishFlag() {
        return downloadFinishFlag;
    }

    public void setDownloadFinishFlag(boolean downloadFinishFlag) {
        this.downloadFinishFlag = downloadFinishFlag;
    }

    public boolean getSerialDownloadFlag() {
        return serialDownloadFlag;
    }

    public void setSerialDownloadFlag(boolean serialDownloadFlag) {
        this.serialDownloadFlag = serialDownloadFlag;
    }

    /**
     * 任一方有书籍 id 时按 id 比较；都没有 id（本地导入）时按文件路径比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BookInfo)) {
            return false;
        }
        BookInfo other = (BookInfo) o;
        // If either side has a non-empty id, the ids decide alone. A book with id "a" never equals
        // one without an id, even when their paths match. Two books that both have id "a" are
        // equal whatever their paths.
        if (!TextUtils.isEmpty(bookId) || !TextUtils.isEmpty(other.bookId)) {
            return TextUtils.equals(bookId, other.bookId);
        }
        // Neither side has an id here, so local books match by path. Two books with null paths are
        // equal because TextUtils.equals treats two nulls as equal, but a null path and an empty
        // path are not equal.
        return TextUtils.equals(bookPath, other.bookPath);
    }

    @Override
    public int hashCode() {
        // Hashes the id when present, otherwise the path, otherwise 0, in the same key order that
        // equals uses.
        if (!TextUtils.isEmpty(bookId)) {
            return bookId.hashCode();
        }
        return bookPath != null ? bookPath.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only id, name, chapter count and shelf position; all other fields are left out.
        return "BookInfo{bookId='" + bookId + "', bookName='" + bookName + "', chapterTotalSize="
                + chapterTotalSize + ", position=" + position + "}";
    }
}
