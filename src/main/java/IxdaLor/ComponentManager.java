package IxdaLor;

/**
 * The handler table of a BaseLoader, as its loader hands it out.
 */
public interface ComponentManager extends ServiceHolder {
}
