/*
 * Turns a double into display text: a whole number when the first three decimals are zero,
 * otherwise two decimals.
 */
package IxdaLor;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String formatDecimal(double source) {
        int integer = (int)source;
        int res = (int)(1000 * source);

        // 3.0001 truncates to res 3000, equal to 3 * 1000, giving "3"; 3.5 gives "3.50".
        if(integer * 1000 == res){
            return integer + "";
        }else{
            DecimalFormat decimalFormat = new DecimalFormat("######0.00");
            String formatText = decimalFormat.format(source);
            return formatText;
        }
    }
}
