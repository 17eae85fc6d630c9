/*
 * Picks a random pastel hex color from four fixed values; loadColors must run before randomColor.
 */
package IxdaLor;

import java.util.ArrayList;
import java.util.Random;

public class ColorPalette {

    private ArrayList<String> colors;

    public void loadColors() {
        colors = new ArrayList<>();
        colors.add("#F9B5C2");
        colors.add("#D2EEC2");
        colors.add("#A8DFEE");
        colors.add("#F0E4B6");
    }


    public String randomColor() {
        Random random = new Random();
        // nextInt(4) gives 0 to 3, which the modulo by 4 leaves unchanged.
        int index = random.nextInt(4) % (3 - 0 + 1) + 0;

        return colors.get(index);
    }

}
