package IxdaLor;

import org.json.JSONObject;

public class RemoveScrollView extends AsyncApiHandler {
    public static final String NAME = "removeScrollView";

    /**
     * Registers the name and control index through init instead of a CTRL_INDEX constant.
     */
    public RemoveScrollView() {
        init(NAME, 448);

    }

    /**
     * Posted to the main thread. The deck's boolean alone picks success or plain fail, with no
     * error message.
     */
    @Override
    public void invokePage(final PageEvent page, final JSONObject params, final int callbackId) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().removeScrollView(params)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
