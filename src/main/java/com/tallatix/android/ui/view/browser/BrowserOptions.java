/*
 * A set of browser display and navigation flags, built from one options integer and readable or
 * settable one by one.
 */
package com.tallatix.android.ui.view.browser;

public class BrowserOptions {
    /**
     * This default of true holds only for the no-argument constructor; fromOptions always sets
     * every field from the options bits.
     */
    private boolean hasMenu = true;
    private boolean toolbarHidden = false;
    private boolean homeShown;
    private boolean searchShown;
    private boolean refreshDisabled;
    private boolean fullscreen;
    private boolean externalOpenBlocked;
    private boolean progressShown;
    private boolean routeDirectly;

    private BrowserOptions() {
    }

    /**
     * Each field takes one option bit through CloseableView.hasFlag, from 0x4 for the hidden
     * toolbar up to 0x400 for direct routing.
     */
    private BrowserOptions(int options) {
        this.hasMenu = CloseableView.hasFlag(options, 0x8);
        this.toolbarHidden = CloseableView.hasFlag(options, 0x4);
        this.homeShown = CloseableView.hasFlag(options, 0x10);
        this.searchShown = CloseableView.hasFlag(options, 0x20);
        this.refreshDisabled = CloseableView.hasFlag(options, 0x40);
        this.fullscreen = CloseableView.hasFlag(options, 0x80);
        this.externalOpenBlocked = CloseableView.hasFlag(options, 0x100);
        this.progressShown = CloseableView.hasFlag(options, 0x200);
        this.routeDirectly = CloseableView.hasFlag(options, 0x400);
    }

    /**
     * The only public way to create an instance.
     */
    public static BrowserOptions fromOptions(int options) {
        return new BrowserOptions(options);
    }

    public boolean hasMenu() {
        return hasMenu;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    public boolean isToolbarHidden() {
        return toolbarHidden;
    }

    public void setToolbarHidden(boolean toolbarHidden) {
        this.toolbarHidden = toolbarHidden;
    }

    public boolean isHomeShown() {
        return homeShown;
    }

    public void setHomeShown(boolean homeShown) {
        this.homeShown = homeShown;
    }

    public boolean isSearchShown() {
        return searchShown;
    }

    public void setSearchShown(boolean searchShown) {
        this.searchShown = searchShown;
    }

    public boolean isRefreshDisabled() {
        return refreshDisabled;
    }

    public void setRefreshDisabled(boolean refreshDisabled) {
        this.refreshDisabled = refreshDisabled;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isExternalOpenBlocked() {
        return externalOpenBlocked;
    }

    public void setExternalOpenBlocked(boolean externalOpenBlocked) {
        this.externalOpenBlocked = externalOpenBlocked;
    }

    public boolean isProgressShown() {
        return progressShown;
    }

    public void setProgressShown(boolean progressShown) {
        this.progressShown = progressShown;
    }

    public boolean isRouteDirectly() {
        return routeDirectly;
    }

    public void setRouteDirectly(boolean routeDirectly) {
        this.routeDirectly = routeDirectly;
    }
}
