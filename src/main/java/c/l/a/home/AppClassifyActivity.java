/*
 * Shows app groups as swipeable pages under a tab strip. onCreate reads the category id and names
 * from the launching Intent, attaches a fragment adapter to the ViewPager and a title adapter to
 * the MagicIndicator, then calls loadClassifies. loadClassifies requests either every category
 * (empty id) or the sub-categories of one id, parses the JSON array into the shared classifies
 * list, and notifies both adapters so pages and tab titles are rebuilt from that same list. The
 * loading view, content view and reload button are switched so that content shows for a non-empty
 * result and the reload button for an empty or unparseable one.
 */
package c.l.a.home;

import IxdaLor.AppDataItem;
import IxdaLor.SubClassifyFragment;
import IxdaLor.ReadTimeManager;
import IxdaLor.AppConfigManager;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;
import IxdaLor.ViewPagerHelper;
import IxdaLor.DensityUtils;
import IxdaLor.CommonNavigator;
import IxdaLor.NavigatorAdapter;
import IxdaLor.PagerIndicator;
import IxdaLor.PagerTitleView;
import IxdaLor.LinePagerIndicator;
import IxdaLor.ColorPagerTitleView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.model.SuperApk;
import c.l.a.service.MinAppService;
import c.l.a.views.ApkDownloadManagerActivity;
import c.l.a.views.AppBoxBaseActivity;
import c.l.a.views.customviews.ScaleTransitionPagerTitleView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppClassifyActivity extends AppBoxBaseActivity {

    private MagicIndicator classifyIndicator;
    private ViewPager classifyPager;
    private ClassifyPagerAdapter pagerAdapter;
    private ClassifyTitleAdapter titleAdapter;
    /**
     * Category id from the Intent. Null or empty selects the all-categories request in
     * loadClassifies, and the value "999" also starts MinAppService in onResume.
     */
    private String classifyId = "";
    private String classifyName = "";
    /**
     * Group name to open first. It is compared exactly, through TextUtils.equals, with each parsed
     * group name to set initialIndex.
     */
    private String subClassifyName = "";
    /**
     * Page selected after a load. When several groups match subClassifyName the last match wins;
     * when none match it keeps its previous value, which is 0 on the first load.
     */
    private int initialIndex = 0;
    /**
     * Both adapters read page count, fragment data and tab titles from this list by index. Each
     * callback assigns a new list rather than clearing it, and the adapters are notified only
     * after it is filled.
     */
    private ArrayList<AppDataItem> classifies = new ArrayList<>();
    private View contentView;
    /**
     * Loading indicator, hidden as soon as any response has been handled.
     */
    private View initialIndexView;
    private View reloadButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_classify_activity);
        TextView title = (TextView) findViewById(R.id.title);
        // getStringExtra returns null for an absent extra; loadClassifies treats a null id like an
        // empty one, and TextUtils.equals accepts null in the later comparisons.
        classifyId = getIntent().getStringExtra("classify_id");
        classifyName = getIntent().getStringExtra("classify_name");
        subClassifyName = getIntent().getStringExtra("sub_classify_name");
        title.setText(classifyName);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppClassifyActivity.this, ApkDownloadManagerActivity.class);
                startActivity(intent);
            }
        });

        initialIndexView = findViewById(R.id.loading_view);
        reloadButton = findViewById(R.id.reload_btn);
        // Retries the same request that loadClassifies chose from classifyId.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadClassifies();
            }
        });
        contentView = findViewById(R.id.classify_content);
        classifyIndicator = (MagicIndicator) findViewById(R.id.classify_indicator);
        classifyPager = (ViewPager) findViewById(R.id.classify_pager);
        // Keeps one page on each side of the current page alive, so neighbouring fragments are not
        // torn down while the user swipes.
        classifyPager.setOffscreenPageLimit(1);
        // The adapter starts over an empty list, so getCount is 0 and no fragment is created until
        // a load fills classifies and notifies it.
        pagerAdapter = new ClassifyPagerAdapter(getSupportFragmentManager());
        classifyPager.setAdapter(pagerAdapter);
        titleAdapter = new ClassifyTitleAdapter();
        // The navigator hosts the title views that titleAdapter builds; a scroll pivot of 0.25
        // places the selected title about a quarter of the way across when the strip scrolls.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(titleAdapter);
        classifyIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(classifyIndicator, classifyPager);

        // The first load runs only after every view and adapter above is assigned, because the
        // callbacks use all of them.
        loadClassifies();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first. startService is called only for classifyId
        // "999", and any exception it throws is caught and ignored so the rest of onResume still
        // runs.
        if(TextUtils.equals("999", classifyId)) {
            try {
                startService(new Intent(this, MinAppService.class));
            } catch (Exception e) {}
        }
        // Each time the screen resumes while AppConfigManager.appWallShow equals "a", all read
        // checks in ReadTimeManager are stopped, with true passed.
        if ("a".equals(AppConfigManager.appWallShow)) {
            ReadTimeManager.getInstance().stopAllReadChecks(true);
        }
    }

    /**
     * Chooses the request from classifyId. All four callbacks parse their body the same way: the
     * body must be a JSON array of objects, each with a "name" string and an "apps" array.
     * Example: [{"name":"Games","apps":[a,b]},{"name":"Tools","apps":[]}] with subClassifyName
     * "Tools" gives two pages, Games and Tools, with initialIndex 1. A group whose apps are all
     * rejected still gets a page.
     */
    private void loadClassifies() {
        if (TextUtils.isEmpty(classifyId)) {
            ApiClient.getInstance().api.getAllClassifies().enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String content) {
                    // Items are appended in array order, so page i and tab i both come from JSON
                    // element i.
                    classifies = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(content);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // getJSONArray and getString throw JSONException when "apps" or "name"
                            // is missing or has the wrong type, which ends the whole parse in the
                            // catch below.
                            JSONArray apkArray = jsonObject.getJSONArray("apps");
                            String groupName = jsonObject.getString("name");
                            ArrayList<SuperApk> superApkList = new ArrayList<>();
                            for (int j = 0; j < apkArray.length(); j++) {
                                // Entries for which fromJson returns null are dropped; the rest of
                                // the group is kept.
                                SuperApk _superApk = SuperApk.fromJson(apkArray.getJSONObject(j));
                                if (_superApk != null) {
                                    superApkList.add(_superApk);
                                }
                            }
                            // Every page gets the same key "page_classify" and viewType 7; only
                            // the name and the app list differ between groups.
                            AppDataItem _item = new AppDataItem();
                            _item.name = groupName;
                            _item.key = "page_classify";
                            _item.viewType = 7;
                            _item.superApks = superApkList;
                            classifies.add(_item);
                            // Example: groups A, B, C and subClassifyName "C" give size 3 after
                            // adding C, so initialIndex becomes 2.
                            if (TextUtils.equals(_item.name, subClassifyName)) {
                                initialIndex = classifies.size() - 1;
                            }
                        }
                        classifies.toString();
                        // A non-empty result shows the content, notifies both adapters so the
                        // pager and tab strip rebuild, and then selects initialIndex. An empty
                        // array leaves no pages, so only the reload button is offered.
                        if (classifies.size() > 0) {
                            initialIndexView.setVisibility(View.INVISIBLE);
                            contentView.setVisibility(View.VISIBLE);
                            reloadButton.setVisibility(View.INVISIBLE);
                            pagerAdapter.notifyDataSetChanged();
                            titleAdapter.notifyDataSetChanged();
                            // Called after notifyDataSetChanged so that the pager already knows
                            // the new page count; with 3 groups and initialIndex 2 it opens the
                            // third page.
                            classifyPager.setCurrentItem(initialIndex);
                        } else {
                            initialIndexView.setVisibility(View.INVISIBLE);
                            contentView.setVisibility(View.INVISIBLE);
                            reloadButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        initialIndexView.setVisibility(View.INVISIBLE);
                        contentView.setVisibility(View.INVISIBLE);
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void OnFailed(int code, String content) {
                    // The error body is parsed exactly as in OnSucceed, and code is not consulted,
                    // so an error response that carries a valid group array still fills the pages.
                    // A non-array body makes JSONArray throw, and the reload button is shown.
                    classifies = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(content);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONArray apkArray = jsonObject.getJSONArray("apps");
                            String groupName = jsonObject.getString("name");
                            ArrayList<SuperApk> superApkList = new ArrayList<>();
                            for (int j = 0; j < apkArray.length(); j++) {
                                SuperApk _superApk = SuperApk.fromJson(apkArray.getJSONObject(j));
                                if (_superApk != null) {
                                    superApkList.add(_superApk);
                                }
                            }
                            AppDataItem _item = new AppDataItem();
                            _item.name = groupName;
                            _item.key = "page_classify";
                            _item.viewType = 7;
                            _item.superApks = superApkList;
                            classifies.add(_item);
                            if (TextUtils.equals(_item.name, subClassifyName)) {
                                initialIndex = classifies.size() - 1;
                            }
                        }
                        classifies.toString();
                        if (classifies.size() > 0) {
                            initialIndexView.setVisibility(View.INVISIBLE);
                            contentView.setVisibility(View.VISIBLE);
                            reloadButton.setVisibility(View.INVISIBLE);
                            pagerAdapter.notifyDataSetChanged();
                            titleAdapter.notifyDataSetChanged();
                            classifyPager.setCurrentItem(initialIndex);
                        } else {
                            initialIndexView.setVisibility(View.INVISIBLE);
                            contentView.setVisibility(View.INVISIBLE);
                            reloadButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        initialIndexView.setVisibility(View.INVISIBLE);
                        contentView.setVisibility(View.INVISIBLE);
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Same handling as the branch above, but only the groups under classifyId are
            // requested.
            ApiClient.getInstance().api.getSubClassifies(classifyId).enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed(String content) {
                    // Same parse and view switching as the all-categories success callback.
                    classifies = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(content);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONArray apkArray = jsonObject.getJSONArray("apps");
                            String groupName = jsonObject.getString("name");
                            ArrayList<SuperApk> superApkList = new ArrayList<>();
                            for (int j = 0; j < apkArray.length(); j++) {
                                SuperApk _superApk = SuperApk.fromJson(apkArray.getJSONObject(j));
                                if (_superApk != null) {
                                    superApkList.add(_superApk);
                                }
                            }
                            AppDataItem _item = new AppDataItem();
                            _item.name = groupName;
                            _item.key = "page_classify";
                            _item.viewType = 7;
                            _item.superApks = superApkList;
                            classifies.add(_item);
                            if (TextUtils.equals(_item.name, subClassifyName)) {
                                initialIndex = classifies.size() - 1;
                            }
                        }
                        classifies.toString();
                        if (classifies.size() > 0) {
                            initialIndexView.setVisibility(View.INVISIBLE);
                            contentView.setVisibility(View.VISIBLE);
                            reloadButton.setVisibility(View.INVISIBLE);
                            pagerAdapter.notifyDataSetChanged();
                            titleAdapter.notifyDataSetChanged();
                            classifyPager.setCurrentItem(initialIndex);
                        } else {
                            initialIndexView.setVisibility(View.INVISIBLE);
                            contentView.setVisibility(View.INVISIBLE);
                            reloadButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        initialIndexView.setVisibility(View.INVISIBLE);
                        contentView.setVisibility(View.INVISIBLE);
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void OnFailed(int code, String content) {
                    // Same as the all-categories failure callback: the error body is parsed, and
                    // code is ignored.
                    classifies = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(content);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONArray apkArray = jsonObject.getJSONArray("apps");
                            String groupName = jsonObject.getString("name");
                            ArrayList<SuperApk> superApkList = new ArrayList<>();
                            for (int j = 0; j < apkArray.length(); j++) {
                                SuperApk _superApk = SuperApk.fromJson(apkArray.getJSONObject(j));
                                if (_superApk != null) {
                                    superApkList.add(_superApk);
                                }
                            }
                            AppDataItem _item = new AppDataItem();
                            _item.name = groupName;
                            _item.key = "page_classify";
                            _item.viewType = 7;
                            _item.superApks = superApkList;
                            classifies.add(_item);
                            if (TextUtils.equals(_item.name, subClassifyName)) {
                                initialIndex = classifies.size() - 1;
                            }
                        }
                        classifies.toString();
                        if (classifies.size() > 0) {
                            initialIndexView.setVisibility(View.INVISIBLE);
                            contentView.setVisibility(View.VISIBLE);
                            reloadButton.setVisibility(View.INVISIBLE);
                            pagerAdapter.notifyDataSetChanged();
                            titleAdapter.notifyDataSetChanged();
                            classifyPager.setCurrentItem(initialIndex);
                        } else {
                            initialIndexView.setVisibility(View.INVISIBLE);
                            contentView.setVisibility(View.INVISIBLE);
                            reloadButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        initialIndexView.setVisibility(View.INVISIBLE);
                        contentView.setVisibility(View.INVISIBLE);
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public String getPageId() {
        // The same page id is reported for every category and sub-category shown here.
        return "p_navi_subcategory";
    }

    /**
     * FragmentPagerAdapter keeps fragments in the FragmentManager by position, so getItem runs
     * only when no fragment exists for a position yet. instantiateItem runs every time a page is
     * attached, which is why data is pushed there: a reused fragment receives the current
     * classifies entry after a reload.
     */
    class ClassifyPagerAdapter extends FragmentPagerAdapter {

        public ClassifyPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // An empty Bundle is passed as arguments; the page receives its data only through
            // setData in instantiateItem.
            return Fragment.instantiate(AppClassifyActivity.this, SubClassifyFragment.class.getName(), bundle);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast holds because getItem always instantiates SubClassifyFragment.
            SubClassifyFragment fragment = (SubClassifyFragment) super.instantiateItem(container, position);
            // position is below getCount, which is classifies.size(), so the lookup stays in range
            // after a reload that changes the count.
            fragment.setData(classifies.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return classifies.size();
        }
    }

    /**
     * Builds one scaling, colour-changing title per group, plus a single line indicator. Like the
     * pager adapter it reads classifies, so both stay the same length after a notify.
     */
    class ClassifyTitleAdapter extends NavigatorAdapter {
        @Override
        public int getCount() {
            return classifies.size();
        }

        @Override
        public PagerTitleView getTitleView(Context context, final int index) {
            // Unselected titles use color_77797D and the selected title color_14192D. The size is
            // taken from a dimension resource and applied in pixels, so it is not scaled a second
            // time.
            ColorPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.color_77797D));
            colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.color_14192D));
            colorTransitionPagerTitleView.setText(classifies.get(index).name);
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_15dp));
            // Clicking a title selects the page at the same index; index is final, so each
            // listener keeps the position its title was built for.
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classifyPager.setCurrentItem(index);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public PagerIndicator getIndicator(Context context) {
            // In MODE_WRAP_CONTENT the line is as wide as the title text. The line height is 3dp
            // converted to pixels, and its start edge accelerates while its end edge decelerates
            // with factor 2 as it moves between titles.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(getResources().getColor(R.color.color_7363ff));
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            indicator.setLineHeight(DensityUtils.dip2px(context, 3.0));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            return indicator;
        }
    }
}
