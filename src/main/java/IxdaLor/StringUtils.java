/*
 * Null-safe string checks: isBlank trims before measuring, and every equality method reduces to
 * isNotEqual, so all of them treat two nulls as equal.
 */
package IxdaLor;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Whitespace-only strings count as blank.
     */
    public static boolean isBlank(String str) {
        // trim() only strips characters up to U+0020, so a string of other Unicode spaces is not
        // blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Null-safe: two nulls are equal, and null against a non-null differs.
     */
    public static boolean isNotEqual(String str1, String str2) {
        boolean isDifferent = true;
        if (str1 == null) {
            return !(str2 == null);
        }
        // str1 is non-null here, so equals can't throw, and a null str2 simply gives false.
        if (str1.equals(str2)) {
            isDifferent = false;
        }
        return isDifferent;
    }

    public static boolean isEqual(String str1, String str2) {
        return !isNotEqual(str1, str2);
    }

    public static boolean equals(String str1, String str2) {
        return isEqual(str1, str2);
    }

    public static boolean isDifferent(String str1, String str2) {
        return isNotEqual(str1, str2);
    }
}
