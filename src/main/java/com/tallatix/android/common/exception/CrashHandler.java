/*
 * Process-wide handler for uncaught exceptions, installed as the default handler when it is
 * constructed. A crash on the thread named by threadName goes to the listener, if one is set. Any
 * other crash first saves the current book, if one is set, to the front of the stored book list.
 * It then writes the trace to a file, reports it and exits the app, but only when a previous
 * default handler existed.
 */
package com.tallatix.android.common.exception;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.model.BookInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Application级别未捕获的异常处理类
 */
public class CrashHandler implements
		Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	private ExceptionListener listener;
	
	private BookInfo currentBook = null;

	private final String threadName = "umengsocial";

	/**
	 * The previous default is read before this handler replaces it; whether it was non-null later
	 * decides if the crash is logged, reported and the process ended.
	 */
	public CrashHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		// Only this exact thread name goes to the listener; with no listener set, that thread
		// takes the normal crash path.
		if (listener != null && threadName.equals(thread.getName())) {
			listener.onException(ex);
		} else {
			System.out.println("出异常了啊：：：：：");
			if (currentBook != null) {
				BookDao bookDao = new BookDao();
				List<BookInfo> books = bookDao.getBooks();
				if (books != null && books.size() > 0) {
					// Moves the current book to index 0 and renumbers positions; e.g. [A, B, C]
					// with current C becomes [C, A, B] with positions 0, 1, 2. contains and remove
					// match by BookInfo.equals.
					if (books.contains(currentBook)) {
						books.remove(currentBook);
						books.add(0,currentBook);
					}else {
						books.add(0,currentBook);
					}
					for(int i=0;i<books.size();i++){
						books.get(i).setPosition(i);
					}
				} else {
					books = new ArrayList<BookInfo>();
					books.add(currentBook);
				}
				bookDao.saveBooks(books,true);
			}
			// exitAppDelayed with a delay of 0 ends the process at once, so the file write and the
			// error report must come before it.
			if (defaultHandler != null) {
				StringWriter stringWriter = new StringWriter();
				ex.printStackTrace(new PrintWriter(stringWriter));
				FileLogger.writeToSdCard("exception.txt", stringWriter.toString());
				MobclickAgent.reportError(ApplicationData.instance, ex);
				ActivityStack.getInstance().exitAppDelayed(ApplicationData.instance, 0);
			} 
		}
	}

	public void setCurrentBook(BookInfo bookInfo) {
		currentBook = bookInfo;
	}

	public void setListener(ExceptionListener listener) {
		this.listener = listener;
	}

}
