/*
 * Plain holder for a start time, an end time and tags.
 */
package IxdaLor;

public class MediaInfo {
	public long startTime;
	public long endTime;
	public String[] tags;

}
