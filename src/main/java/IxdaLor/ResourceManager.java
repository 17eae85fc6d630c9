package IxdaLor;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The images the app has loaded: their memory cache, and the loads still going over the network.
 */
public class ResourceManager {
    private static ResourceManager instance;
    private final Context context;
    private final Cache cache = new Cache();
    private final Network network = new Network();

    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager(context.getApplicationContext());
        }
        return instance;
    }

    private ResourceManager(Context context) {
        this.context = context;
    }

    public Cache getCache() {
        return cache;
    }

    public Network getNetwork() {
        return network;
    }

    public class Cache {
        public void clear() {
            Glide.get(context).clearMemory();
        }
    }

    public class Network {
        public void stop() {
            Glide.with(context).pauseAllRequests();
        }
    }
}
