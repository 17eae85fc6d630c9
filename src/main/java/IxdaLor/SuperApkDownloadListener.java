/*
 * Supplies the two lookups that ApkDownloadListener needs for the super apk grid. Items come from
 * the shared SuperApkHolder.feedData apk list, and views come from the grid holder in the
 * RecyclerView. Both lookups return null when feedData or its apks list is null.
 */
package IxdaLor;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import c.l.a.views.customviews.CommApkItemView;

final class SuperApkDownloadListener extends ApkDownloadListener{
	
	final RecyclerView recyclerView;
	
	SuperApkDownloadListener(Handler handler, RecyclerView recyclerView){
		super(handler);
		this.recyclerView = recyclerView;
	}
	
	@Override
	AppItem findItemByPackageName(String packageName){
		AppItem resultItem = null;
		if(SuperApkHolder.feedData != null && SuperApkHolder.feedData.apks != null){
			// The first item whose package name equals the argument is returned. Null items and
			// items with an empty package name are skipped.
			for(AppItem item:SuperApkHolder.feedData.apks){
				if(item != null && !TextUtils.isEmpty(item.getPackageName())){
					if(item.getPackageName().equals(packageName)){
						resultItem = item;
						break;
					}
				}
			}
		}
		return resultItem;
	}
	
	@Override
	CommApkItemView findItemView(String packageName){
		CommApkItemView itemView = null;
		// Only the RecyclerView's first child is checked, and it must be an ApkGridHolder. Returns
		// null when the list has no children.
		if(SuperApkHolder.feedData != null && SuperApkHolder.feedData.apks != null && recyclerView.getChildCount() > 0){
			RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(recyclerView.getChildAt(0));
			if(vh != null && vh instanceof ApkGridHolder){
				itemView = ((ApkGridHolder)vh).findApkItemView(packageName);
			}
		}
		return itemView;
	}

}
