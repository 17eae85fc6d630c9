/*
 * Either hands a data-URI intent to MiniAppLauncher and closes, or loads the ProcessTask class
 * named in the "task_class_name" extra and starts it with the "task_data" parcel; any lookup or
 * instantiation failure just finishes. The static pendingIntent carries a result from outside: the
 * next onResume returns it under the stored code and clears it.
 */
package com.dralerio.weapp.hull;

import IxdaLor.MiniAppLauncher;
import IxdaLor.ProcessTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ProcessActivity extends Activity {
    boolean resumed = false;
    ProcessTask task = null;
    int requestCode;
    static Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getData() != null) {
            new MiniAppLauncher(this).launch(intent);
            finish();
            return;
        }

        String className = intent.getStringExtra("task_class_name");
        Intent data = intent.getParcelableExtra("task_data");
        // Defaults to 0 when absent; onResume uses it both as the result code and for
        // finishActivity.
        requestCode = intent.getIntExtra("task_request_code", 0);

        try {
            // Passing false loads the class without running its static initializers; a null name
            // throws and is caught below.
            Class<?> cls = Class.forName(className, false, ProcessActivity.class.getClassLoader());
            if (cls != null && ProcessTask.class.isAssignableFrom(cls)) {
                Object o = cls.newInstance();
                if (o instanceof ProcessTask) {
                    task = (ProcessTask) o;
                    task.start(this, data);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingIntent != null) {
            // The stored Intent is copied, so clearing pendingIntent below leaves the returned
            // result intact.
            setResult(requestCode, new Intent(pendingIntent));
            finishActivity(requestCode);
            finish();
            pendingIntent = null;
        } else if (resumed) {
            // Resumed again without a pending result: finish with an empty one.
            Intent data = new Intent();
            setResult(requestCode, data);
            finishActivity(requestCode);
            finish();
        }
        // Set after the checks, so the first resume right after onCreate never finishes the
        // activity unless a result is pending.
        resumed = true;
    }
}
