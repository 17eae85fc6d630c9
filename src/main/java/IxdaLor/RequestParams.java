package IxdaLor;

/**
 * Builds the local_click_from tag of a video opened from a list: the page it came from, the
 * video, the source's feed id and the row.
 */
public class RequestParams {

    public static String buildFromTag(String from, String videoId, String feedId, int position) {
        return from + "," + videoId + "," + feedId + "," + position;
    }
}
