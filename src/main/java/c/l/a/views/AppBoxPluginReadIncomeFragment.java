/*
 * Shows the apps whose use earns reading rewards, each with its claim progress, in a list fed by a
 * loader that fetches reward info for the current user id. MydataLoader.parseData stores the
 * parsed RewardInfo in mRewardInfo. If the server lists app usages, it hands them to
 * ReadTimeManager and tops them up from the star subarea through handlerDatas; if not,
 * getDefaultData builds the list from that subarea alone. refreshUI then redraws the adapter and
 * pushes the total reward to the host activity. Row 0 reads mRewardInfo for its header, and
 * tapping a row launches that plugin and closes the host activity.
 */
package c.l.a.views;

import IxdaLor.AppSubarea;
import IxdaLor.ApiClient;
import IxdaLor.AppListManager;
import IxdaLor.BaseListFragment;
import IxdaLor.BaseListLoader;
import IxdaLor.BaseRecyclerAdapter;
import IxdaLor.BaseView;
import IxdaLor.BaseViewHolder;
import IxdaLor.ImageLoader2;
import IxdaLor.PagedListLoader;
import IxdaLor.PluginLaunchManager;
import IxdaLor.ReadTimeManager;
import IxdaLor.UserManager;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.model.SuperApk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;

public class AppBoxPluginReadIncomeFragment extends BaseListFragment {
    /**
     * Created by onCreateDataLoader. The adapter and the bind code read items through this field,
     * and getItemCount treats null as an empty list.
     */
    private MydataLoader mydataLoader;
    /**
     * Last parsed reward info. It is set only in parseData and read by setTotalIncome and by the
     * row-0 header bind.
     */
    private ReadTimeManager.RewardInfo mRewardInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Lays the rows out as a single vertical list.
     */
    @Override
    public void onRecyclerViewCreated(RecyclerView rv) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
    }

    /**
     * Every resume is paired with a pause in onPause, so ReadTimeManager sees when this screen
     * is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        ReadTimeManager.resumeFromActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        ReadTimeManager.pauseFromActivity();
    }

    @Override
    public String getPageId() {
        return null;
    }

    /**
     * With load-more off, the list comes from one fetch, and that fetch ignores the step and limit
     * it is given.
     */
    @Override
    public boolean supportLoadMore() {
        return false;
    }

    @Override
    public View getNoDataView() {
        // Inflated without a parent; this is the view the base list fragment asks for when there
        // is nothing to show.
        return LayoutInflater.from(getActivity()).inflate(R.layout.plugin_read_income_no_data_layout, null);
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // The adapter gets the mydataLoader field as it is at this call.
        return new AccountAdapter(getActivity(), mydataLoader);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // Assigns the field as well as returning it, so the base fragment, the adapter and the
        // bind code share one loader instance.
        return mydataLoader = new MydataLoader(false, true);
    }

    /**
     * Writes the total flash reward, with its coin suffix, into the host activity's header. It
     * does nothing before the first successful parse or once getActivity() returns null.
     */
    public void setTotalIncome() {
        AppBoxPluginReadInComeActivity activity = (AppBoxPluginReadInComeActivity) getActivity();
        if (activity != null && mRewardInfo != null) {
            activity.setTotal_income(mRewardInfo.totalRewardFlash + "闪电币");
        }
    }

    /**
     * Fallback list used when the server returns no app usages. Only the "star_app_list" subarea
     * contributes. Of its apps, only those of type "apk" are taken, in list order, up to 10. Each
     * gets a totalCount of 5 and no progress. The result is not stored in ReadTimeManager.
     */
    private List<ReadTimeManager.RewardInfo.AppUsage> getDefaultData() {
        Map<String, AppSubarea> mapAppSubarea = AppListManager.getInstance().getSubareaMap();
        Iterator iterator = mapAppSubarea.entrySet().iterator();
        List<ReadTimeManager.RewardInfo.AppUsage> appList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String subareaName = (String) entry.getKey();

            // Skipped explicitly; only the star subarea below adds rows.
            if ("common_app_list".equals(subareaName)) {
                continue;
            }

            if ("star_app_list".equals(subareaName)) {
                AppSubarea appSubarea = (AppSubarea) entry.getValue();
                ArrayList<SuperApk> appLists = appSubarea.getAppList();
                if (appList.size() > 10) {
                    break;
                }

                if (appLists != null) {
                    for (int i = 0; i < appLists.size(); i++) {
                        SuperApk apk = appLists.get(i);
                        ReadTimeManager.RewardInfo.AppUsage usage = new ReadTimeManager.RewardInfo.AppUsage();
                        usage.totalCount = 5;
                        usage.packageName = apk.getPackageName();
                        usage.appName = apk.getAppName();
                        usage.downloadUrl = apk.getApkUrl();
                        // A usage object is built for every app but added only if it is an apk and
                        // fewer than 10 rows exist. For example, with 15 star apps of which 12 are
                        // apks, the list keeps the first 10 apks in order.
                        if (appList.size() < 10 && "apk".equals(apk.getAppType())) {
                            appList.add(usage);
                        }
                    }
                }
            }
        }

        return appList;
    }

    /**
     * Returns the server list unchanged if it has more than 10 entries. Otherwise it copies the
     * list and appends star-subarea apk apps whose package is not already in it, until there are
     * 10 rows. Example: 3 server usages and 12 star apks, one sharing a server package, leave 11
     * candidates; the first 7 of them are appended, giving 10. With exactly 10 server entries,
     * nothing is appended. Appended usages carry totalCount 5 and no status.
     */
    private List<ReadTimeManager.RewardInfo.AppUsage> handlerDatas(List<ReadTimeManager.RewardInfo.AppUsage> apkInfoList) {
        if (apkInfoList != null && apkInfoList.size() > 10) {
            return apkInfoList;
        } else {
            // Package names from the server list, used only as a key set to skip apps the server
            // already reported.
            Map<String, String> apkPackages = new ArrayMap<>();
            List<ReadTimeManager.RewardInfo.AppUsage> appList = new ArrayList<>();
            appList.addAll(apkInfoList);
            for (int i = 0; i < apkInfoList.size(); i++) {
                ReadTimeManager.RewardInfo.AppUsage apk = apkInfoList.get(i);
                apkPackages.put(apk.packageName, apk.packageName);
            }

            Map<String, AppSubarea> mapAppSubarea = AppListManager.getInstance().getSubareaMap();
            Iterator iterator = mapAppSubarea.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String subareaName = (String) entry.getKey();
                if ("common_app_list".equals(subareaName)) {
                    continue;
                }
                if ("star_app_list".equals(subareaName)) {
                    AppSubarea appSubarea = (AppSubarea) entry.getValue();
                    ArrayList<SuperApk> appLists = appSubarea.getAppList();
                    if (appList.size() > 10) {
                        break;
                    }
                    if (appLists != null) {
                        for (int i = 0; i < appLists.size(); i++) {
                            SuperApk apk = appLists.get(i);
                            ReadTimeManager.RewardInfo.AppUsage usage = new ReadTimeManager.RewardInfo.AppUsage();
                            usage.totalCount = 5;
                            usage.packageName = apk.getPackageName();
                            usage.appName = apk.getAppName();
                            usage.downloadUrl = apk.getApkUrl();
                            // An app is added only if all three hold: the list has fewer than 10
                            // rows, its package is not among the server packages, and its type is
                            // apk.
                            if (appList.size() < 10 && !apkPackages.containsKey(usage.packageName) && "apk".equals(apk.getAppType())) {
                                appList.add(usage);
                            }
                            if (appList.size() > 10) {
                                break;
                            }
                        }
                    }
                }
            }

            return appList;
        }
    }

    /**
     * Loader for this screen: one request per load, with the JSON parsed into AppUsage rows and
     * the UI refreshed on delivery.
     */
    class MydataLoader extends PagedListLoader<ReadTimeManager.RewardInfo.AppUsage> {

        public MydataLoader(boolean _autoReload, boolean _autoLoad) {
            super(_autoReload, _autoLoad);
        }

        @Override
        public List<ReadTimeManager.RewardInfo.AppUsage> parseData(JSONObject object) {
            // A null body, or a data object that RewardInfo.parse turns into null, yields a null
            // list and leaves mRewardInfo as it was.
            if (object == null) {
                return null;
            }

            ReadTimeManager.RewardInfo info = ReadTimeManager.RewardInfo.parse(object.optJSONObject("data"));
            if (info == null) {
                return null;
            }
            // Stored before the list branch, so the header progress and total income come from
            // this response even when the fallback list is shown.
            mRewardInfo = info;
            if (info.appUsages != null && info.appUsages.size() > 0) {
                // Only a response that has usages is pushed to ReadTimeManager; the fallback
                // branch leaves whatever it held before.
                ReadTimeManager.getInstance().setRewardInfo(info);
                return handlerDatas(info.appUsages);
            } else {
                return getDefaultData();
            }
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int step, int limit) {
            // Step and limit are not used; the request carries only the user's yid.
            return ApiClient.getInstance().api.fetchRewardInfo(UserManager.getInstance().getYid());
        }

        @Override
        public void onFailureData(int step, String error) {

        }

        @Override
        public void refreshUI(int dataCode, int offset, int count) {
            // Redraws the whole list whatever the offset and count, then refreshes the activity's
            // total income line.
            mAdapter.notifyDataSetChanged();
            setTotalIncome();
        }
    }


    @Override
    public BaseView getBottomLoadingView() {
        // No footer loading view is supplied.
        return null;
    }

    /**
     * Single-row-type adapter that reads items straight from the outer mydataLoader field.
     */
    class AccountAdapter extends BaseRecyclerAdapter {
        public static final int TYPE_NORMAL = 1;

        public AccountAdapter(Context context, BaseListLoader mDataLoader) {
            super(context, mDataLoader);
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_NORMAL) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_income_list_item, parent, false);
                return new AccountDetailHolder(itemView);
            }
            // Reached only for a view type other than TYPE_NORMAL, which coverGetItemViewType
            // never returns.
            return null;
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, final int position) {
            if (holder instanceof AccountDetailHolder) {
                if (mydataLoader.getItem(position) instanceof ReadTimeManager.RewardInfo.AppUsage) {
                    final ReadTimeManager.RewardInfo.AppUsage reward = (ReadTimeManager.RewardInfo.AppUsage) mydataLoader.getItem(position);
                    // Only the first row shows the header, with the overall finished and total
                    // counts from mRewardInfo. Other rows hide it explicitly, because a recycled
                    // holder may still have it visible.
                    if (position == 0) {
                        ((AccountDetailHolder) holder).header.setVisibility(View.VISIBLE);
                        String text = "进度（" + mRewardInfo.finishedCount + "/" + mRewardInfo.totalCount + ")";
                        ((AccountDetailHolder) holder).processText.setText(text);
                    } else {
                        ((AccountDetailHolder) holder).header.setVisibility(View.GONE);
                    }
                    ((AccountDetailHolder) holder).name.setText(reward.appName);
                    // The icon URL is derived from the package name, not stored in the usage, so
                    // fallback rows get icons too.
                    String url = SuperApk.pluginIconUrl(reward.packageName);
                    ImageLoader2.displayIcon(((AccountDetailHolder) holder).icon, url, R.drawable.app_default_icon);
                    // The status "finished" shows a completed label in one color. Any other
                    // status, including the empty status on fallback rows, shows the claimed count
                    // over the total count in the other color, e.g. 2/5.
                    if ("finished".equals(reward.status)) {
                        ((AccountDetailHolder) holder).status.setTextColor(0xFF68C454);
                        ((AccountDetailHolder) holder).status.setText("已完成");
                    } else {
                        ((AccountDetailHolder) holder).status.setTextColor(0xFFFF6951);
                        ((AccountDetailHolder) holder).status.setText("已领取：" + reward.finishedCount + "/" + reward.totalCount);
                    }

                    ((AccountDetailHolder) holder).click_area.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Context activity = view.getContext();
                            // Launches with the source tag "app_income_page" and the row position;
                            // empty strings and -1 fill the remaining arguments.
                            PluginLaunchManager.launchPlugin(activity, reward.packageName, reward.appName, SuperApk.pluginIconUrl(reward.packageName), reward.downloadUrl, "", "", "", "app_income_page", position, -1D);
                            // Closes the host activity once the launch call returns.
                            getActivity().finish();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Covers a count request made before the loader field is assigned.
            if (mydataLoader == null) {
                return 0;
            }
            return mydataLoader.getDataCount();
        }

        @Override
        public int coverGetItemViewType(int position) {
            return TYPE_NORMAL;
        }
    }

    /**
     * Holds the row views; binding happens in coverOnBindViewHolder, so setUpView is empty.
     */
    class AccountDetailHolder extends BaseViewHolder<ReadTimeManager.RewardInfo.AppUsage> {
        TextView name;
        TextView status;
        ImageView icon;
        TextView processText;
        View header;
        View click_area;

        public AccountDetailHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.title);
            status = (TextView) itemView.findViewById(R.id.status);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            header = itemView.findViewById(R.id.header);
            processText = (TextView) itemView.findViewById(R.id.process_text);
            click_area = itemView.findViewById(R.id.click_area);
        }

        @Override
        public void setUpView(ReadTimeManager.RewardInfo.AppUsage item, int position, RecyclerView.Adapter adapter) {

        }
    }
}
