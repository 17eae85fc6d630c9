package c.l.a.utils.glideprofile;

import IxdaLor.GlideModuleBase;

public final class AppBoxGlideModule extends GlideModuleBase {
}
