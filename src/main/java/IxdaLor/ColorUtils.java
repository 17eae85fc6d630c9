package IxdaLor;

/**
 * 把小程序里的 CSS 颜色写法转成 Color.parseColor 能读的形式
 */
public class ColorUtils {

    /**
     * "#abc" becomes "#aabbcc"; CSS "#rrggbbaa" becomes Android's "#aarrggbb". Other values are
     * returned as they are.
     */
    public static String normalizeColor(String color) {
        if (color == null || !color.startsWith("#")) {
            return color;
        }
        String hex = color.substring(1);
        if (hex.length() == 3) {
            StringBuilder sb = new StringBuilder("#");
            for (char c : hex.toCharArray()) {
                sb.append(c).append(c);
            }
            return sb.toString();
        }
        if (hex.length() == 8) {
            return "#" + hex.substring(6) + hex.substring(0, 6);
        }
        return color;
    }

    public static String getColorHex(String color) {
        return normalizeColor(color);
    }
}
