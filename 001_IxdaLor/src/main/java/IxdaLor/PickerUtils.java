package IxdaLor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择器的公共数据
 */
public class PickerUtils {

    /**
     * Calendars of the pickers start from this instant, so only the fields a picker sets differ.
     */
    public static final Date baseDate = new Date(0);

    public static List<String> toStringList(int[] values) {
        List<String> list = new ArrayList<>(values.length);
        for (int value : values) {
            list.add(String.valueOf(value));
        }
        return list;
    }
}
