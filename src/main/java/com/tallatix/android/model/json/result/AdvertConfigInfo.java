/*
 * Holds advertising settings for the reader and turns some of them into ready-to-use forms.
 * getInterval fills in level and type on the interval list in place when its first entry still has
 * the unset type -1, so the list ends in a portrait entry. Each of the three weight getters
 * replaces a null weight with its default once and stores it. It then expands the weight's two
 * counts through widgetAdapter into a new RemainWidget list, with video entries before membership
 * entries.
 */
package com.tallatix.android.model.json.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdvertConfigInfo {

    private List<PlatfromSwitch> platformSwitchList;

    private List<AdvertInterval> interval;

    /**
     * Kept as a String, so callers must parse it; the default "30" applies only until a setter
     * overwrites it.
     */
    private String showTime = "30";     //默认阅读竖屏插屏免广告到达和间隔时长

    private String notAdTime = String.valueOf(20);  //默认阅读点击广告之后，免广告时长

    private int readerStyle = 1;    //0--老样式； 1--新样式

    private int isCsjOrGdt = 0;     //1--显示广点通信息流广告位    0--由算法决定
    private int readerVideoIsShow = 0;  //阅读页图标

    public List<PlatfromSwitch> getPlatformSwitchList() {
        return platformSwitchList;
    }

    public void setPlatformSwitchList(List<PlatfromSwitch> platformSwitchList) {
        this.platformSwitchList = platformSwitchList;
    }

    /**
     * Changes the stored list in place, and only when the first entry's type is still -1, which is
     * the AdvertInterval default for no type given; entries after the first are not checked.
     * Example: three entries all at type -1 become levels 1, 2, 3 with types 0, 0, 1. A null or
     * empty list is returned as is, and a list whose first entry already has a type is left
     * untouched.
     */
    public List<AdvertInterval> getInterval() {
        if (interval != null && !interval.isEmpty()) {
            AdvertInterval firstInterval = interval.get(0);
            if (firstInterval != null && firstInterval.type == -1) {  //服务器没有设置标志位
                for (int i = 0; i < interval.size(); i++) {
                    AdvertInterval advertInterval = interval.get(i);
                    advertInterval.setLevel(i + 1);
                    // The last index always gets type 1, so a one-entry list ends as level 1, type
                    // 1.
                    if (i == interval.size() - 1) {
                        advertInterval.setType(1);      //最后一个都是竖屏
                    } else {
                        advertInterval.setType(0);      //其它都是横屏
                    }
                }
            }
        }
        return interval;
    }

    public void setInterval(List<AdvertInterval> interval) {
        this.interval = interval;
    }

    /**
     * 得到阅读插屏广告免广告时长
     *
     * @return
     */
    public String getShowTime() {
        return showTime;
    }

    /**
     * 设置阅读插屏广告免广告时长
     *
     * @param showTime
     */
    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getNotAdTime() {
        return notAdTime;
    }

    public void setNotAdTime(String notAdTime) {
        this.notAdTime = notAdTime;
    }

    /**
     * 得到阅读样式
     *
     * @return
     */
    public int getReaderStyle() {
        return readerStyle;
    }

    /**
     * 设置阅读样式
     *
     * @param readerStyle
     */
    public void setReaderStyle(int readerStyle) {
        this.readerStyle = readerStyle;
    }

    public int getIsCsjOrGdt() {
        return isCsjOrGdt;
    }

    public void setIsCsjOrGdt(int isCsjOrGdt) {
        this.isCsjOrGdt = isCsjOrGdt;
    }

    public int getReaderVideoIsShow() {
        return readerVideoIsShow;
    }

    public void setReaderVideoIsShow(int readerVideoIsShow) {
        this.readerVideoIsShow = readerVideoIsShow;
    }

    //开通会员或看广告权重信息

    private AdvertOperationInterval flipChapterWeight;
    private AdvertOperationInterval flipPageWeight;
    private AdvertOperationInterval insertPageWeight;

    /**
     * On the first call with no weight set, the default (1, 1) is stored in the field, so later
     * calls see that same object. The list is rebuilt on every call; with the default it is
     * [video, membership].
     */
    public List<RemainWidget> getChapterRemainWidgets() {
        if (flipChapterWeight == null) {
            flipChapterWeight = getDefaultChapterWidget();
        }
        return widgetAdapter(flipChapterWeight);
    }

    public void setFlipChapterWeight(AdvertOperationInterval flipChapterWeight) {
        this.flipChapterWeight = flipChapterWeight;
    }

    /**
     * The default counts (2, 1) give [video, video, membership].
     */
    public List<RemainWidget> getScreenRemainWidgets() {
        if (flipPageWeight == null) {
            flipPageWeight = getDefaultScreenWidget();
        }
        return widgetAdapter(flipPageWeight);
    }


    public void setFlipPageWeight(AdvertOperationInterval flipPageWeight) {
        this.flipPageWeight = flipPageWeight;
    }

    /**
     * Uses the same (2, 1) counts as the screen default but a separate instance, so changing one
     * leaves the other as it is.
     */
    public List<RemainWidget> getInsertRemainWidgets() {
        if (insertPageWeight == null) {
            insertPageWeight = getDefaultInsertPagerWidget();
        }
        return widgetAdapter(insertPageWeight);
    }


    public void setInsertPageWeight(AdvertOperationInterval insertPageWeight) {
        this.insertPageWeight = insertPageWeight;
    }

    //默认阅读换章操作组
    public static AdvertOperationInterval getDefaultChapterWidget() {
        // Each call builds a new object, so a caller may change its counts without affecting later
        // defaults.
        return new AdvertOperationInterval(1, 1);
    }

    //默认阅读屏幕点击操作组
    public static AdvertOperationInterval getDefaultScreenWidget() {
        return new AdvertOperationInterval(2, 1);
    }

    //默认换页操作组
    public static AdvertOperationInterval getDefaultInsertPagerWidget() {
        return new AdvertOperationInterval(2, 1);
    }

    /**
     * 对设置的权重信息进行适配
     *
     * @param advertInterval
     * @return
     */
    public List<RemainWidget> widgetAdapter(AdvertOperationInterval advertInterval) {
        // Builds a new list: getShortVideo() entries of type 0, then getUserMember() entries of
        // type 1. Counts of zero or below add nothing, so (0, 0) gives an empty list, and a null
        // argument throws NullPointerException. Example: (2, 1) gives [0, 0, 1].
        final List<RemainWidget> remainWidgets = new ArrayList<>();
        for (int i = 0; i < advertInterval.getShortVideo(); i++) {
            remainWidgets.add(new RemainWidget(0));
        }
        for (int i = 0; i < advertInterval.getUserMember(); i++) {
            remainWidgets.add(new RemainWidget(1));
        }

        return remainWidgets;
    }

    public static class PlatfromSwitch {
        private int positionType;       //广告类型（1.开屏 2.横屏 3.竖屏）
        private int platform;           //广告平台（1.穿山甲 2.广点通 3.百度广告 4.斑马会员广告 ）
        private String positionName;    //广告位名称

        public int getPositionType() {
            return positionType;
        }

        public void setPositionType(int positionType) {
            this.positionType = positionType;
        }

        public int getPlatform() {
            return platform;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }
    }

    /**
     * Ordered by level through compareTo; type starts at -1, which getInterval reads as not set.
     */
    public static class AdvertInterval implements Comparable<AdvertInterval> {
        private String value;//间隔页数
        private int type = -1;//广告类型 0:横屏 1:竖屏
        private int level;//显示顺序
        //{"value":"4","type":1,"level":1}

        public int getValue() {
            // Falls back to 3 when the stored text is null or not a whole number, because
            // Integer.parseInt then throws and the catch keeps the default. Example: "5" gives 5,
            // "abc" gives 3.
            int value = 3;
            try {
                value = Integer.parseInt(this.value);
            } catch (Exception e) {
            }

            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        /**
         * 是否为竖屏广告
         *
         * @return
         */
        public boolean isPortraitAdvert() {
            // Only type 1 counts as portrait; both 0 and the unset -1 return false.
            return type == 1;
        }

        /**
         * Returns a new list on each call with values 5, 5, 6, 4 at levels 1 to 4, where only the
         * last is portrait.
         */
        public static List<AdvertInterval> getDefaultInterval() {
            List<AdvertInterval> defaultList = new ArrayList<>();
            AdvertInterval advertInterval1 = new AdvertInterval();
            advertInterval1.setValue("5");
            advertInterval1.setLevel(1);
            advertInterval1.setType(0);

            AdvertInterval advertInterval2 = new AdvertInterval();
            advertInterval2.setValue("5");
            advertInterval2.setLevel(2);
            advertInterval2.setType(0);

            AdvertInterval advertInterval3 = new AdvertInterval();
            advertInterval3.setValue("6");
            advertInterval3.setLevel(3);
            advertInterval3.setType(0);

            AdvertInterval advertInterval4 = new AdvertInterval();
            advertInterval4.setValue("4");
            advertInterval4.setLevel(4);
            advertInterval4.setType(1);

            defaultList.add(advertInterval1);
            defaultList.add(advertInterval2);
            defaultList.add(advertInterval3);
            defaultList.add(advertInterval4);

            Collections.sort(defaultList);

            return defaultList;
        }

        @Override
        public int compareTo(AdvertInterval o) {
            // Compares level alone, so two entries with equal levels count as equal whatever their
            // value or type.
            if (this.level > o.level) {
                return 1;
            } else if (this.level == o.level) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public String toString() {
            // Uses the raw stored string rather than getValue(), so the fallback of 3 does not
            // apply here.
            return value + "页," + (isPortraitAdvert() ? "竖屏" : "横屏");
        }
    }

    /**
     * 权重操作
     */
    public static class RemainWidget {
        private int widgetType = 1;

        public RemainWidget(int widgetType) {
            this.widgetType = widgetType;
        }

        // 0 表示看视频，1 表示开通会员
        public boolean isShowVideo() {
            // Any value other than 0 is treated as membership.
            return widgetType == 0;
        }

        @Override
        public String toString() {
            return isShowVideo() ? "看视频" : "开通会员";
        }

    }

    /**
     * 操组件权重
     */
    public static class AdvertOperationInterval {
        /**
         * widgetAdapter uses these two counts as loop bounds for how many entries of each kind to
         * add.
         */
        private int shortVideo;//短广告
        private int userMember;//会员

        public AdvertOperationInterval(int shortVideo, int userMember) {
            this.shortVideo = shortVideo;
            this.userMember = userMember;
        }

        public int getShortVideo() {
            return shortVideo;
        }

        public void setShortVideo(int shortVideo) {
            this.shortVideo = shortVideo;
        }

        public int getUserMember() {
            return userMember;
        }

        public void setUserMember(int userMember) {
            this.userMember = userMember;
        }
    }
}
