package IxdaLor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@link Oaid} persistent store.
 *
 */
final class OaidCache {

  private final SharedPreferences preferences;

  OaidCache(Context context) {
    // Private preferences file; the single key "oaid" holds the value's string form.
    preferences = context.getSharedPreferences("device_register_oaid_refine", Context.MODE_PRIVATE);
  }

  /**
   * store {@link Oaid}.
   * @param oaid {@link Oaid}
   */
  void saveOaid(Oaid oaid) {
    if (null == oaid) {
      return;
    }
    // A null Oaid is ignored, so this never clears the stored value; apply() writes
    // asynchronously.
    preferences.edit().putString("oaid", oaid.getValue().toString()).apply();
  }

  /**
   * load {@link Oaid} .
   * @return {@link Oaid}
   */
  Oaid loadOaid() {
    // When nothing has been stored yet, Oaid.fromString receives an empty string.
    return Oaid.fromString(preferences.getString("oaid", ""));
  }
}
