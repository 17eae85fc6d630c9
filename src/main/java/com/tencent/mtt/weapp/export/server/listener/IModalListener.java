/*
 * Callback pair for a modal's outcome; success adds status and showCancel strings.
 */
package com.tencent.mtt.weapp.export.server.listener;

public interface IModalListener {

    void onModalSucceed(String action, String msg, String status, String showCancel);
    void onModalFailed(String action, String msg);
}
