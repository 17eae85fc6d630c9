/*
 * Adapts download and install callbacks from AppInstallTracker to the feed's app items and their
 * item views, which concrete subclasses look up by package name. For most events the
 * updateImmediately flag picks between redrawing the matching CommApkItemView now and only
 * recording a DownloadStatus on the AppItem for a later bind. onClearState and onInstallSucceed
 * post their work to the handler given to the constructor. The other callbacks touch views on
 * whatever thread calls them.
 */
package IxdaLor;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import IxdaLor.AppItem.DownloadStatus;
import c.l.a.model.SuperApk.ApkState;
import c.l.a.AppBoxApplication;
import c.l.a.views.customviews.CommApkItemView;

public abstract class ApkDownloadListener implements AppInstallTracker.DownloadStateListener {

	@Override
	public void onActionWaiting(String packageName,
			String appName, boolean updateImmediately) {
		AppItem item = findItemByPackageName(packageName);
		// Events for packages with no matching AppItem are dropped here and in every other
		// callback.
		if(item != null){
			if(updateImmediately){
				CommApkItemView itemView = findItemView(packageName);
				if(itemView != null)
					itemView.updateItemState(item.getAppName(), ApkState.WAITING);
			}else{
				// With no immediate redraw, the status is kept on the item so the view can show it
				// when it is next bound.
				item.setStatus(AppItem.DownloadStatus.WAITING);
			}
		}
	}

	@Override
	public void onClearState(final String packageName) {
		try{
			final AppItem item = findItemByPackageName(packageName);
			if(item != null){
				// The view update, status reset and broadcast run on the handler's thread rather
				// than the caller's.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						CommApkItemView itemView = findItemView(packageName);
						// The status reset and the data-center broadcast both happen only when an
						// item view is found for the package.
						if(itemView != null){
							itemView.updateItemState(item.getAppName(), ApkState.NONE);
							item.setStatus(DownloadStatus.NONE);
							//发送广播，通知data center 刷新数据
							Intent intent = new Intent();
							intent.setAction("action_data_center_update");
							intent.putExtra("reason", "reason_data_center_update");
							AppBoxApplication.getInstance().sendBroadcast(intent);
						}
					}
				});
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onCompleted(String packageName, String dstPath,
			boolean updateImmediately) {
		AppItem item = findItemByPackageName(packageName);
		if(item != null){
			if(updateImmediately){
				CommApkItemView itemView = findItemView(packageName);
				if(itemView != null)
					itemView.updateItemDownloadProgress(75);
			}else{
				// A completed download that is not redrawn now leaves the item with no pending
				// status.
				item.setStatus(AppItem.DownloadStatus.NONE);
			}
		}
	}

	@Override
	public void onDownloadPaused(String packageName,
			String appName, boolean updateImmediately) {
		// Pauses that are not shown immediately are ignored, so no paused status is recorded on
		// the item.
		if(updateImmediately){
			AppItem item = findItemByPackageName(packageName);
			if(item != null){
				CommApkItemView itemView = findItemView(packageName);
				if(itemView != null)
					itemView.updateItemState(item.getAppName(), ApkState.DOWNLOADING_PAUSE);
			}
		}
	}

	@Override
	public void onInstallSucceed(final String packageName,
			String dstPath) {
		try{
			final AppItem item = findItemByPackageName(packageName);
			if(item != null){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						CommApkItemView itemView = findItemView(packageName);
						if(itemView != null){
							// This overload takes an extra true flag that the other NONE updates
							// do not pass.
							itemView.updateItemState(item.getAppName(), ApkState.NONE,true);
						}
						Toast.makeText(AppBoxApplication.getInstance(), "导入成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}catch(Exception ex){
			
		}
	}

	@Override
	public void onInstalling(String packageName,
			String appName, boolean updateImmediately) {
		AppItem item = findItemByPackageName(packageName);
		if(item != null){
			// Unlike the other callbacks, updateImmediately is not checked, so the installing
			// state is always pushed to a found view.
			CommApkItemView itemView = findItemView(packageName);
			if(itemView != null)
				itemView.updateItemState(item.getAppName(), ApkState.INSTALLING);
		}
	}

	@Override
	public void onProgressChanged(String packageName, int progress,
			String appName, boolean updateImmediately) {
		AppItem item = findItemByPackageName(packageName);
		if(item != null){
			if(updateImmediately){
				CommApkItemView itemView = findItemView(packageName);
				if(itemView != null)
					itemView.updateItemDownloadProgress(progress);
			}else{
				item.setStatus(AppItem.DownloadStatus.DOWNLOADING);
			}
		}
	}

	@Override
	public void onStartDownload(String packageName, String downloadUrl,
			boolean updateImmediately) {
		try{
			AppItem item = findItemByPackageName(packageName);
			if(item != null){
				if(updateImmediately){
					CommApkItemView itemView = findItemView(packageName);
					if(itemView != null)
						itemView.updateItemState(item.getAppName(), ApkState.DOWNLOADING,0);
				}else{
					item.setStatus(AppItem.DownloadStatus.DOWNLOADING);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Final handler that the constructor stores, used to post the clear and install-success
	 * updates.
	 */
	public final Handler handler;
	
	public ApkDownloadListener(Handler handler){
		this.handler = handler;
	}
	
	abstract AppItem findItemByPackageName(String packageName);
	
	abstract CommApkItemView findItemView(String packageName);
	
}
