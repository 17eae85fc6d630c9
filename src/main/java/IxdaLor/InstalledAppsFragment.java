package IxdaLor;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Safe mode: the plugins installed in the plugin framework. A tap starts the plugin.
 */
public class InstalledAppsFragment extends ListFragment {

    private final List<String> packages = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> labels = new ArrayList<>();
        try {
            for (PackageInfo info : PluginManager.getInstance().getInstalledPackages(0)) {
                packages.add(info.packageName);
                labels.add(info.packageName + " " + info.versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        PluginManager.getInstance().startPluginActivity(getActivity(), packages.get(position));
    }
}
