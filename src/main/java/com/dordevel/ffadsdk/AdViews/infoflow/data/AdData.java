/*
 * Holds one information-flow ad's material. The setters turn null into "" or an empty list, so
 * every getter except getExpressView never returns null. A view-based renderer can then read the
 * fields without null checks.
 */
package com.dordevel.ffadsdk.AdViews.infoflow.data;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流广告的素材：模板、标题、图片、来源，或联盟 SDK 渲染好的模板视图
 */
public class AdData {

    private String template = "";
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<>();
    private String source = "";
    private View expressView;

    /**
     * I_SINGLE_IMAGE_INFO（大图）、I_GROUP_IMAGE_INFO（组图）、I_IMAGE_TEXT_INFO（左图右文）
     */
    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template == null ? "" : template;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public List<String> getImages() {
        // Returns the stored list itself, so changes made by the caller change this ad's images.
        return images;
    }

    public void setImages(List<String> images) {
        // Keeps the caller's list rather than a copy; null becomes a new empty list.
        this.images = images == null ? new ArrayList<String>() : images;
    }

    /**
     * 广告来源的展示名
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source == null ? "" : source;
    }

    /**
     * 联盟 SDK 的模板视图；有它时不使用图片和标题
     */
    public View getExpressView() {
        return expressView;
    }

    public void setExpressView(View expressView) {
        this.expressView = expressView;
    }
}
