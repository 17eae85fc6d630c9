package IxdaLor;

import android.content.Context;
import android.os.IBinder;

public final class PackageBinder extends BaseLoader<PackageService> {

    public PackageBinder(Context context, String packagename, Class cls, IBinder binder) throws ClassNotFoundException {
        super(context, packagename, cls, binder);
    }

    @Override
    protected final BaseModule createProxy() {
        return newBinderService();
    }

    @Override
    public final ServiceHolder createService() {
        return newBinderService();
    }

    private PackageService newBinderService() {
        return new PackageService(this.context, this);
    }
}
