/*
 * Concrete BaseView with nothing beyond the context constructor.
 */
package IxdaLor;

import android.content.Context;

public class SimpleView extends BaseView {
    public SimpleView(Context context) {
        super(context);
    }
}
