package com.tallatix.android.model.json.result;

import com.tallatix.android.model.json.SyncBookInfo;

import java.util.List;

/**
 * The accessors are named syncList but read and write the bookList field.
 */
public class SyncBookResult {

	private List<SyncBookInfo> bookList;

	public List<SyncBookInfo> getSyncList() {
		return bookList;
	}

	public void setSyncList(List<SyncBookInfo> syncList) {
		this.bookList = syncList;
	}
}
