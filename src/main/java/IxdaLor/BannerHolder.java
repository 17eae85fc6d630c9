package IxdaLor;

import com.zhouwei.mzbanner.MZBannerView;

/**
 * Makes the view of one banner page and binds its item to it.
 */
public interface BannerHolder<T> extends MZBannerView.PageHolder<T> {
}
