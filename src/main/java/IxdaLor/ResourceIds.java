package IxdaLor;

import com.dralerio.weappimpl.R;

/**
 * Resource ids of the mini-program views, looked up by the views that bind them.
 */
public final class ResourceIds {

    public static final class Id {
        public static final int weapp_title = R.id.weapp_title;
        public static final int weapp_back = R.id.weapp_back;
        public static final int weapp_complete = R.id.weapp_complete;
    }
}
