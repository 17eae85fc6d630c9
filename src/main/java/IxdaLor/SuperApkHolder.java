/*
 * Static holder for feed state, including the list of store apps offered in the feed and the
 * listener for its downloads.
 */
package IxdaLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuperApkHolder {
	
	static AppItem superApk;
	
	public static FeedItem feedData;
	
	static ApkDownloadListener superApkListener;
	
	//添加加载列表中Apk的过程
		public static List<AppItem> getCommonApks(){
			List<AppItem> resultAps = null;
			try{
				//获取store里面第一个分类的数据
				List<AppItem> tempDatas = AppListManager.getInstance().getAppsByCategory().get(AppListManager.getInstance().getCategoryNames().get(0));
				
				String tempMessage = "getCommonApks tempDatas size=" + tempDatas.size();
				//获取配置信息中已存在apk数据，这些数据不用再加入我们列表中
				final int displayableApkCount = 8;
				HashMap<String, Integer> maps = FeedHelper.getAllPackages();
				String mapsMessage = "getCommonApks maps size=" + maps.size();
				resultAps = new ArrayList<AppItem>();
				int count = 0;
				for(AppItem item : tempDatas){
					if(maps.containsKey(item.getPackageName())){
						continue;
					}
					// Once 8 apps are taken the loop keeps running but adds nothing more.
					if(count < displayableApkCount){
						resultAps.add(item);
						count++;
					}
				}
				
				AppItem moreApkItem = new AppItem();
				moreApkItem.setAppName("superapk_more");
				resultAps.add(moreApkItem);
			}catch(Exception ex){
				ex.printStackTrace();
				resultAps = null;
			}
			return resultAps;
		}
}
