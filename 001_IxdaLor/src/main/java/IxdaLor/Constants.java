package IxdaLor;

/**
 * Declares no fields or methods and holds no values.
 */
public final class Constants
{
}
