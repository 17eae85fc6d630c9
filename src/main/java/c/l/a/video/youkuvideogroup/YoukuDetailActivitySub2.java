/*
 * Subclass of YoukuDetailActivity that adds no members, giving a second distinct activity class.
 */
package c.l.a.video.youkuvideogroup;

import IxdaLor.YoukuDetailActivity;

public class YoukuDetailActivitySub2 extends YoukuDetailActivity {
}
