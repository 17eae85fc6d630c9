/*
 * Final, empty subclass of Glide's AppGlideModule that adds no configuration of its own.
 */
package c.l.a.utils.glideprofile;

import com.bumptech.glide.module.AppGlideModule;

public final class AppBoxGlideModule extends AppGlideModule {
}
