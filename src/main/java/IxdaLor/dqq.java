package IxdaLor;

import com.youth.banner.listener.OnBannerListener;

/**
 * Told which page of a banner was tapped.
 */
public interface dqq extends OnBannerListener {
}
