package IxdaLor;

import android.text.TextUtils;

/**
 * open anonymous device identifier value.
 *
 */
final class Oaid {

  private final String value;

  Oaid(String value) {
    this.value = value;
  }

  String getValue() {
    return value;
  }

  /**
   * parse the stored form.
   * @param value stored form
   * @return {@link Oaid}, null when nothing is stored
   */
  static Oaid fromString(String value) {
    if (TextUtils.isEmpty(value)) {
      return null;
    }
    return new Oaid(value);
  }
}
