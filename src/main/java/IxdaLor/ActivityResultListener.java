/*
 * Callback contract for forwarded activity results, plus a separate completion notice.
 */
package IxdaLor;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onComplete();
}
