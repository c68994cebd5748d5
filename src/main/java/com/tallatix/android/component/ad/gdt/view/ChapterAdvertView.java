/*
 * Places an advert at the end of a chapter in the reader, on top of AbstractReadAdvertView.
 * showChapterAdvert records the book, chapter name and number. It then either replays adverts the
 * loader already delivered or asks for cached ones. showAdverts applies the book's theme and
 * writes the chapter into the title view before the parent shows the advert. The adapter builds a
 * ChapterAdState from the number stored on that title, and createAdState turns the user's
 * chapter-advert settings into the starting request state.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.gdt.AdDataAdapter;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.provider.advert.Advert;
import com.tallatix.android.provider.advert.AdvertType;

import java.util.List;

/**
 * 章末广告
 */
public class ChapterAdvertView extends AbstractReadAdvertView {

    /**
     * Stored by showChapterAdvert and applied later in showAdverts, because adverts can arrive
     * after the call returns.
     */
    private int bookId;
    private String chapterName;
    /**
     * Last chapter accepted; isSameChapter compares against it to drop repeat calls.
     */
    private int chapterNum;

    public ChapterAdvertView(Context context) {
        super(context);
    }

    public ChapterAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChapterAdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Value handed out through the adapter; the two-argument constructor leaves forced false.
     */
    public static class ChapterAdState {
        public boolean showAd;
        public int chapterNum;
        public boolean forced;

        public ChapterAdState(boolean showAd, int chapterNum) {
            this(showAd, chapterNum, false);
        }

        public ChapterAdState(boolean showAd, int chapterNum, boolean forced) {
            this.showAd = showAd;
            this.chapterNum = chapterNum;
            this.forced = forced;
        }
    }

    @Override
    public void initAdLayout() {
        adapter = new AdDataAdapter("ChapterAdvert") {
            @Override
            public Object getValue() {
                return buildAdState();
            }

            public ChapterAdState buildAdState() {
                int chapterNum = 0;
                try {
                    // The tag is set in showAdverts. Until then it is null, and unboxing throws,
                    // so chapterNum stays 0.
                    chapterNum = (int) titleView.getTag();
                } catch (Exception e) {

                }
                // showAd mirrors the inherited refreshing flag.
                return new ChapterAdState(refreshing, chapterNum);
            }
        };
    }

    @Override
    protected void showAdverts(List<Advert> adverts) {
        applyTheme(bookId);
        titleView.setText(chapterName);
        // Stored on the title so buildAdState can read the number back.
        titleView.setTag(chapterNum);
        super.showAdverts(adverts);
    }

    public void showChapterAdvert(int bookId, String chapterName, int chapterNum, boolean visible) {
        // Ignored while refreshing or when the same chapter is asked for again, for example
        // chapter 12 twice in a row.
        if (isSameChapter(chapterNum)) return;
        // Throttled by the refresh interval, and lastShowTime is stamped before loading. A call
        // inside the window returns at once and leaves bookId, chapterName and chapterNum at the
        // last accepted chapter.
        if (isIntervalElapsed()) {
            lastShowTime = CommonUtils.getCurrentTime();
            Logger.info("Chapter advert view show, the chapter name is " + chapterName + ", chapterNum: " + chapterNum);
            this.bookId = bookId;
            this.chapterName = chapterName;
            this.chapterNum = chapterNum;
            this.visible = visible;
            // Before the loader's first result, the cached advert is loaded instead. After it, the
            // stored list is replayed through onAdvertsLoaded, which still checks canShowAdvert.
            if (getLoadedAdverts() == null) {
                loadCachedAdvert();
            } else {
                onAdvertsLoaded(getLoadedAdverts());
            }
        }
    }

    /**
     * 是同一章节
     */
    public boolean isSameChapter(int chapterNum) {
        return refreshing || chapterNum == this.chapterNum;
    }


    @Override
    public int getAdType() {
        return AdvertType.toId(AdvertType.CHAPTER);
    }

    @Override
    public View createAdView() {
        return LayoutInflater.from(mContext).inflate(R.layout.view_book_info_advert, null, false);
    }

    @Override
    protected RequestState createAdState() {
        RequestState adState = new RequestState();
        try {
            UserManager userManager = ApplicationData.instance.getDataManager();
            // Closed maps to loaded, open to requested, and anything else to failed.
            if (userManager.isChapterAdvertClosed()) adState.setLoaded();
            else if (userManager.isChapterAdvertOpen()) adState.setRequested();
            else adState.setFailed();
        } catch (Exception e) {
            Logger.error(getAdName() + " advert check advert type error, the msg: " + e.getMessage());
            // If the settings cannot be read, the state becomes loaded, the same as a closed
            // chapter advert.
            adState.setLoaded();
        }
        return adState;
    }

    @Override
    public String getPlacementId() {
        return "GDT_CHAPTER_POS_ID";
    }

    @Override
    public String getAdName() {
        return "Chapter";
    }

    @Override
    public String getSecondaryPlacementId() {
        return "";
    }
}
