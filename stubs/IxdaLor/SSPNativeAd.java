package IxdaLor;

/**
 * Stand-in for the SSP ad network's native ad (an ad service is not rebuilt): no ad is ever
 * loaded, so an item's nativeAd stays unset.
 */
public class SSPNativeAd {
}
