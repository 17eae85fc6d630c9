package IxdaLor;

/**
 * State of the lite mall list's reward entry: the three texts of its popup and where the entry
 * sits. refresh() moves the entry's anchor to the stored position.
 */
public class RewardEntryState {
    private static volatile String topText;
    private static volatile String buttonText;
    private static volatile String bottomText;
    private static volatile int positionX;
    private static volatile int positionY;

    public static void setTopText(String text) {
        topText = text;
    }

    public static void setButtonText(String text) {
        buttonText = text;
    }

    public static void setBottomText(String text) {
        bottomText = text;
    }

    public static void setPosition(int x, int y) {
        positionX = x;
        positionY = y;
    }

    public static void refresh() {
        RewardAdView.anchorX = positionX;
        RewardAdView.anchorY = positionY;
    }
}
