/*
 * Declares five activity classes, each an empty subclass of WeAppLaunchActivity, giving distinct
 * class names with identical launch behaviour.
 */
package c.l.a.minapp;

import IxdaLor.WeAppLaunchActivity;

public class MinAppActivityStub {

  public static class MinAppActivity1 extends WeAppLaunchActivity{}

  public static class MinAppActivity2 extends WeAppLaunchActivity{}

  public static class MinAppActivity3 extends WeAppLaunchActivity{}

  public static class MinAppActivity4 extends WeAppLaunchActivity{}

  public static class MinAppActivity5 extends WeAppLaunchActivity{}
}
