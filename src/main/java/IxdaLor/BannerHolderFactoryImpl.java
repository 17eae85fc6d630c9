/*
 * Factory for the banner that returns a new BannerFragment.BannerViewHolder on every createHolder
 * call.
 */
package IxdaLor;

final class BannerHolderFactoryImpl implements BannerHolderFactory {

    @Override
    public BannerHolder createHolder() {
        return createBannerHolder();
    }

    public BannerFragment.BannerViewHolder createBannerHolder() {
        return new BannerFragment.BannerViewHolder();
    }
}
