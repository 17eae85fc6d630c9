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

    /**
     * Expands an inclusive [start, end] range, as the pickers' getRangeValues give it, into its
     * values: {3, 5} gives "3", "4", "5". Anything but a pair gives an empty list.
     */
    public static List<String> toStringList(int[] range) {
        List<String> list = new ArrayList<>();
        if (range.length == 2) {
            for (int value = range[0]; value <= range[1]; value++) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }
}
