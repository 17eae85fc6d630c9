/*
 * Shows the settings screen: a login/logout button plus a RecyclerView of tappable rows taken from
 * mDatas, where each row carries a key string that decides which screen opens. onCreate builds the
 * rows with initData, attaches the inner adapter, sets the button label with refreshAccountState
 * and registers a local broadcast receiver, which onDestroy unregisters. Which rows appear depends
 * on the guest flag, the login state and AppConfig2 URLs as read when the list is built. Tapping
 * the title five times within two seconds of the first tap rebuilds the list with an extra test
 * configuration row.
 */
package c.l.a.views;

import IxdaLor.SessionManager;
import IxdaLor.StatisticsReporter;
import IxdaLor.StringUtils;
import IxdaLor.UserManager;
import IxdaLor.ViewUtils;
import IxdaLor.AppConfig2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class AppBoxSettingActivity
        extends AppBoxBaseActivity
        implements View.OnClickListener
{

    /**
     * Row keys: initData stores one on each ListItem, and the adapter's click handler matches them
     * with equals, so each value must stay distinct or two rows would open the same screen.
     */
    private static final String key_abunt = "key_abunt";
    private static final String key_customer_service = "key_customer_service";
    private static final String key_reset_password = "key_reset_password";
    private static final String key_app_config = "key_app_config";
    private static final String key_user_agreement = "key_user_agreement";
    private static final String key_user_privacy = "key_user_privacy";
    private static final String key_account_cancellation = "key_account_cancellation";
    private static final String key_recommend = "key_recommend";

    /**
     * Label toggles between login and logout text through refreshAccountState; its click action is
     * chosen by the same login test in onClick.
     */
    private TextView loginBtn;
    private RecyclerView recyclerView;
    private List<ListItem> mDatas;
    private ViewHolderAdapter adapter;
    /**
     * Title tap streak: count of taps and the time of the first tap in the streak, which onClick
     * compares to detect five taps within 2000 ms.
     */
    private int count = 0;
    private long time = 0;
    //是否开放测试选项
    private boolean open_test = false;
    private MsgReceiver msgReceiver;
    /**
     * Fallback page for account cancellation, used only when AppConfig2.accountCancellationUrl is
     * blank at tap time.
     */
    private String account_cancellation_url = "http://file.sample.example/Fe_page/log_out/index.html";

    String aqy_url = "http://box.cdn.sample.example/hotUpdate/minapp_aqy/0.0.1/aiqiyi.wxapkg";
    String tt_url = "http://box.cdn.sample.example/hotUpdate/minapp_jrtt/0.0.1/jinritoutiao.wxapkg";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.setting_layout );

        loginBtn = (TextView) findViewById( R.id.cancel_login );
        loginBtn.setOnClickListener( this );
        ViewUtils.setBackgroundResourceSafe( loginBtn, R.drawable.ripple_bg );

        recyclerView = (RecyclerView) findViewById( R.id.recyclerview );
        recyclerView.setLayoutManager( new LinearLayoutManager( this ) );

        // Fills mDatas before the adapter is attached, so the first layout pass already has every
        // row.
        initData();
        adapter = new ViewHolderAdapter();

        recyclerView.setAdapter( adapter );

        TextView title = (TextView) findViewById( R.id.title );
        title.setText( getString( R.string.setting_text ) );
        title.setOnClickListener( this );

        findViewById( R.id.back ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        } );

        // Must run after loginBtn is looked up, since it sets that view's text.
        refreshAccountState();
        registerLocalReceiver();
    }

    /**
     * Listens only for the "action_refresh_account_state" action; any exception is swallowed, so
     * the screen still opens even if registration fails.
     */
    private void registerLocalReceiver()
    {
        try
        {
            msgReceiver = new MsgReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction( "action_refresh_account_state" );
            LocalBroadcastManager.getInstance( this ).registerReceiver( msgReceiver, intentFilter );
        }
        catch( Exception e )
        {
        }
    }

    /**
     * Skips unregistering when no receiver was created, and ignores errors such as the receiver
     * never having been registered.
     */
    private void unRegisterLocalReceiver()
    {
        try
        {
            if( msgReceiver != null )
            {
                LocalBroadcastManager.getInstance( this ).unregisterReceiver( msgReceiver );
            }
        }
        catch( Exception e )
        {
        }
    }

    @Override
    public void onClick(View v)
    {
        // A logged-in guest counts as logged out here, so a guest sees the login screen rather
        // than being logged out.
        if( v.getId() == R.id.cancel_login )
        {
            if( UserManager.getInstance().isLoggedIn() && !UserManager.guest )
            {
                UserManager.getInstance().logout( true );
                SessionManager.getInstance().clear();
                StatisticsReporter.onOurEvent( "log_out_click", "c.l.a", null, null );
                finish();
            }
            else
            {
                Intent intent = AppBoxLoginActivity.newIntent( this );
                startActivity( intent );
            }
        }
        // Example: taps at 0, 400, 800, 1200 and 1600 ms; the first sets time, and the fifth sees
        // count 5 with 1600 < 2000, so the test row is added. A tap 2000 ms or more after the
        // streak began clears the counter and the flag, so the next tap starts a new streak.
        if( v.getId() == R.id.title )
        {
            count++;
            if( count == 1 )
                time = System.currentTimeMillis();
            if( count >= 5 && ( System.currentTimeMillis() - time ) < 2000 )
            {
                open_test = true;
                initData();
                if( adapter != null )
                    adapter.notifyDataSetChanged();
                return;
            }
            if( ( System.currentTimeMillis() - time ) >= 2000 )
            {
                open_test = false;
                count = 0;
            }
        }

    }

    /**
     * Rebuilds the list in place with clear rather than a new list, because the adapter reads
     * mDatas directly and only sees the new contents after notifyDataSetChanged. Row order is
     * fixed: about, customer service, reset password, agreement, privacy, cancellation,
     * recommendations, then the test row.
     */
    private void initData()
    {
        if( mDatas == null )
        {
            mDatas = new ArrayList<>();
        }
        else
        {
            mDatas.clear();
        }
        ListItem listItem = new ListItem();
        listItem.name = getString( R.string.setting_abunt_text);
        listItem.key = key_abunt;
        mDatas.add( listItem );

        ListItem listItem1 = new ListItem();
        listItem1.name = getString( R.string.setting_coutomer_service_text);
        listItem1.key = key_customer_service;
        mDatas.add( listItem1 );


        // Guests get no reset password row.
        if( !UserManager.guest )
        {
            ListItem listItem6 = new ListItem();
            listItem6.name = getString( R.string.setting_reset_password);
            listItem6.key = key_reset_password;
            mDatas.add( listItem6 );
        }

        // Agreement and privacy rows appear only when their URLs are non-blank, so the web view is
        // never opened without an address.
        if(StringUtils.isNotBlank(AppConfig2.userAgreementUrl)){
            ListItem listItem7 = new ListItem();
            listItem7.name = "用户协议" ;
            listItem7.key = key_user_agreement;
            mDatas.add( listItem7 );
        }
        if(StringUtils.isNotBlank(AppConfig2.userPrivacyUrl)){
            ListItem listItem7 = new ListItem();
            listItem7.name = "隐私政策" ;
            listItem7.key = key_user_privacy;
            mDatas.add( listItem7 );
        }
        // The row is hidden only when the config value is exactly "0"; a blank value still shows
        // it, and the tap then falls back to account_cancellation_url.
        if( UserManager.getInstance().isLoggedIn() && !"0".equals( AppConfig2.accountCancellationUrl) )
        {
            ListItem listItem8 = new ListItem();
            listItem8.name = "账户注销";
            listItem8.key = key_account_cancellation;
            mDatas.add( listItem8 );
        }

        ListItem listItem9 = new ListItem();
        listItem9.name = "个性化推荐设置" ;
        listItem9.key = key_recommend;
        mDatas.add( listItem9 );

        // The test row comes last and exists only while open_test is true.
        if( open_test )
        {
            ListItem listItem2 = new ListItem();
            listItem2.name = "app config";
            listItem2.key = key_app_config;
            mDatas.add( listItem2 );

        }

    }

    @Override
    protected String getPageId()
    {
        return "p_user_setting";
    }

    /**
     * Binds rows by position straight from mDatas; each bind installs a fresh click listener that
     * dispatches on the row's key, so reused views never keep an old row's action.
     */
    class ViewHolderAdapter
            extends RecyclerView.Adapter<ViewHolder>
    {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ViewHolder( LayoutInflater.from( AppBoxSettingActivity.this ).inflate( R.layout.setting_list_item, parent, false ) );

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            final ListItem item = mDatas.get( position );
            holder.text.setText( item.name );

            holder.itemView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    if( key_abunt.equals( item.key ) )
                    {
                        startActivity( new Intent( AppBoxSettingActivity.this, AppBoxAboutActivity.class ) );
                    }
                    else if( key_customer_service.equals( item.key ) )
                    {
                        startActivity( new Intent( AppBoxSettingActivity.this, AppBoxFeedbackActivity.class ) );
                    }
                    else if( key_reset_password.equals( item.key ) )
                    {
                        // Opening the password reset screen also closes settings, unlike the other
                        // rows.
                        startActivity( new Intent( AppBoxSettingActivity.this, AppBoxResetPasswordActivity.class ) );
                        finish();
                    }
                    else if( key_app_config.equals( item.key ) )
                    {
                        startActivity( new Intent( AppBoxSettingActivity.this, TestAppBoxConfigActivity.class ) );
                    }else if( key_user_agreement.equals( item.key ) )
                    {
                        // The callback adds "from" = "p_user" to the intent before the web view
                        // starts; the privacy and cancellation rows do the same.
                        X5WebViewActivity.startWebViewActivity( AppBoxSettingActivity.this, AppConfig2.userAgreementUrl, new X5WebViewActivity.StartPreCall()
                        {
                            @Override
                            public void callIntent(Intent intent)
                            {
                                intent.putExtra( "from", "p_user" );
                            }
                        } );
                    }else if( key_user_privacy.equals( item.key ) )
                    {
                        X5WebViewActivity.startWebViewActivity( AppBoxSettingActivity.this, AppConfig2.userPrivacyUrl, new X5WebViewActivity.StartPreCall()
                        {
                            @Override
                            public void callIntent(Intent intent)
                            {
                                intent.putExtra( "from", "p_user" );
                            }
                        } );
                    }else if( key_account_cancellation.equals( item.key ) ){
                        // Prefers the configured cancellation URL and uses the built-in fallback
                        // when that value is blank.
                        X5WebViewActivity.startWebViewActivity( AppBoxSettingActivity.this,
                                StringUtils.isNotBlank( AppConfig2.accountCancellationUrl)?AppConfig2.accountCancellationUrl: account_cancellation_url, new X5WebViewActivity.StartPreCall()
                        {
                            @Override
                            public void callIntent(Intent intent)
                            {
                                intent.putExtra( "from", "p_user" );
                            }
                        } );
                    }
                    else if( key_recommend.equals( item.key ) )
                    {
                        startActivity( new Intent( AppBoxSettingActivity.this, UserSetRecommendActivity.class ) );
                    }
                }
            } );
        }

        @Override
        public int getItemCount()
        {
            // The null guard returns 0 rows if the adapter is queried before initData has run.
            return mDatas == null ? 0 : mDatas.size();
        }
    }

    /**
     * Caches the row's text view and gives the R.id.root view the ripple background once per
     * holder instead of on every bind.
     */
    class ViewHolder
            extends RecyclerView.ViewHolder
    {
        TextView text;

        public ViewHolder(View itemView)
        {
            super( itemView );

            text = (TextView) itemView.findViewById( R.id.text );
            ViewUtils.setBackgroundResourceSafe( itemView.findViewById( R.id.root ), R.drawable.ripple_bg );
        }
    }

    /**
     * Plain holder pairing a row key with its display text.
     */
    static class ListItem
    {
        public String key;
        public String name;
        public int resIcon;
    }

    @Override
    public void onDestroy()
    {
        // Unregisters here so the local broadcast manager stops delivering to a destroyed
        // activity.
        super.onDestroy();
        unRegisterLocalReceiver();

    }

    /**
     * Uses the same logged-in and non-guest test as onClick, so the label always matches what a
     * tap will do.
     */
    private void refreshAccountState()
    {
        if( UserManager.getInstance().isLoggedIn() && !UserManager.guest )
        {
            loginBtn.setText( getString( R.string.cancel_login_text ) );
        }
        else
            loginBtn.setText( getString( R.string.login_text ) );
    }


    class MsgReceiver
            extends BroadcastReceiver
    {

        private MsgReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            String reason = intent.getStringExtra( "reason" );
            // Both the action and the "reason" extra must match; a broadcast with the right action
            // but another reason is ignored.
            if( StringUtils.isEqual( "action_refresh_account_state", action ) && StringUtils.isEqual( "reason_refresh_account_state", reason ) )
            {
                refreshAccountState();
            }
        }
    }
}
