/*
 * An activity that puts a sliding menu around its content by handing lifecycle callbacks, content
 * views, menu commands and key-up events to a SlidingMenuDelegate. The delegate is created in
 * onCreate, so every other member here needs onCreate to have run first. The main content goes to
 * both the activity and the delegate, while the behind view goes only to the delegate. View
 * lookups try the activity's own hierarchy first and then ask the delegate.
 */
package com.tallatix.android.ui.widget.slidingLayer.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.slidingLayer.SlidingMenu;

/**
 * 侧滑抽屉布局
 */
public class SlidingFragmentActivity extends BaseActivity {

    /**
     * Null until onCreate assigns it; each forwarding method below dereferences it directly.
     */
    private SlidingMenuDelegate mDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate = new SlidingMenuDelegate(this);
        mDelegate.onCreate(savedInstanceState);
        // Read only after the delegate's onCreate, so the inherited iDayNight field gets the value
        // the delegate holds once it is set up.
        iDayNight = mDelegate.getDayNight();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        // A null from the activity's own hierarchy falls through to the delegate, so ids inside
        // views held by the delegate, such as the behind view, can still be found here.
        return (v != null) ? v : (T) mDelegate.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int id) {
        // Inflating with a null root drops the layout root's own params; the View overload then
        // applies MATCH_PARENT in both directions.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // The activity receives the view first and the delegate second, both with the same params.
        super.setContentView(v, params);
        mDelegate.setContentView(v, params);
    }

    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        // Unlike the main content, the behind view is handed only to the delegate and never set on
        // the activity.
        mDelegate.setBehindContentView(v, params);
    }

    public SlidingMenu getSlidingMenu() {
        return mDelegate.getSlidingMenu();
    }

    public void showContent() {
        mDelegate.showContent();
    }

    public void showMenu() {
        mDelegate.showMenu();
    }

    public void showSecondaryMenu() {
        mDelegate.showSecondaryMenu();
    }

    public void toggle() {
        mDelegate.toggle();
    }

    public void setSlidingEnabled(boolean b) {
        mDelegate.setSlidingEnabled(b);
    }
    
    public void setSwipeEnabled(boolean b) {
        mDelegate.setSwipeEnabled(b);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate sees the key first; when it returns true, the activity's default key-up
        // handling is skipped.
        boolean b = mDelegate.onKeyUp(keyCode, event);
        if (b) return b;
        return super.onKeyUp(keyCode, event);
    }
}
