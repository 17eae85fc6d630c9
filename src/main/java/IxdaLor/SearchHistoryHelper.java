/*
 * Reads the saved search history from preferences "file_video" under "historyKey" and splits it on
 * ':' into words.
 */
package IxdaLor;

import java.util.Arrays;
import java.util.List;

public class SearchHistoryHelper {
	
	public static List<String> getHistoryList() {
		String historyWordsStr = SharedPrefs.getString2("file_video"
				, "historyKey", "default");
		List<String> lists = null;
		// "default" marks a missing key, so null means no history. The Arrays.asList result is
		// fixed-size.
		if ("default".equals(historyWordsStr)) {
			return null;
		} else if (historyWordsStr != null) {
			lists = Arrays.asList(historyWordsStr.split(":"));
		}
		return lists;
	}
}
