package IxdaLor;

import com.lcodecore.tkrefreshlayout2.TwinklingRefreshLayout2;

/**
 * Told when a page is pulled down to refresh.
 */
public abstract class PageRefreshListener {

    public abstract void onRefresh(TwinklingRefreshLayout2 layout);
}
