package IxdaLor;

import android.content.pm.ParceledListSlice;
import android.os.Parcelable;

import java.util.List;

/**
 * Lists handed back as service results, in the parcelled form the service interfaces return.
 */
public class ListResults {

    public static <T extends Parcelable> ParceledListSlice<T> ensureList(List<T> list) {
        return new ParceledListSlice<T>(list);
    }
}
