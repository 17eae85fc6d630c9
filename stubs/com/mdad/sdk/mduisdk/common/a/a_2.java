// Stand-in for the Mdad task SDK's task model as its own code reads it (short accessor names):
// one app task, to install or open, with its reward.
package com.mdad.sdk.mduisdk.common.a;

public class a_2 {

    protected String id;
    protected String name;
    protected String packageName;
    protected String type;
    protected String from;
    protected String description;
    protected String briefDescription;
    protected String activities;
    protected String downloadLink;
    protected String downloadType;
    protected String price;
    protected String priceDeep;
    protected String priceAllExdw;
    protected String exdw;
    protected double uprice;
    protected int updateInstall;
    protected int duration;
    protected int signDuration;

    /** The package of the app. */
    public String y() {
        return packageName;
    }

    /** The task's id. */
    public String p() {
        return id;
    }

    /** 1 when an installed app must be updated for the task. */
    public int g() {
        return updateInstall;
    }

    /** Seconds the app must be used on a sign-in task. */
    public int A() {
        return signDuration;
    }

    /** Seconds the app must be used. */
    public int x() {
        return duration;
    }

    /** The app's activities that count, comma separated. */
    public String z() {
        return activities;
    }

    /** Who gave the task. */
    public String B() {
        return from;
    }

    /** The task type, such as "DEEPLINK". */
    public String q() {
        return type;
    }

    /** The app's name. */
    public String r() {
        return name;
    }

    public String s() {
        return description;
    }

    public String t() {
        return briefDescription;
    }

    public String w() {
        return price;
    }

    public double k() {
        return uprice;
    }

    /** The reward's unit. */
    public String l() {
        return exdw;
    }

    /** The whole reward, with its unit. */
    public String i() {
        return priceAllExdw;
    }

    /** The download link, or the deep link of a DEEPLINK task. */
    public String v() {
        return downloadLink;
    }

    /** "1" when the app is downloaded through the browser. */
    public String a() {
        return downloadType;
    }

    /** The reward of the task's deeper step, empty when there is none. */
    public String o() {
        return priceDeep;
    }
}
