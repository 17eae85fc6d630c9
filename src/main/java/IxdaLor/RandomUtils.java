/*
 * Shares one Random for a probability test at 1/10000 resolution and a uniform int from min
 * inclusive to max exclusive.
 */
package IxdaLor;

import java.util.Random;

public class RandomUtils {
    private static Random random = new Random();

    public static boolean chance(double probability) {
        return random.nextInt(10000) < ((int) (10000.0d * probability));
    }

    public static int randomInRange(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
