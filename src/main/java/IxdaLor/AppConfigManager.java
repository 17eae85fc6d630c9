package IxdaLor;

/**
 * The name most callers use for the server configuration that ExchangeRate holds.
 */
public class AppConfigManager extends ExchangeRate {
}
