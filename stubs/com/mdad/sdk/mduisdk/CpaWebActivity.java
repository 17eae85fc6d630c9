// Stand-in for the Mdad task SDK's CpaWebActivity: the page of app tasks.
package com.mdad.sdk.mduisdk;

public class CpaWebActivity extends MdadWebActivity {
}
