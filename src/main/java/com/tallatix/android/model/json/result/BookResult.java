/*
 * Holds one page of book search results plus a second list of popular books to show when the
 * search matched nothing. rowCount decides which list is live: isHaseMatch, getCount and getItem
 * all read bookList when rowCount is above zero and hotSearchBookList otherwise, so callers can
 * index a single sequence without checking which list it is. addAll appends a further page and
 * takes over its paging cursor. reset replaces every counter and both lists' contents from another
 * result, while clear empties both lists and leaves the counters alone.
 */
package com.tallatix.android.model.json.result;

import android.text.TextUtils;

import com.tallatix.android.common.util.CommonUtils;

import java.util.ArrayList;

public class BookResult {

	/**
	 * hasNextPage and nextPageNum are overwritten from the incoming result by both addAll and
	 * reset, so they always describe the most recently loaded page.
	 */
	boolean hasNextPage;

	int nextPageNum;

	String resultHref;

	/**
	 * A value above zero means the search matched; at zero or below, the hot-search list is the
	 * one read by getCount and getItem.
	 */
	int rowCount;

	int type;

	/**
	 * Both lists start empty rather than null, so clear, reset and getCount work on a freshly
	 * created instance.
	 */
	ArrayList<SearchBookInfo> bookList = new ArrayList<SearchBookInfo>();

	ArrayList<SearchBookInfo> hotSearchBookList = new ArrayList<SearchBookInfo>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getNextPageNum() {
		return nextPageNum;
	}

	public void setNextPageNum(int nextPageNum) {
		this.nextPageNum = nextPageNum;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public ArrayList<SearchBookInfo> getBookList() {
		return bookList;
	}

	public void setBookList(ArrayList<SearchBookInfo> bookList) {
		this.bookList = bookList;
	}

	public ArrayList<SearchBookInfo> getHotSearchBookList() {
		return hotSearchBookList;
	}

	public void setHotSearchBookList(ArrayList<SearchBookInfo> hotSearchBookList) {
		this.hotSearchBookList = hotSearchBookList;
	}

	public String getResultHref() {
		return resultHref;
	}

	public void setResultHref(String resultHref) {
		this.resultHref = resultHref;
	}

	/**
	 * For example, rowCount 0 with ten hot books gives false, and getCount then returns 10.
	 */
	public boolean isHaseMatch() {
		return rowCount > 0;
	}

	public int getCount() {
		ArrayList<SearchBookInfo> bookInfos = isHaseMatch() ? bookList : hotSearchBookList;
		return bookInfos.size();
	}

	/**
	 * position indexes whichever list isHaseMatch selects, so it must be below getCount();
	 * otherwise ArrayList.get throws IndexOutOfBoundsException.
	 */
	public SearchBookInfo getItem(int position) {

		return isHaseMatch() ? bookList.get(position) : hotSearchBookList.get(position);
	}

	/**
	 * Empties both lists in place; type, rowCount, resultHref and the paging fields keep their
	 * values.
	 */
	public void clear() {
		if (!CommonUtils.isEmpty(bookList)) {
			bookList.clear();
		}

		if (!CommonUtils.isEmpty(hotSearchBookList)) {
			hotSearchBookList.clear();
		}
	}

	/**
	 * Appends another page's books and advances the paging cursor to that page's values; rowCount,
	 * type and the hot-search list are not touched, so the choice between the two lists stays as
	 * the first page set it.
	 */
	public void addAll(BookResult bookResult) {

		this.nextPageNum = bookResult.nextPageNum;
		this.hasNextPage = bookResult.hasNextPage;
		if (bookList != null) {
			bookList.addAll(bookResult.getBookList());
		}

	}

	/**
	 * Copies the other result's counters and the contents of both lists into this instance's own
	 * list objects, so a list reference obtained earlier from getBookList shows the new items;
	 * resultHref is not copied.
	 */
	public void reset(BookResult bookResult) {
		this.type = bookResult.type;
		this.rowCount = bookResult.rowCount;
		this.nextPageNum = bookResult.nextPageNum;
		this.hasNextPage = bookResult.hasNextPage;
		bookList.clear();
		bookList.addAll(bookResult.bookList);
		hotSearchBookList.clear();
		hotSearchBookList.addAll(bookResult.hotSearchBookList);
	}

	public static class SearchBookInfo {
		String bookId;

		String categoryName;

		String name;

		String picUrl;

		String bookDetailUrl;

		String author;

		String description;

		int resultCount;

		int viewType;

		int status;

		boolean isFirstNormalItem;

		String pop;

		String categoryNextName;

		String countOfChars;

		public String getBookDetailUrl() {
			return bookDetailUrl;
		}

		public void setBookDetailUrl(String bookDetailUrl) {
			this.bookDetailUrl = bookDetailUrl;
		}

		public String getPop() {
			return pop;
		}

		public void setPop(String pop) {
			this.pop = pop;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public String getCategoryNextName() {
			return categoryNextName;
		}

		public void setCategoryNextName(String categoryNextName) {
			this.categoryNextName = categoryNextName;
		}

		public String getCountOfChars() {
			return countOfChars;
		}

		public void setCountOfChars(String countOfChars) {
			this.countOfChars = countOfChars;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getAuthor() {
			// The stored author is prefixed with a fixed label, so a null author comes back as the
			// label followed by "null".
			return "作者：" + author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getBookId() {
			return bookId;
		}

		public void setBookId(String bookId) {
			this.bookId = bookId;
		}

		public String getDescription() {
			// Null or empty descriptions are returned unchanged; otherwise every run of whitespace
			// is removed, e.g. " a b\n c " becomes "abc".
			return TextUtils.isEmpty(description) ? description : description.trim().replaceAll("\\s+", "");
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getViewType() {
			return viewType;
		}

		public void setViewType(int viewType) {
			this.viewType = viewType;
		}

		public int getResultCount() {
			return resultCount;
		}

		public void setResultCount(int resultCount) {
			this.resultCount = resultCount;
		}

		public boolean isFirstNormalItem() {
			return isFirstNormalItem;
		}

		public void setIsFirstNormalItem(boolean isFirstNormalItem) {
			this.isFirstNormalItem = isFirstNormalItem;
		}

	}

}
