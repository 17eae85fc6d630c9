/*
 * Spells a non-negative int in Chinese numerals: toChineseWan cuts it into four-digit groups from
 * the low end and spells each with toChineseWithinTenThousand. It adds 万 or 亿 to non-zero groups
 * and inserts 零 where groups leave a gap, while toChineseDigit maps single digits.
 */
package IxdaLor;

/**
 * 整数转换为中文读法
 */

public class ChineseNumerals {

    /**
     * Negative input skips the loop and returns an empty string, and zero is handled up front
     * because the loop would build nothing. Example 10005: group 5 gives 五 and sets needZero, then
     * group 1 prepends 零 and becomes 一万, giving 一万零五.
     */
    public static String toChineseWan(int number) {
        if (number == 0) {
            return "零";
        }
        String result = "";
        int wanIndex = 0;//数字分段四个一组
        boolean needZero = false; //判断是否需要补零
        while (number > 0) {
            int section = number % 10000;
            if (needZero) {
                result = toChineseDigit(0) + result;
            }
            String sectionTranslate = toChineseWithinTenThousand(section); //转化一个万以内
            if (section != 0) {  //如果是0 就不加单位
                sectionTranslate = sectionTranslate + (wanIndex == 1 ? "万" : (wanIndex == 2 ? "亿" : ""));
            }
            result = sectionTranslate + result;
            // needZero is set when a non-zero group has fewer than four digits, so the next higher
            // group gets a 零 after it. It is also set when an all-zero group sits below text
            // already built and no 零 was just added.
            needZero = (section < 1000 && section > 0) ? true : (section == 0 && !needZero && !result.isEmpty());
            number = number / 10000;
            wanIndex++;
        }
        //修正10 - 19
        if ((result.length() == 2 || result.length() == 3) && result.contains("一十")) {
            result = result.substring(1, result.length());
        }

        return result;
    }

    /**
     * 转换为中文数字
     * 转化一个万以内的数字
     */
    public static String toChineseWithinTenThousand(int num) {

        StringBuilder thousandTranslate = new StringBuilder();

        boolean needZero = true; //为false时遇到0才加零

        int index = 0;

        // Digits are read from the lowest. Because needZero starts true, trailing zeros add
        // nothing, and a run of inner zeros adds a single 零. Example 1010: 0 is skipped, 1 gives
        // 一十, 0 gives 零一十, and 1 gives 一千零一十. Input 0 returns an empty string.
        while (num > 0) {
            int n = num % 10;
            if (n == 0) {
                if (!needZero) {
                    thousandTranslate.insert(0, toChineseDigit(0));
                    needZero = true;
                }
            } else {
                thousandTranslate.insert(0, (index == 1 ? "十" : (index == 2 ? "百" : (index == 3 ? "千" : ""))));
                thousandTranslate.insert(0, toChineseDigit(n));
                needZero = false;
            }
            index++;
            num = num / 10;
        }
        return thousandTranslate.toString();
    }

    /**
     * 转化一位数
     */
    public static String toChineseDigit(int digit) {
        switch (digit) {
            case 0:
                return "零";
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            case 8:
                return "八";
            case 9:
                return "九";
            // Any value outside 0–9 returns the marker erro instead of a numeral.
            default:
                return "erro";
        }
    }

}
