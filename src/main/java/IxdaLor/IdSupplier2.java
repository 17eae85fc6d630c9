package IxdaLor;

import android.content.Context;

/**
 * interface to supply open-device-ids.
 *
 */
public interface IdSupplier2 {
  /**
   * return true if supported false otherwise.
   * @param context the api context
   * @return true if supported false otherwise
   */
  boolean isSupported(Context context);

  /**
   * @param context the api context.
   * @return device ids wrapper
   */
  IdInfo getIdInfo(Context context);

  /**
   * a device ids wrapper.
   */
  class IdInfo {
    /**
     * Package-private and never set by HeytapIdSupplier, which fills only oaid, so it stays false
     * there.
     */
    boolean limited;

    /**
     * open anonymous identifier field.
     */
    public String oaid;
  }
}
