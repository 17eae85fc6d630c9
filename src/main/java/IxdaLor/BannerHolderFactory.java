package IxdaLor;

import com.zhouwei.mzbanner.MZBannerView;

/**
 * Makes the holder of each banner page.
 */
public interface BannerHolderFactory extends MZBannerView.HolderCreator<BannerHolder> {
}
