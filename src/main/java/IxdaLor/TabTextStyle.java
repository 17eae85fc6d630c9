/*
 * Tab bar color strings; TabItemView passes normalColor and selectedColor to Color.parseColor, so
 * they must be in a format it accepts.
 */
package IxdaLor;

public class TabTextStyle {

    public String backgroundColor;
    public String normalColor;
    public String selectedBackgroundColor;
    public String selectedColor;
}
