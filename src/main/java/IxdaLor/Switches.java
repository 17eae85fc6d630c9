/*
 * Holds one global on/off flag that starts false.
 */
package IxdaLor;

public class Switches {
   public static boolean enabled = false;
}
