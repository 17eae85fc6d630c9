/*
 * Plain holder for one tab's title, URL and icon strings; TabItemView decodes the icon strings as
 * Base64 image data.
 */
package IxdaLor;

public class TabItemConfig {

    public String title;

    public String url;

    public String normalIcon;

    public String selectedIcon;
}
