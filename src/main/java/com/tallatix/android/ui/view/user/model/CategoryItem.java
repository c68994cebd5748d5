package com.tallatix.android.ui.view.user.model;

/**
 * 阅读偏好中的一个分类（基因标签）。
 * 位置参数描述标签在偏好页上的摆放：x 为横向位置（以屏宽为单位），direction 为漂移方向（1 向右，-1 向左），
 * y 为纵向位置（以区域高度为单位），size 为标签大小档位（0 小，1 中，2 大）
 */
public class CategoryItem {

    public int id;
    public String name;
    public float x;
    public int direction;
    public float y;
    public int size;
    /**
     * 是否被用户选中，saveGene 只保存选中的分类
     */
    public boolean selected;

    public CategoryItem(int id, String name, float x, int direction, float y, int size) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.direction = direction;
        this.y = y;
        this.size = size;
    }
}
