package IxdaLor;

/**
 * value computed once, on the first get, and kept.
 *
 * @param <T> value type
 */
abstract class Singleton<T> {

  private volatile T instance;

  /**
   * compute the value.
   * @param args the arguments of the first get
   * @return value
   */
  protected abstract T checkVersion(Object... args);

  final T get(Object... args) {
    if (null == instance) {
      synchronized (this) {
        if (null == instance) {
          instance = checkVersion(args);
        }
      }
    }
    return instance;
  }
}
