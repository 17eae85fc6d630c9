/*
 * Shows storage usage for one plugin app, named by the packageName and appName intent extras, and
 * lets the user clear its data or cache or uninstall it. Each onResume calls startLoad, which
 * reads PluginStorage figures on a new thread and hands them to endLoad on the UI thread to fill
 * the size labels and remember the data and cache sizes shown. The clear actions run their work
 * through that same startLoad path, so sizes reload right after clearing, while uninstall goes
 * through PluginManager2.deletePlugin and reports back through the main-thread handler.
 */
package c.l.a.views;

import IxdaLor.PluginInstaller;
import IxdaLor.AppListManager;
import IxdaLor.StatisticsReporter;
import IxdaLor.ImageLoader2;
import IxdaLor.PluginStorage;
import IxdaLor.RecentAppCleaner;
import IxdaLor.ToastUtils;
import IxdaLor.FileSizeUtil;
import IxdaLor.PluginManager2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.model.SuperApk;
import c.l.a.views.customviews.DialogHelper;

import com.dralerio.droidplugin.IDroidPlugin;

public class AppBoxStorageDetailActivity extends AppBoxBaseActivity implements View.OnClickListener {

    private String packageName;
    private String appName;
    private String appIconUrl;
    /**
     * Whitelisted apps cannot be uninstalled from this screen; onCreate disables and greys the
     * button.
     */
    private boolean isWhiteListApp;

    private ImageView iv_icon;

    private TextView tv_name;
    private TextView tv_total;
    private TextView tv_app;
    private TextView tv_data;
    private TextView tv_cache;
    private TextView btn_eraseData;
    private TextView btn_eraseCache;
    private TextView btn_uninstall;
    private View white_list_tag;

    /**
     * Main-looper handler used to post toasts and finish from background threads and the delete
     * observer; onDestroy drops anything still queued.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Latest storage snapshot, written on the load thread and read by endLoad on the UI thread.
     */
    private PluginStorage.PluginStorageInfo pluginStorageStats;

    //用来记住显示出的是多少的数据， 后面的清理提示使用
    private long lastShowDataSize = 0;
    /**
     * Zero until the first load completes, so the clear buttons report nothing to clear before
     * then.
     */
    private long lastShowCacheSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.layout_appbox_storage_detail_activity );

        Intent intent = getIntent();
        if( intent != null ) {
            packageName = intent.getStringExtra( "packageName" );
            appName = intent.getStringExtra( "appName" );
            // The icon URL is derived from the package name, not passed in the intent.
            appIconUrl = SuperApk.pluginIconUrl( packageName );
            isWhiteListApp = intent.getBooleanExtra( "isWhiteListApp", false);
        }
        // Both extras are required; returning early skips all view setup.
        if( TextUtils.isEmpty( packageName ) || TextUtils.isEmpty( appName ) ) {
            finish();
            return;
        }

        ( (TextView)findViewById( R.id.title ) ).setText( "存储空间详情" );

        findViewById( R.id.back ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppBoxStorageDetailActivity.this.finish();
            }
        } );

        iv_icon = (ImageView)findViewById( R.id.iv_icon );

        tv_name = (TextView)findViewById( R.id.tv_name );
        tv_total = (TextView)findViewById( R.id.tv_total );
        tv_app = (TextView)findViewById( R.id.tv_app );
        tv_data = (TextView)findViewById( R.id.tv_data );
        tv_cache = (TextView)findViewById( R.id.tv_cache );


        btn_eraseData = (TextView)findViewById( R.id.btn_eraseData );
        btn_eraseCache = (TextView)findViewById( R.id.btn_eraseCache );
        btn_uninstall = (TextView)findViewById( R.id.btn_uninstall );
        white_list_tag = findViewById(R.id.white_list_tag);

        btn_eraseData.setOnClickListener( this );
        btn_eraseCache.setOnClickListener( this );
        btn_uninstall.setOnClickListener( this );

        ImageLoader2.displayImage( iv_icon, appIconUrl, R.drawable.app_default_icon);
        tv_name.setText( appName );

        // A whitelisted app gets a disabled, grey uninstall button and a visible whitelist tag.
        btn_uninstall.setEnabled( !isWhiteListApp );
        white_list_tag.setVisibility( isWhiteListApp ? View.VISIBLE : View.GONE );
        btn_uninstall.setBackgroundResource( isWhiteListApp ? R.drawable.color_e0dfe9_drawable : R.drawable.color_7363ff_drawable );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so sizes reflect changes made while the screen was hidden.
        startLoad( null );
    }

    /**
     * Runs the optional call first on the same background thread, so clearing finishes before
     * sizes are re-read; the read is skipped if the activity is already finishing.
     */
    private void startLoad(final Runnable call) {
        new Thread() {
            @Override
            public void run() {
                if( call != null ) {
                    call.run();
                }
                if(AppBoxStorageDetailActivity.this.isFinishing()) {
                    return;
                }
                pluginStorageStats = PluginStorage.getPluginStorageInfo( packageName );
                AppBoxStorageDetailActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        endLoad();
                    }
                } );
            }
        }.start();
    }

    private void endLoad() {
        tv_total.setText( FileSizeUtil.formatSize( pluginStorageStats.getTotalSize() ) );
        // App size is the plugin size plus the APK size.
        tv_app.setText( FileSizeUtil.formatSize( pluginStorageStats.getPluginSize() + pluginStorageStats.getApkSize() ) );

        // Data excludes cache: for example 40 MB plugin data plus 10 MB on the sdcard with 5 MB
        // cache shows 45 MB data and 5 MB cache, so the cache is not counted twice.
        lastShowDataSize = pluginStorageStats.getPluginDataSize() + pluginStorageStats.getSdcardSize() - pluginStorageStats.getCacheSize();
        tv_data.setText( FileSizeUtil.formatSize( lastShowDataSize ) );

        lastShowCacheSize = pluginStorageStats.getCacheSize();
        tv_cache.setText( FileSizeUtil.formatSize( lastShowCacheSize) );

        //卸载是否显示
        try {
            // If the install check throws RemoteException, the button keeps its current
            // visibility.
            if( PluginManager2.getInstance().isInstalled( packageName ) ) {
                btn_uninstall.setVisibility( View.VISIBLE );
            } else {
                btn_uninstall.setVisibility( View.GONE );
            }
        } catch( RemoteException e ) {
        }
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.btn_uninstall:
                // Every action is refused while the package is still being imported.
                if( PluginInstaller.isInstalling( packageName ) ) {
                    ToastUtils.showToast( this, "正在导入,请稍后", Toast.LENGTH_SHORT );
                    return;
                }else {
                    DialogHelper.showLeftAndRightBtnDialog( this, "要删除应用吗?", "系统会永久删除此应用的所有数据。再次使用可能需要重新导入.", "取消", "确定", -1, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    }, new DialogHelper.DialogBtnClickListener() {
                        @Override
                        public void clickLeftBtn() {
                        }

                        @Override
                        public void clickRightBtn() {
                            try {
                                PluginManager2.getInstance().deletePlugin( packageName, new IDroidPlugin.PackageDeleteObserver(){
                                    @Override
                                    public void packageDeleted(final String packageName, final int resultCode) {
                                        // The result is posted to the main-thread handler before
                                        // any toast or finish.
                                        handler.post( new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only result code 1 counts as success: the app is
                                                // reported, dropped from recents, the app list is
                                                // refreshed and the screen closes; any other code
                                                // shows a failure toast.
                                                if( resultCode == 1 ) {
                                                    StatisticsReporter.onEvent( "appmanager_detail_click_uninstall_app", AppBoxStorageDetailActivity.this.packageName );
                                                    ToastUtils.showToast( AppBoxStorageDetailActivity.this, "删除成功", Toast.LENGTH_SHORT );
                                                    RecentAppCleaner.removeRecent( AppBoxStorageDetailActivity.this.packageName );
                                                    AppListManager.getInstance().refreshAppData();
                                                    finish();
                                                } else {
                                                    ToastUtils.showToast( AppBoxStorageDetailActivity.this, "删除失败", Toast.LENGTH_SHORT );
                                                }
                                            }
                                        });
                                    }
                                }, 0);
                                // Shown after the delete request when other plugins are still
                                // installing.
                                if( PluginInstaller.hasInstallingPlugins() ) {
                                    ToastUtils.showToast( AppBoxStorageDetailActivity.this, "正在删除，请稍后", Toast.LENGTH_SHORT );
                                }
                            } catch( Exception e ) {
                                ToastUtils.showToast( AppBoxStorageDetailActivity.this, "删除失败", Toast.LENGTH_SHORT );
                            }
                        }
                    } ).setCanceledOnTouchOutside( false );
                }
                break;
            case R.id.btn_eraseData:
                if( PluginInstaller.isInstalling( packageName ) ) {
                    ToastUtils.showToast( this, "正在导入,请稍后", Toast.LENGTH_SHORT );
                    return;
                }
                // Checks the last size shown, not a fresh reading.
                if( lastShowDataSize == 0 ) {
                    ToastUtils.showToast( this, "数据为0KB，无需清除", Toast.LENGTH_SHORT );
                    return;
                }
                DialogHelper.showLeftAndRightBtnDialog( this, "要删除应用数据吗?", "系统会永久删除此应用的所有数据。删除的内容包括所有文件、帐户、聊天记录等。", "取消", "确定", -1, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }, new DialogHelper.DialogBtnClickListener() {
                    @Override
                    public void clickLeftBtn() {
                    }

                    @Override
                    public void clickRightBtn() {
                        // Clearing data needs confirmation: it force-stops the app (ignoring
                        // RemoteException), clears its storage, reports it and marks the result
                        // OK, then startLoad re-reads the sizes.
                        startLoad( new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PluginManager2.getInstance().forceStop( packageName );
                                } catch( RemoteException e ) {
                                }
                                PluginStorage.clearPlugin( packageName, true );
                                StatisticsReporter.onEvent( "appmanager_detail_click_clear_data", AppBoxStorageDetailActivity.this.packageName );

                                handler.post( new Runnable() {
                                    @Override
                                    public void run() {
                                        // The toast is queued before the reload's endLoad, so it
                                        // reports the data size shown before clearing.
                                        ToastUtils.showToast( AppBoxStorageDetailActivity.this, "已清除数据" + FileSizeUtil.formatSize( lastShowDataSize ), Toast.LENGTH_SHORT );
                                    }
                                } );


                                setResult( RESULT_OK );
                            }
                        } );
                    }
                } ).setCanceledOnTouchOutside( false );
                break;
            case R.id.btn_eraseCache:
                if( PluginInstaller.isInstalling( packageName ) ) {
                    ToastUtils.showToast( this, "正在导入,请稍后", Toast.LENGTH_SHORT );
                    return;
                }
                if( lastShowCacheSize == 0 ) {
                    ToastUtils.showToast( this, "缓存为0KB，无需清除", Toast.LENGTH_SHORT );
                    return;
                }

                // Clearing the cache happens without a confirmation dialog, using the same stop,
                // clear and reload order.
                startLoad( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PluginManager2.getInstance().forceStop( packageName );
                        } catch( RemoteException e ) {
                        }
                        StatisticsReporter.onEvent( "appmanager_detail_click_clear_cache", AppBoxStorageDetailActivity.this.packageName );
                        PluginStorage.clearPluginCache( packageName );

                        handler.post( new Runnable() {
                            @Override
                            public void run() {
                                // Reports the cache size shown before clearing, for the same
                                // queue-order reason as the data toast.
                                ToastUtils.showToast( AppBoxStorageDetailActivity.this, "已清除数据" + FileSizeUtil.formatSize( lastShowCacheSize ), Toast.LENGTH_SHORT );
                            }
                        } );

                        setResult( RESULT_OK );
                    }
                } );
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued toasts and finish calls so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages( null );
    }

    @Override
    protected String getPageId() {
        return "p_user_appadmin_detail";
    }
}
