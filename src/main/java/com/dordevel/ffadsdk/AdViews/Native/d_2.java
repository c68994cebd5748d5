/*
 * Wraps one loaded native ad's AdLayout and gives the host its material to render: title,
 * description, first image address and source name. Each getter reads the layout's AdData at call
 * time. It also holds the g_2 listener that f_2 assigns when the host registers its views, and
 * that f_2 reads on show, click and render-failure events.
 */
package com.dordevel.ffadsdk.AdViews.Native;

import com.dordevel.ffadsdk.AdViews.Layout.AdLayout;
import com.dordevel.ffadsdk.AdViews.infoflow.data.AdData;

import java.util.List;

/**
 * 一条原生广告的素材，宿主自己渲染：c() 标题，h() 描述，e() 主图地址，d() 广告来源
 */
public class d_2 {

    private final AdLayout layout;
    private g_2 interactionListener;

    d_2(AdLayout layout) {
        this.layout = layout;
    }

    AdLayout getLayout() {
        return layout;
    }

    g_2 getInteractionListener() {
        return interactionListener;
    }

    void setInteractionListener(g_2 listener) {
        this.interactionListener = listener;
    }

    private AdData data() {
        AdData data = layout.getAdData();
        // Falls back to an empty AdData when the layout has none yet, so the getters return "" and
        // e() returns null instead of failing.
        return data != null ? data : new AdData();
    }

    /**
     * 标题
     */
    public String c() {
        return data().getTitle();
    }

    /**
     * 描述；广告源没有提供时为 ""
     */
    public String h() {
        return data().getDescription();
    }

    /**
     * 主图地址，没有图片时为 null
     */
    public String e() {
        List<String> images = data().getImages();
        // Only the first image is exposed, e.g. images [a, b] gives a; an empty list gives null.
        return images.isEmpty() ? null : images.get(0);
    }

    /**
     * 广告来源的展示名
     */
    public String d() {
        return data().getSource();
    }
}
