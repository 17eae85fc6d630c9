package IxdaLor;

/**
 * Snapshot from AudioPlayer.getState(). Status codes match AudioPlayer, and times are in seconds.
 */
public class PlayerState{
	public int downloadPercent;

	public int status = 2; // 播放状态  默认停止

	public int duration; // 时长(秒)

	public String dataUrl = null; // 数据来源

	public int currentTime; // 当前播放的时长(秒)
}
