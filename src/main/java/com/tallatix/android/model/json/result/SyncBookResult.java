/*
 * Wraps a list of SyncBookInfo entries; the list stays null until setBookList is called.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.model.json.SyncBookInfo;

import java.util.List;

public class SyncBookResult {

	private List<SyncBookInfo> bookList;

	public List<SyncBookInfo> getBookList() {
		return bookList;
	}

	public void setBookList(List<SyncBookInfo> bookList) {
		this.bookList = bookList;
	}
}
