package IxdaLor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 倒计时时长与“时:分:秒”文本互转
 */
public class TimeUtils {

    private static SimpleDateFormat durationFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * 例如 "00:01:30" 按 "HH:mm:ss" 得 90000；无法解析时返回 Long.MAX_VALUE
     */
    public static long parseToMillis(String duration, String pattern) {
        if (StringUtils.isBlank(duration)) {
            return Long.MAX_VALUE;
        }
        try {
            return durationFormat(pattern).parse(duration).getTime();
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * 把毫秒数按 pattern 格式化为时长文本，例如 "90000" 按 "HH:mm:ss" 得 "00:01:30"
     */
    public static String formatTime(String millis, String pattern) {
        try {
            return durationFormat(pattern).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
