/*
 * Holds one coin task parsed from JSON and counts its need time down on each tick.
 */
package IxdaLor;

import org.json.JSONObject;

public class CoinTask {
	private String id = "";
	private long needTime = 0;
	private int flashCoin = 0;
	private long totalTime = 0L;

	/**
	 * Returns null if any of the four reads throws, never a partly filled task.
	 */
	public static CoinTask parse(JSONObject object) {
		CoinTask task = new CoinTask();
		try {
			task.setId(object.getString("id"));
			task.setNeedTime(object.getLong("need_time"));
			task.setFlashCoin(object.getInt("flash_coin"));
			task.setTotalTime(object.getLong("total_time"));
		} catch (Exception e) {
			task = null;
		}
		return task;
	}

	public void tick() {
		if (needTime > 0) {
			// Pre-decrement writes the lowered value back, e.g. 3 becomes 2; the guard stops at
			// zero.
			setNeedTime(--needTime);
		}
	}

	public void setFlashCoin(int coin) {
		flashCoin = coin;
	}

	public void setNeedTime(long time) {
		needTime = time;
	}

	public void setId(String newId) {
		id = newId;
	}

	public String getId() {
		return id;
	}

	public void setTotalTime(long time) {
		totalTime = time;
	}

	public long getNeedTime() {
		return needTime;
	}

	public int getFlashCoin() {
		return flashCoin;
	}

	public long getTotalTime() {
		return totalTime;
	}
}
