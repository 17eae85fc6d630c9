// Stand-in for the Meiqia customer-service SDK's settings: holds the image loader a chat screen
// would show pictures with; the stand-in conversation screen shows text only.
package IxdaLor;

public class MeiqiaConfig {

    private static ImageLoader5 imageLoader;

    public static void setImageLoader(ImageLoader5 loader) {
        imageLoader = loader;
    }
}
