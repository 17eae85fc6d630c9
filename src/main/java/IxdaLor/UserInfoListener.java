package IxdaLor;

/**
 * The page hosting a CustomerServiceChat bridge: the web page shows or hides its title image and
 * asks it to follow or stop following user-info changes.
 */
public interface UserInfoListener {

    void setTitleImageVisible(boolean visible);

    void registerUserInfoListener();

    void unRegisterUserInfoListener();
}
