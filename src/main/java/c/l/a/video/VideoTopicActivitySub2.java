package c.l.a.video;

/**
 * Adds nothing to VideoTopicActivity; launch alternates between the two subclasses.
 */
public class VideoTopicActivitySub2 extends VideoTopicActivity {
}
