// Stand-in for the Mdad task SDK's WechatTaskWebViewActivity: the page of WeChat tasks.
package com.mdad.sdk.mduisdk;

public class WechatTaskWebViewActivity extends MdadWebActivity {
}
