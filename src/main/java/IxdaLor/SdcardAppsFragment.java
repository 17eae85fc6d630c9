package IxdaLor;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Safe mode: the apk files at the top of the external storage, waiting to be installed as
 * plugins. A tap installs one.
 */
public class SdcardAppsFragment extends ListFragment {

    private final List<String> paths = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> names = new ArrayList<>();
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    paths.add(file.getAbsolutePath());
                    names.add(file.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        installPlugin(this, paths.get(position));
    }

    static void installPlugin(final ListFragment fragment, String path) {
        try {
            PluginManager.getInstance().installPackage(path, new PluginManager.PackageInstallObserver() {
                @Override
                public void packageInstalled(final String packageName, final int returnCode) {
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(fragment.getActivity(), packageName + " " + returnCode, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }, 0);
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
