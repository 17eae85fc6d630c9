/*
 * Callback pair for choosing images: success carries the chosen temporary file paths.
 */
package com.tencent.mtt.weapp.export.server.listener;

public interface IChooseImageListener {

    void onChooseImageSuccess(String action, String msg, String[] tempFilePaths);
    void onChooseImageFailed(String action, String msg);
}
