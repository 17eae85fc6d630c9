package IxdaLor;

/**
 * Holds the player that owns the media at present.
 */
public class VideoPlayerManager {
    private static VideoConfig firstFloor;

    public static VideoConfig getCurrentPlayer() {
        return firstFloor;
    }

    public static VideoConfig getInstance() {
        return firstFloor;
    }

    static void setFirstFloor(VideoConfig player) {
        firstFloor = player;
    }

    public static void completeAll() {
        if (firstFloor != null) {
            firstFloor.onCompletion();
            firstFloor = null;
        }
    }
}
