package IxdaLor;

/**
 * The player's controller: it hands the playing video's duration and position to whoever reads
 * them through controllerListener.
 */
public class VideoController {

    public interface ControllerListener {
        int getDuration();

        int getCurrentPosition();
    }

    private ControllerListener controllerListener;

    public VideoController(final VideoConfig player) {
        controllerListener = new ControllerListener() {
            @Override
            public int getDuration() {
                return (int) player.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return (int) player.getCurrentPositionWhenPlaying();
            }
        };
    }
}
