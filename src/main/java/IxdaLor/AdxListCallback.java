package IxdaLor;

import java.util.List;

public interface AdxListCallback {
    void onRequestSuccess(List<AdxItem> list);

    void onRequestFailed(String s);
}
