/*
 * Tracks which advert channels hold a loaded advert, which channel mode is active, which channel
 * is selected for rotation, and whether a gdt or feed request is in flight. Callers add a channel
 * once its advert loads, ask hasAdvert or a per-channel has method before showing, and call
 * clearCurrentAdverts to drop the adverts of the active mode. The mode flags, the selected channel
 * and the request flags are independent fields, and clear resets only the map and the request
 * flags.
 */
package com.tallatix.android.component.ad.gdt;

import java.util.HashMap;
import java.util.Map;

public class AdvertChannelManager {
    // gdt广告
    protected static final String GDT_ADVERT = "gdt-advert";
    // csj广告
    protected static final String CSJ_ADVERT = "csj-advert";
    // bd广告
    protected static final String BD_ADVERT = "bd-advert";
    // own广告
    protected static final String OWN_ADVERT = "own-advert";

    /**
     * The modes are mutually exclusive: each setXxxMode sets its own flag and clears the other
     * four. Only applyDefaultMode turns on two flags, gdt and csj, which alternate.
     */
    private boolean gdtMode = false;
    private boolean csjMode = false;
    private boolean bdMode = false;
    private boolean ownMode = false;
    private boolean fallbackMode = false;

    // 正在请求中的渠道
    private boolean gdtRequesting = false;
    private boolean feedRequesting = false;

    /**
     * A key's presence means that channel has an advert ready; the Boolean value is never read
     * here, since every check uses containsKey.
     */
    protected Map<String, Boolean> channelMap = new HashMap<>();

    /**
     * Null until a select call; it then holds one of the channel keys, and toggleSelected treats
     * null like any value other than gdt.
     */
    private String selectedChannel;

    /**
     * In the default mode, with gdtMode and csjMode on and bdMode off, the first test fails and
     * the gdt branch decides: csj loaded but gdt not gives false. Own and fallback modes reach the
     * final false.
     */
    public boolean hasAdvert() {
        if (isCsjMode() && isGdtMode() && isBdMode()) {
            return channelMap.containsKey(GDT_ADVERT) && channelMap.containsKey(CSJ_ADVERT) && channelMap.containsKey(BD_ADVERT);
        }
        if (isGdtMode()) {
            return hasGdtAdvert();
        }

        if (isCsjMode()) {
            return hasCsjAdvert();
        }

        if (isBdMode()) {
            return hasBdAdvert();
        }

        return false;
    }

    public boolean hasGdtAdvert() {
        return channelMap.containsKey(GDT_ADVERT);
    }

    public boolean hasCsjAdvert() {
        return channelMap.containsKey(CSJ_ADVERT);
    }

    public boolean hasBdAdvert() {
        return channelMap.containsKey(BD_ADVERT);
    }

    public boolean hasOwnAdvert() {
        return channelMap.containsKey(OWN_ADVERT);
    }

    /**
     * Removes the entry of each mode flag that is on, so in the default mode both gdt and csj go.
     * Fallback mode removes nothing, and entries of channels whose mode is off stay.
     */
    public void clearCurrentAdverts() {
        if (isGdtMode()) {
            removeGdtAdvert();
        }
        if (isCsjMode()) {
            removeCsjAdvert();
        }
        if (isOwnMode()) {
            removeOwnAdvert();
        }

        if(isBdMode()){
            removeBdAdvert();
        }
    }

    public void removeGdtAdvert() {
        channelMap.remove(GDT_ADVERT);
    }

    public void removeCsjAdvert() {
        channelMap.remove(CSJ_ADVERT);
    }
    public void removeBdAdvert(){ channelMap.remove(BD_ADVERT);}

    public void removeOwnAdvert() {
        channelMap.remove(OWN_ADVERT);
    }

    public void addGdtAdvert() {
        addAdvert(GDT_ADVERT);
    }

    public void addOwnAdvert() {
        addAdvert(OWN_ADVERT);
    }

    public void addCsjAdvert() {
        addAdvert(CSJ_ADVERT);
    }

    public void addBdAdvert(){ addAdvert(BD_ADVERT);}

    /**
     * Adding the same channel twice still leaves one entry, and any string key is stored, not only
     * the four constants.
     */
    public void addAdvert(String channalName) {
        channelMap.put(channalName, true);
    }

    /**
     * 广告模式配置
     */
    public void resetModes() {
        setGdtMode();
        setCsjMode();
        setBdMode();
    }

    public boolean isGdtMode() {
        return gdtMode;
    }

    public boolean isBdMode(){ return bdMode;}

    /**
     * True only after applyDefaultMode, since each single-mode setter clears the other flag.
     */
    public boolean isGdtAndCsjMode() {
        return gdtMode && csjMode;
    }

    public void setGdtMode() {
        this.gdtMode = true;
        this.csjMode = false;
        this.bdMode = false;
        this.ownMode = false;
        this.fallbackMode = false;
    }

    public boolean isCsjMode() {
        return csjMode;
    }

    public void setCsjMode() {
        this.csjMode = true;
        this.gdtMode = false;
        this.bdMode = false;
        this.ownMode = false;
        this.fallbackMode = false;
    }

    public void setBdMode(){
        this.bdMode = true;
        this.csjMode = false;
        this.gdtMode = false;
        this.ownMode = false;
        this.fallbackMode = false;
    }

    public boolean isOwnMode() {
        return ownMode;
    }

    public void setOwnMode() {
        ownMode = true;
        gdtMode = false;
        csjMode = false;
        bdMode = false;
        fallbackMode = false;
    }

    public void setFallbackMode() {
        fallbackMode = true;
        ownMode = false;
        gdtMode = false;
        csjMode = false;
        bdMode = false;
    }

    public boolean isFallbackMode() {
        return fallbackMode;
    }

    /**
     * gdt和csj轮换
     */
    public void applyDefaultMode() {
        gdtMode = true;
        csjMode = true;
        bdMode = false;
        ownMode = false;
        fallbackMode = false;
    }

    /**
     * 广告渠道选择
     */

    public boolean isGdtSelected() {
        return GDT_ADVERT.equals(selectedChannel);
    }

    public boolean isBdSelected(){
        return BD_ADVERT.equals(selectedChannel);
    }

    /**
     * Gdt selected moves to csj; csj, bd or no selection moves to gdt. For example, bd selected
     * becomes gdt on the next toggle.
     */
    public void toggleSelected() {
        if (isGdtSelected()) {
            selectCsj();
        } else {
            selectGdt();
        }
    }

    public boolean isCsjSelected() {
        return CSJ_ADVERT.equals(selectedChannel);
    }

    public void selectGdt() {
        setSelectedChannel(GDT_ADVERT);
    }

    public void selectCsj() {
        setSelectedChannel(CSJ_ADVERT);
    }

    public void setSelectedChannel(String selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    /**
     * 广告请求状态
     */

    public boolean isRequesting() {
        // Stays true until each started request has its matching finish call or clear runs.
        return gdtRequesting || feedRequesting;
    }

    public boolean isGdtRequesting() {
        return gdtRequesting;
    }

    public void startGdtRequest() {
        gdtRequesting = true;
    }

    public void finishGdtRequest() {
        gdtRequesting = false;
    }

    public boolean isFeedRequesting() {
        return feedRequesting;
    }

    public void startFeedRequest() {
        feedRequesting = true;
    }

    public void finishFeedRequest() {
        feedRequesting = false;
    }

    /**
     * Drops the held adverts and the in-flight flags. The mode and the selected channel stay.
     */
    public void clear() {
        // With the map emptied, every has...Advert method and hasAdvert return false until
        // channels are added again.
        channelMap.clear();
        gdtRequesting = false;
        feedRequesting = false;
    }
}
