/*
 * One entry of the feed list, keyed by viewType, with its detail and summary data, ad info, app
 * list and refresh state. Static helpers turn a detail's score into a star image and its top flag
 * into a tag.
 */
package IxdaLor;

import android.text.TextUtils;

import c.l.a.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class FeedItem {
	
	public FeedItem(int type){
		this(type, null);
	}
	
	public FeedItem(int type, FeedHelper.FeedItem detail){
		viewType = type;
		this.detail = detail;
	}

	public GdtAdInfo extra;
	
	public List<AppItem> apks;

	public FeedHelper.FeedItem detail;
	
	//存放summary数据
	public FeedHelper.FeedItem summary; 
	
	//是否选择了刷新按钮
	boolean checked = false;

	public int position = 0;

	public int count = 0;
	
	public int viewType = 0;
	
	/**
	 * Returns -1 for a null item or empty score and star_0 if the score won't parse; otherwise the
	 * text minus 分 is rounded half-up, so "8.6分" becomes 9 and gets star_5, while 6.5 rounds to 7
	 * and gets star_4.
	 */
	public static int getStarDrawable(FeedHelper.FeedItem item){
		int res = -1;
		if(item != null){
			String score = item.score;
			if(!TextUtils.isEmpty(score)){
				score  = score.replace("分", "");
				try{
					double d = Double.valueOf(score);
					BigDecimal bigDecimal = new BigDecimal(d);
					double intResult = bigDecimal.setScale(0, RoundingMode.HALF_UP).doubleValue();
					
					if(intResult >= 9){
						return R.drawable.star_5;
					}else if(intResult >= 7){
						return R.drawable.star_4;
					}else if(intResult >= 5){
						return R.drawable.star_3;
					}else if(intResult >= 3){
						return R.drawable.star_2;
					}else if(intResult >= 1){
						return R.drawable.star_1;
					}else{
						return R.drawable.star_0;
					}
				}catch(Exception ex){}
				return R.drawable.star_0;
			}
		}
		return res;
	}
	

	/**
	 * The tag that follows the source name: a top item is marked, any other gets none.
	 */
	public static String getEmptyTag(c.l.a.presenters.FeedHelper.FeedItem item){
		return item != null && item.is_feed_top ? "  置顶" : "";
	}
}
