package IxdaLor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A question broadcast in a live room: its title, its options, the reward it pays, the record id
 * an answer names and how many seconds its pop-up stays open.
 */
public class LiveQuestion {
    private String recordId;
    private String title;
    private String[] options;
    private String rewardText;
    private int closeSeconds;

    /**
     * Null when the object holds no question, as between two broadcasts.
     */
    public static LiveQuestion parse(JSONObject object) {
        if (object == null || StringUtils.isBlank(object.optString("problem_record_id"))) {
            return null;
        }
        LiveQuestion question = new LiveQuestion();
        question.recordId = object.optString("problem_record_id");
        question.title = object.optString("title");
        JSONArray array = object.optJSONArray("options");
        question.options = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < question.options.length; i++) {
            question.options[i] = array.optString(i);
        }
        question.rewardText = object.optString("reward_text");
        question.closeSeconds = object.optInt("close_seconds");
        return question;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getTitle() {
        return title;
    }

    public String[] getOptions() {
        return options;
    }

    public String getRewardText() {
        return rewardText;
    }

    public int getCloseSeconds() {
        return closeSeconds;
    }
}
