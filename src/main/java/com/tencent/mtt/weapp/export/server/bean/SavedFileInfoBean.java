/*
 * Mutable bean carrying a saved file's creation time, path and size, each with a plain getter and
 * setter; @Keep keeps the class through code shrinking.
 */
package com.tencent.mtt.weapp.export.server.bean;

import android.support.annotation.Keep;

@Keep
public class SavedFileInfoBean {
    private long mCreateTime;
    private String mFilePath;
    private long mSize;


    public long getCreateTime() {
        return mCreateTime;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getSize() {
        return mSize;
    }

    public void setCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public void setSize(long mSize) {
        this.mSize = mSize;
    }
}
