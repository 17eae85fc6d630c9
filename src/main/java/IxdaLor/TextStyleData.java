/*
 * A holder of text styling values as public fields. String fields start as "", and numeric and
 * boolean fields start as 0 or false. No methods are declared, so callers read and write the
 * fields directly.
 */
package IxdaLor;

/**
 * Only the Cloneable marker is declared here; no clone method is declared in this class.
 */
public final class TextStyleData implements Cloneable {
    public String fontStyle = "";
    public String fontVariant = "";
    public String fontWeight = "";
    public String fontSize = "";
    public String lineHeight = "";
    public String fontFamily = "";
    public String color = "";
    public String textAlign = "";
    public String textBaseline = "";

    public int backgroundColor = 0;
    public String textDecoration = "";
    public long textShadow = 0L;

    public int decorationColor = 0;
    public boolean decorationAntialiasing = false;

    public String letterSpacing = "";
    public String wordSpacing = "";
    public String textCase = "";

    public long textClampLines = 0L;

    public int textClampVerticalAlign = 0;
}
