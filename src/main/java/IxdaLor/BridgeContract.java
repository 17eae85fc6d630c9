package IxdaLor;

/**
 * What a LiteMallBridge hooks: the service side that hands each call to the bridge's handlers.
 */
public interface BridgeContract extends Hook {
}
