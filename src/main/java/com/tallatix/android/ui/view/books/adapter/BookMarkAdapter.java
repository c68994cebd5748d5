/*
 * Lists a book's bookmarks, each row showing a chapter label, the bookmarked first line and a
 * relative time. When editable, each row has a delete icon that reports its position to an
 * OnDeleteListener. setBookmarks swaps the list and the edit mode together and invalidates every
 * row.
 */
package com.tallatix.android.ui.view.books.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.model.BookMarkInfo;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 书签适配器
 * 
 */

public class BookMarkAdapter extends BaseAdapter {

	private List<BookMarkInfo> bookmarks;

	/**
	 * When true, each row shows a delete icon that reports its position to listener.
	 */
	private boolean editable;
	private OnDeleteListener listener;

	private LayoutInflater inflater;

	private DecimalFormat percentFormat = new DecimalFormat("0.00");

	public BookMarkAdapter(List<BookMarkInfo> bookmarks, boolean editable, OnDeleteListener listener) {
		this.bookmarks = bookmarks;
		this.editable = editable;
		this.listener = listener;
		inflater = LayoutInflater.from(ApplicationData.instance);
	}

	/**
	 * Keeps the caller's list object itself. notifyDataSetInvalidated makes the list view rebuild
	 * all rows in the new edit mode.
	 */
	public void setBookmarks(List<BookMarkInfo> bookmarks, boolean editable) {
		this.bookmarks = bookmarks;
		this.editable = editable;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return bookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookMarkViewHolder holder;
		if (convertView == null) {
			holder = new BookMarkViewHolder();
			convertView = inflater.inflate(R.layout.bookmark_adapter, null);
			holder.chapterView = (TextView) convertView.findViewById(R.id.bookmark_adapter_tv_chapter);
			holder.contentView = (TextView) convertView.findViewById(R.id.bookmark_adapter_tv_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.bookmark_adapter_tv_time);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.bookmark_adapter_delete);
			convertView.setTag(holder);
		} else {
			holder = (BookMarkViewHolder) convertView.getTag();
		}
		// The click listener is replaced on every bind so a recycled row reports its current
		// position. listener must be non-null whenever editable is true.
		if (editable) {
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDeleteClick(position);
				}
			});
		} else
			holder.deleteView.setVisibility(View.GONE);
		// Bookmarks without a book path show the chapter name. A name longer than 18 characters is
		// trimmed and then cut, so a 25-character name shows its first 18 characters after
		// trimming.
		if (bookmarks.get(position).getBookPath() == null) {
			// 影藏百分比
			String name = bookmarks.get(position).getChapterName();
			if (name.length() > 18) {
				name = name.trim();
				name = name.substring(0, Math.min(18, name.length()));
			}
			holder.chapterView.setText(name);
		} else {
			// Bookmarks with a book path show percentFormat applied to the constant 1, which gives
			// the text 1.00%.
			holder.chapterView.setText(percentFormat.format(1) + "%");
		}
		holder.chapterView.setTextColor(Color.parseColor("#8d8d8d"));
		String chapter = bookmarks.get(position).getFirstLine();
		holder.contentView.setText(chapter);
		holder.contentView.setTextColor(Color.parseColor("#333333"));
		// The time is expected as yyyy-MM-dd HH:mm:ss. It is parsed to epoch milliseconds and
		// turned into relative text against the current time. When it is empty or fails to parse,
		// the raw string is shown unchanged.
		String time = bookmarks.get(position).getTime();
		if (time != null && time.length() != 0) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = format.parse(time);
				long timestamp = date.getTime();
				time = CommonUtils.formatRelativeTime(timestamp, CommonUtils.getCurrentTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		holder.timeView.setText(time);
		holder.timeView.setTextColor(Color.parseColor("#8d8d8d"));
		return convertView;
	}

	private class BookMarkViewHolder {

		TextView chapterView;
		TextView contentView;
		TextView timeView;
		ImageView deleteView;
	}

	public interface OnDeleteListener {
		void onDeleteClick(int position);
	}
}
