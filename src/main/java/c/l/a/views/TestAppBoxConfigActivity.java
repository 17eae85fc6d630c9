package c.l.a.views;

import IxdaLor.SharedPrefs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;

public class TestAppBoxConfigActivity extends AppBoxBaseActivity implements View.OnClickListener {
    EditText host_config;
    Button feed_test_server;
    /**
     * Mirrors the stored flag. It is set in onCreate and flipped on each tap, so the label and the
     * saved value stay in step.
     */
    private boolean feedTest;

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_app_config);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("app user config");
        host_config = (EditText) findViewById(R.id.host_config);
        String defaultUrl = "http://api.configserver.example/user";
        String url = SharedPrefs.getString2("file_user_data", "app_user_host_config", defaultUrl);
        host_config.setText(url);
        // Moves the cursor after the last character so the user can edit the end of the URL
        // directly.
        host_config.setSelection(host_config.getText().length());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View restet = findViewById(R.id.reset);
        restet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same literal as the default in onCreate, so the two must be changed together.
                // Reset only changes the field; nothing is saved until onDestroy.
                String defaultUrl = "http://api.configserver.example/user";
                host_config.setText(defaultUrl);
                host_config.setSelection(host_config.getText().length());
            }
        });

        feed_test_server = (Button) findViewById(R.id.feed_test_server);
        this.feedTest = SharedPrefs.getBoolean2("file_user_data", "feed_use_test_server", false);
        // The label names the server a tap would switch to, so a true flag shows the
        // production-server text.
        if (feedTest) {
            feed_test_server.setText("使用feed正式服务器");
        } else {
            feed_test_server.setText("使用feed测试服务器");
        }

        feed_test_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedTest = !feedTest;
                if (feedTest) {
                    feed_test_server.setText("使用feed正式服务器");
                    Toast.makeText(TestAppBoxConfigActivity.this, "已切换到测试服务器，重启App生效", Toast.LENGTH_SHORT).show();
                } else {
                    feed_test_server.setText("使用feed测试服务器");
                    Toast.makeText(TestAppBoxConfigActivity.this, "已切换到正式服务器，重启App生效", Toast.LENGTH_SHORT).show();
                }
                SharedPrefs.putBoolean("file_user_data", "feed_use_test_server", feedTest);
                // Drops the stored feed config entry whenever the flag changes, in line with the
                // toast saying the switch applies after a restart.
                SharedPrefs.remove("file_feed_config", "feed_config_data");
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(host_config.getText().toString()) && host_config.getText().toString().startsWith("http://")) {
            SharedPrefs.putString("file_user_data", "app_user_host_config", host_config.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {

    }
}
