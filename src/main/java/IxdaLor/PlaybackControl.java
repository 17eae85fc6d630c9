/*
 * Contract for starting, pausing and stopping playback.
 */
package IxdaLor;

public interface PlaybackControl {
    void play();

    void pause();

    void stop();
}
