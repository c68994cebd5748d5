/*
 * Generic id and name pair used for several kinds of filter row. The no-argument constructor
 * leaves id at 0 and name null, while the two-argument constructor builds a complete entry
 * directly.
 */
package com.tallatix.android.model.json;

/**
 * 书单筛选条中的一项：取值（排序方式/阅读偏好/分类 id）与显示名称
 */
public class ShareBookListFilterBean {

    private int id; // 取值
    private String name; // 显示名称

    public ShareBookListFilterBean() {
    }

    public ShareBookListFilterBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
