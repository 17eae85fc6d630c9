/*
 * Abstract View that only passes the context to its superclass.
 */
package IxdaLor;

import android.content.Context;
import android.view.View;

public abstract class BaseView extends View {
    public BaseView(Context context) {
        super(context);
    }
}
