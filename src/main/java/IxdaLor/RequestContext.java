package IxdaLor;

/**
 * The request under which a package entry is initialized. Package entries only keep it.
 */
public final class RequestContext {
}
