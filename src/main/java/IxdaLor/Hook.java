package IxdaLor;

/**
 * A hooked system service, as the handler table that answers its calls names it.
 */
public interface Hook {
}
