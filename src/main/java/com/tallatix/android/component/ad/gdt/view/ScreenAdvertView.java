/*
 * Screen advert view in the reader, built on AbstractReadAdvertView with its own advert type,
 * layout, placement ids and name. Tapping the chapter title calls the parent's updateAdData with
 * false. Its adapter always reports a forced ScreenAdState whose showAd follows the inherited
 * refreshing flag. createAdState turns the user's screen-advert settings into the starting request
 * state.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.component.ad.gdt.AdDataAdapter;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.provider.advert.AdvertType;

public class ScreenAdvertView extends AbstractReadAdvertView {

    public ScreenAdvertView(Context context) {
        super(context);
    }

    public ScreenAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenAdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // The parent's setup runs before the title is looked up in mRoot.
        super.initView();
        mRoot.findViewById(R.id.chapter_title).setOnClickListener(v -> onTitleClick((View) v));
    }

    private void onTitleClick(View view) {
        // Every title tap passes false to the parent's updateAdData.
        updateAdData(false);
    }

    @Override
    public void initAdLayout() {
        adapter = new AdDataAdapter("ScreenAdvert") {
            @Override
            public Object getValue() {
                return buildAdState();
            }

            public ScreenAdState buildAdState() {
                // forced is always true here, unlike ChapterAdState, whose two-argument
                // constructor leaves it false.
                return new ScreenAdState(refreshing, true);
            }
        };
    }

    public static class ScreenAdState {
        public boolean showAd;
        public boolean forced;

        public ScreenAdState(boolean showAd, boolean forced) {
            this.showAd = showAd;
            this.forced = forced;
        }
    }


    @Override
    public int getAdType() {
        return AdvertType.toId(AdvertType.SCREEN);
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
            // Same mapping as ChapterAdvertView, using the screen settings: closed is loaded, open
            // is requested, anything else is failed.
            if (userManager.isScreenAdvertClosed()) adState.setLoaded();
            else if (userManager.isScreenAdvertOpen()) adState.setRequested();
            else adState.setFailed();
        } catch (Exception e) {
            Logger.error(getAdName() + " advert check advert type error, the msg: " + e.getMessage());
            // If the settings cannot be read, the state becomes loaded, as for a closed screen
            // advert.
            adState.setLoaded();
        }
        return adState;
    }

    @Override
    public String getPlacementId() {
        return "GDT_SCREEN_POS_ID";
    }

    @Override
    public String getAdName() {
        return "Screen";
    }

    @Override
    public String getSecondaryPlacementId() {
        // Unlike ChapterAdvertView, screen adverts name a secondary placement.
        return "SCREEN_SECONDARY_POS_ID";
    }
}
