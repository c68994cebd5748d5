/*
 * The upload URL is required at construction, while the file is set later, so getFile returns null
 * until setFile is called. Result fields come from the BaseBeen superclass.
 */
package com.tallatix.android.model.json;

import java.io.File;

/**
 * 文件上传：上传地址与待上传文件；上传结果的状态码写回 code
 */
public class FileUploadBean extends BaseBeen {

    private String url; // 上传地址
    private File file; // 待上传文件

    public FileUploadBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
