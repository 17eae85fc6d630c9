/*
 * Declares what the engine needs from its host: lifecycle notifications that return nothing, an
 * event hook, and requests for dialogs, media picking, user info, login, scanning, mini program
 * navigation, document opening and file copying.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * Host-side hooks that the engine calls for lifecycle changes and for platform features. Each
 * request method hands its result back through the given callback, not a return value.
 */
public interface WebAppCallbacks {
    void onDismiss();

    void onStart();

    void onPause();

    void onResume();

    void onCancel2();

    void onEvent(String eventName, int sharedTo, JSONObject result);

    void showActionSheet(ActionSheetCallback callback, String[] items, String itemColor, String title, String color);

    void chooseImage(ImageCallback callback, int limitCount, String sizeType, String sourceType, String tempPath);

    void chooseVideo(VideoCallback callback, String sourceType, int maxDuration, boolean sized, String tempPath);

    void getUserInfo(UserInfoCallback callback);

    /**
     * handleProcessTask and the three mini program navigation methods all report their result
     * through an ImageInfoCallback.
     */
    void handleProcessTask(ImageInfoCallback callback, String taskName, Object data);

    void launchMiniProgram(ImageInfoCallback callback, String appID, JSONObject instanceContext);

    void navigateBackMiniProgram(ImageInfoCallback callback, JSONObject instanceContext);

    void scanCode(ScanCodeCallback callback, JSONObject instanceContext);

    void login(LoginCallback callback, JSONObject instanceContext);

    void navigateToMiniProgram(ImageInfoCallback callback, JSONObject instanceContext);

    void showModal(ModalCallback callback, String title, String context, boolean showCancel, String cancelTitle, String cancelColor, String confirmTitle, String confirmColor);

    /**
     * openDocument reports through a listener rather than a callback.
     */
    void openDocument(OpenDocumentListener listener, String filePath);

    void previewImage(PreviewCallback callback, String current, String[] urls);

    /**
     * copyFileToCache is overloaded on the callback type, so the image and video versions differ
     * only in whether a SaveImageCallback or a SaveVideoCallback receives the result.
     */
    void copyFileToCache(SaveImageCallback callback, String path);

    void copyFileToCache(SaveVideoCallback callback, String path);
}
