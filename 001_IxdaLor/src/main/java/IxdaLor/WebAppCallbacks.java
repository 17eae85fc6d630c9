package IxdaLor;

import org.json.JSONObject;

/**
 * Host-side hooks that the engine calls for lifecycle changes and for platform features. Each
 * request method hands its result back through the given callback, not a return value. The three
 * getImageInfo overloads differ only in how their arguments are passed.
 */
public interface WebAppCallbacks {
    void onDismiss();

    void onStart();

    void onPause();

    void onResume();

    void onCancel();

    void onEvent(String name, int type, JSONObject data);

    void pickMedia(MediaPickCallback callback, String[] param1, String param2, String param3, String param4);

    void pickVideo(VideoPickCallback callback, int param1, String param2, String param3, String param4);

    void recordAudio(AudioRecordCallback callback, String param1, int param2, boolean param3, String param4);

    void requestLocation(LocationCallback callback);

    void getImageInfo(ImageInfoCallback callback, String param1, Object param2);

    void getImageInfo(ImageInfoCallback callback, String param1, JSONObject param2);

    void getImageInfo(ImageInfoCallback callback, JSONObject param1);

    void requestPayment(PaymentCallback callback, JSONObject param1);

    void authorize(AuthorizeCallback callback, JSONObject param1);

    void refreshImageInfo(ImageInfoCallback callback, JSONObject param1);

    void share(ShareCallback callback, String param1, String param2,
                     boolean param3, String param4, String param5, String param6, String param7);

    void openDocument(OpenDocumentListener callback, String arg2);

    void pickFile(FilePickCallback callback, String param1, String[] param2);

    void saveImage(SaveImageCallback callback, String param1);

    void saveVideo(SaveVideoCallback callback, String param1);
}
