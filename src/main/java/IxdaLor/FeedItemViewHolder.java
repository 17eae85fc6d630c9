/*
 * Binds a FeedItem to a feed row whose child views are looked up once in the constructor. bindItem
 * branches on viewType. Types 1 and 6 load the first detail picture, and type 5 switches between
 * two refresh views. Text fields are filled only when detail is present. Type 1 also pushes the
 * title and source text right of a computed image column.
 */
package IxdaLor;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;

public class FeedItemViewHolder extends BaseViewHolder {

	public FeedItemViewHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.title);
		imageView = (ImageView) itemView.findViewById(R.id.image);
		imageView2 = (ImageView) itemView.findViewById(R.id.image2);
		imageView3 = (ImageView) itemView.findViewById(R.id.image3);
		subDescView = (TextView) itemView.findViewById(R.id.sub_desc);
		fromTextView = (TextView) itemView.findViewById(R.id.from_text);
		refreshView1 = itemView.findViewById(R.id.refresh1);
		refreshView2 = itemView.findViewById(R.id.refresh2);
		ViewHelper.setBackgroundSafely(itemView, R.drawable.ripple_bg);
	}
	
	@Override
	public void setUpView(Object data, int position, RecyclerView.Adapter viewHolder) {
		bindItem((FeedItem)data, position, viewHolder);

	}
	
	public void bindItem(FeedItem feedItem, int position, RecyclerView.Adapter viewHolder){
		int itemViewType = feedItem.viewType;
		if(itemViewType == 1
				||itemViewType == 6){
			// Types 1 and 6 assume detail is present and pics holds at least one URL.
			ImageLoader2.loadUrlImage(imageView, feedItem.detail.pics.get(0), R.drawable.feed_default_bg);
		}
		//设置刷新按钮
		if(itemViewType == 5){
			// Exactly one of the two refresh views is visible: the second when the item is
			// checked, the first otherwise.
			if(feedItem.checked){
				refreshView1.setVisibility(View.GONE);
				refreshView2.setVisibility(View.VISIBLE);
			}else{
				refreshView1.setVisibility(View.VISIBLE);
				refreshView2.setVisibility(View.GONE);
			}
		}
		
		if (feedItem.detail != null) {
			TextView leftTextView = (TextView) getView(R.id.left_text);
			TextView rightTextView = (TextView) getView(R.id.right_text);

			TextView timeView = (TextView) getView(R.id.time);
			TextView scoreView = (TextView) getView(R.id.score);
			// A non-empty duration shows the time view and hides the all-episode text, and
			// otherwise the reverse.
			if (!TextUtils.isEmpty(feedItem.detail.duration)) {
				setVisibility(timeView, View.VISIBLE);
				setVisibility(rightTextView, View.GONE);
			} else {
				setVisibility(timeView, View.GONE);
				setVisibility(rightTextView, View.VISIBLE);
			}

			setText(leftTextView, feedItem.detail.newestEpisode);
			setText(rightTextView, feedItem.detail.allEpisode);
			setText(timeView, feedItem.detail.duration);
			setText(scoreView, feedItem.detail.score);

			String appName = feedItem.detail.appName;
			setText(fromTextView, "" + appName);

			if (TextUtils.isEmpty(feedItem.detail.content)) {
				setVisibility(subDescView, View.GONE);
			} else {
				setVisibility(subDescView, View.VISIBLE);
				setText(subDescView, feedItem.detail.content);
			}

			setText(titleView, feedItem.detail.title);
		}
		
		
		if(itemViewType == 1){
			// The margin is computed once per holder and then reused for later binds.
			if(itemLeftMargin == 0){
				Resources res = AppBoxApplication.getInstance().getResources();
				int screenWidth = res.getDisplayMetrics().widthPixels;
				int paddingLeft = res.getDimensionPixelOffset(R.dimen.feed_item_paddingleft);
				int imageMargin = res.getDimensionPixelOffset(R.dimen.feed_item_space);
				// With a 1080-pixel screen, 30-pixel padding and 15-pixel spacing, each image is
				// (1080-60-30)/3 = 330 pixels wide, giving a left margin of 360.
				int imageWidth = (screenWidth - (paddingLeft * 2) - (imageMargin * 2)) / 3;
				itemLeftMargin = paddingLeft + imageWidth;
			}
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)fromTextView.getLayoutParams();
			// The layout params are changed in place, so the title and source text start after the
			// first image column.
			layoutParams1.leftMargin = itemLeftMargin;
			layoutParams2.leftMargin = itemLeftMargin;
		}
	
	}
	
	TextView titleView;
	ImageView imageView;
	ImageView imageView2;
	ImageView imageView3;
	TextView subDescView;
	TextView fromTextView;
	View refreshView1;
	View refreshView2;
	
	/**
	 * Cached left margin for type-1 rows, 0 until first computed.
	 */
	private int itemLeftMargin = 0;

}
