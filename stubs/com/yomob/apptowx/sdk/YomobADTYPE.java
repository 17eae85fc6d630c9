// Stand-in for the Yomob ad SDK's ad types.
package com.yomob.apptowx.sdk;

public enum YomobADTYPE {
    ADTYPE_INTERSTITIAL
}
