package IxdaLor;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Safe mode: the apps installed on the device that are not yet plugins. A tap installs one from
 * its apk.
 */
public class SystemAppsFragment extends ListFragment {

    private final List<String> paths = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> labels = new ArrayList<>();
        for (PackageInfo info : getActivity().getPackageManager().getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            if (app == null || app.sourceDir == null || getActivity().getPackageName().equals(info.packageName)
                    || PluginManager.getInstance().hasPlugin(info.packageName)) {
                continue;
            }
            paths.add(app.sourceDir);
            labels.add(info.packageName);
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SdcardAppsFragment.installPlugin(this, paths.get(position));
    }
}
