package IxdaLor;

import android.os.IInterface;

/**
 * A client's connection callback to a plugin service, kept by the binder it lives behind.
 */
interface ICallback extends IInterface {
}
