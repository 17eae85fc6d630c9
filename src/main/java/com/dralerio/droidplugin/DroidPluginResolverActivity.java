package com.dralerio.droidplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

/**
 * Lets the user choose among the activities that answer an intent. The chosen one is started with
 * the intent, whose extras still carry the caller's resultTo for the activity manager hook.
 */
public class DroidPluginResolverActivity extends Activity implements AdapterView.OnItemClickListener {
    private Intent target;
    private List<ResolveInfo> choices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        target = new Intent(getIntent()).setComponent(null);
        final PackageManager pm = getPackageManager();
        choices = pm.queryIntentActivities(target, 0);
        for (Iterator<ResolveInfo> it = choices.iterator(); it.hasNext(); ) {
            if (getClass().getName().equals(it.next().activityInfo.name)) {
                it.remove();
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<ResolveInfo>(this, R.layout.droidplugin_resolve_list_item, choices) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.droidplugin_resolve_list_item, parent, false);
                }
                ResolveInfo info = getItem(position);
                ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(pm));
                ((TextView) view.findViewById(R.id.text1)).setText(info.loadLabel(pm));
                ((TextView) view.findViewById(R.id.text2)).setText(info.activityInfo.packageName);
                return view;
            }
        });
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo info = choices.get(position);
        target.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        startActivity(target);
        finish();
    }
}
