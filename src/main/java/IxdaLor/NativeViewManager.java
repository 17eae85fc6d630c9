/*
 * Places native Android views over a page web view and routes JSON requests to them. Maps, image
 * and text buttons, video and live players, cameras and canvases are each wrapped in a
 * RoundCornerLayout and stored in views under an id. That id comes from the created view, or from
 * props for addExistingView. A view goes into contentLayer when parentId is 0, or otherwise into
 * an already registered wrapper. Add methods attach the view and then register it; update methods
 * look up the wrapper, find the inner view by class and recompute its layout; remove methods
 * detach and unregister. Text inputs live in fixedLayer and are tracked separately. A global
 * layout listener detects the keyboard and notifies keyboardListeners, and TouchEventDispatcher
 * turns touches into JS touch events.
 */
package IxdaLor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeViewManager {
    /**
     * Parent for both kinds of text input; setScroll never moves it, so its children keep screen
     * positions while the page scrolls.
     */
    private ViewGroup fixedLayer;
    /**
     * Root for every view added with parentId 0, and the view whose tree observer drives keyboard
     * detection; setScroll moves it with the page in portrait.
     */
    ViewGroup contentLayer;
    private PageWebView page;

    /**
     * Maps an id to its wrapper (or to the NativeScrollView itself); a parentId in props is
     * resolved through this map, so a parent must be registered before its children.
     */
    private SparseArray<RoundCornerLayout> views;
    /**
     * InputEditText instances keyed by getInputId, each also present in keyboardListeners until
     * removeTextInput.
     */
    private SparseArray<InputEditText> textInputs;
    /**
     * EditableInput instances keyed by getInputId, each also present in keyboardListeners until
     * removeInput.
     */
    private SparseArray<EditableInput> nativeInputs;
    private Context context;
    /**
     * Every input added by addInputEditText or addTextInput is appended here; layoutListener
     * notifies the entries in list order.
     */
    List<KeyboardHeightListener> keyboardListeners;
    /**
     * Last page scroll passed to setScroll; it is kept even in landscape so onConfigurationChanged
     * can restore it on return to portrait.
     */
    private int scrollX;
    private int scrollY;
    private boolean landscape = false;

    /**
     * contentLayer must exist before startListeningLayout runs, since it registers on that view's
     * observer; layoutListener is already set because field initializers run before the
     * constructor body.
     */
    NativeViewManager(Context context, PageWebView page) {
        this.context = context;
        this.page = page;
        contentLayer = new FrameLayout(context);
        fixedLayer = new FrameLayout(context);
        keyboardListeners = new ArrayList<>();
        nativeInputs = new SparseArray<>(4);
        textInputs = new SparseArray<>(4);
        views = new SparseArray<>(32);
        startListeningLayout();
    }

    /**
     * show is true once the covered height exceeds a third of the screen; height is the pixel gap
     * between the screen bottom and the visible window frame.
     */
    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(boolean show, int height);
    }

    /**
     * Builds new params from props.position, given in dp and scaled by density, of the same class
     * as the wrapper's current params; any other class or a missing position gives null. A height
     * of 0 or less (or a missing one, which optDouble reads as NaN) becomes WRAP_CONTENT, while a
     * missing width casts to 0. Example with density 2, width 100, height 0, left 10, top 20: 200
     * px wide, WRAP_CONTENT high, at margins 20 and 40. With change false the params are only
     * returned, not applied.
     */
    private ViewGroup.LayoutParams createLayoutParams(JSONObject props, RoundCornerLayout view, boolean change) {
        ViewGroup.LayoutParams params = null;
        JSONObject position = props.optJSONObject("position");
        Context context = view.getContext();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (position != null) {
            double width = position.optDouble("width");
            double height = position.optDouble("height");
            double top = position.optDouble("top");
            double left = position.optDouble("left");
            float p = DensityUtils2.getDensity(context);
            if (lp instanceof FrameLayout.LayoutParams) {
                int viewWidth = (int) (width * p);
                int viewHeight = height > 0 ? (int) (height * p) : ViewGroup.LayoutParams.WRAP_CONTENT;
                params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                ((FrameLayout.LayoutParams) params).leftMargin = (int) ((double) p * left);
                ((FrameLayout.LayoutParams) params).topMargin = (int) ((double) p * top);
            } else if (lp instanceof AbsoluteLayout.LayoutParams) {
                int viewWidth = (int) (width * p);
                int viewHeight = height > 0 ? (int) (height * p) : ViewGroup.LayoutParams.WRAP_CONTENT;
                params = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight,
                        (int) (left * p),
                        (int) (top * p));
            }
        }
        // Params are applied only when they were built and the caller asked for it, so an
        // unmatched params type leaves the view where it is.
        if (params != null) {
            if (change) view.setLayoutParams(params);
        }
        return params;
    }

    /**
     * The activated flag doubles as the switch checked by layoutListener; removing before adding
     * keeps repeated calls from registering the listener twice.
     */
    public void startListeningLayout() {
        contentLayer.setActivated(true);
        contentLayer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        contentLayer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void stopListeningLayout() {
        contentLayer.setActivated(false);
        contentLayer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Initial placement goes through LayoutParamsUtils for the target group; the params type it
     * produces is what createLayoutParams later matches when the view is moved.
     */
    private void addViewToGroup(JSONObject props, RoundCornerLayout view, ViewGroup group) {
        JSONObject position = props.optJSONObject("position");
        ViewGroup.LayoutParams params = LayoutParamsUtils.createLayoutParams(group, position, 0, 0);
        group.addView(view, params);
    }

    /**
     * A missing or non-integer viewId counts as not present, so the caller goes on to create the
     * view.
     */
    private boolean hasView(JSONObject props) {
        try {
            int viewId = props.getInt("viewId");
            return views.get(viewId) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Returns the wrapper, not the inner view; use getViewAs for the inner one.
     */
    public View getView(int viewId) {
        return views.get(viewId);
    }

    /**
     * Null when the id is unknown or the wrapper holds no inner view of the requested class.
     */
    public <T extends View> T getViewAs(int viewId, Class<T> clazz) {
        RoundCornerLayout p = views.get(viewId);
        if (p != null) {
            return p.findInnerView(clazz);
        }
        return null;
    }

    ViewGroup getContentLayer() {
        return contentLayer;
    }

    /**
     * Values are always stored but applied only in portrait, so landscape content stays at 0,0.
     */
    void setScroll(int scrollX, int scrollY) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        if (!landscape) {
            contentLayer.setScrollX(scrollX);
            contentLayer.setScrollY(scrollY);
        }
    }

    /**
     * Entering landscape resets contentLayer to 0,0; returning to portrait reapplies the last
     * stored scroll.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            contentLayer.setScrollX(0);
            contentLayer.setScrollY(0);
        } else {
            contentLayer.setScrollX(scrollX);
            contentLayer.setScrollY(scrollY);
        }
    }

    /**
     * The wrapper is registered under the map's own getMapId rather than a props field. The result
     * is false when creation returns null or when parentId names no registered view.
     */
    public boolean addMap(JSONObject props, NativeMapView.CameraChangeListener listener) {
        NativeMapView v = NativeMapView.create(context, page.getInterfaceManager(), props, listener);
        int parentId = props.optInt("parentId", 0);
        if (v != null) {
            RoundCornerLayout pv = new RoundCornerLayout(context, v, true);
            ViewGroup parent = parentId == 0 ? contentLayer : views.get(parentId);
            if (parent != null) {
                addViewToGroup(props, pv, parent);
                int viewId = v.getMapId();
                views.put(viewId, pv);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up by mapId; the wrapper is repositioned before the map receives the remaining props.
     */
    public boolean updateMap(JSONObject props) {
        try {
            int viewId = props.getInt("mapId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            NativeMapView mv = pv.findInnerView(NativeMapView.class);
            if (mv == null) return false;
            createLayoutParams(props, pv, true);
            mv.updateProps(props);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public NativeMapView getMap(JSONObject props) {
        try {
            int viewId = props.getInt("mapId");
            return getViewAs(viewId, NativeMapView.class);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns true without creating anything when the props viewId is already registered. A touch
     * listener is set only for views that are gesture-enabled and not clickable, so clicks and raw
     * touches never both go to the page. The style is applied to the wrapper, not to the inner
     * button.
     */
    public boolean addButton(JSONObject props, View.OnClickListener listener, View.OnTouchListener touchListener) {
        if (hasView(props)) return true;
        NativeImageView b = NativeImageView.create(context, page.getInterfaceManager(), props);
        int parentId = props.optInt("parentId", 0);
        if (b != null) {
            boolean clickable = props.optBoolean("clickable");
            b.setClick(clickable);
            boolean gesture = props.optBoolean("gesture");
            b.setClickListener(listener);
            if (!clickable && gesture) {
                b.setOnTouchListener(touchListener);
            }
            RoundCornerLayout pv = new RoundCornerLayout(context, b, true);
            RoundCornerLayout.applyStyle(pv, props.optJSONObject("style"));
            ViewGroup parent = parentId == 0 ? contentLayer : views.get(parentId);
            if (parent != null) {
                addViewToGroup(props, pv, parent);
                int viewId = b.getViewId();
                views.put(viewId, pv);
                return true;
            }
        }
        return false;
    }

    /**
     * Failures are reported only through the callback: the same message for an unknown id and for
     * a wrapper without a CameraView, and "fail:exception" for any exception, including one thrown
     * inside dispatch.
     */
    public void dispatchCameraCall(JSONObject props, ImageInfoCallback callback) {
        try {
            int cameraId = props.getInt("cameraId");
            RoundCornerLayout p = views.get(cameraId);
            if (p == null) {
                callback.onFail("fail:no cameraId " + cameraId);
                return;
            }
            CameraView v = p.findInnerView(CameraView.class);
            if (v == null) {
                callback.onFail("fail:no cameraId " + cameraId);
                return;
            }
            v.dispatch(props, callback);
        } catch (Exception e) {
            callback.onFail("fail:exception");
        }
    }

    /**
     * The view is made INVISIBLE on entry and stays so until updateView sets it VISIBLE. It is
     * registered under the props viewId. Any exception, including a missing viewId, yields false.
     */
    public boolean addExistingView(JSONObject props, View nv) {
        try {
            int viewId = props.getInt("viewId");
            int parentId = props.optInt("parentId", 0);
            if (nv != null) {
                nv.setVisibility(View.INVISIBLE);
                RoundCornerLayout pv = new RoundCornerLayout(context, nv);
                ViewGroup parent = parentId == 0 ? contentLayer : views.get(parentId);
                if (parent != null) {
                    addViewToGroup(props, pv, parent);
                    views.put(viewId, pv);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Assumes the registered wrapper is attached, since its parent is cast and used directly.
     */
    public boolean removeNativeView(JSONObject props) {
        try {
            int viewId = props.getInt("viewId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            ViewGroup parent = (ViewGroup) pv.getParent();
            parent.removeView(pv);
            views.remove(viewId);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * viewId names the parent, where 0 means contentLayer, and childViewId names the child. The child
     * is detached and its id dropped from views.
     */
    public boolean removeViewFromGroup(int viewId, int childViewId) {
        // A nonzero parent id is resolved through views, so only a registered wrapper or
        // contentLayer can act as the parent.
        ViewGroup parent = viewId == 0 ? contentLayer : views.get(viewId);
        View nv = views.get(childViewId);
        if (parent != null && nv != null) {
            parent.removeView(nv);
            views.remove(childViewId);
            return true;
        }
        return false;
    }

    /**
     * Reports whether the screen point (x, y) falls on native content rather than the web page.
     * Children of contentLayer are checked from the last index down, so the topmost drawn child
     * comes first, using global visible rects. An EditText or RoundCornerLayout under the point
     * ends the scan. A child of any other type sets hit but lets lower children override it. Any
     * exception gives false.
     */
    public boolean hitTest(int x, int y) {
        try {
            boolean hit = false;
            ViewGroup group = contentLayer;
            Rect frame = new Rect();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                frame.setEmpty();
                View child = group.getChildAt(i);
                child.getGlobalVisibleRect(frame);
                if (frame.contains(x, y)) {
                    if (child instanceof EditText) {
                        hit = false;
                        break;
                    }
                    if (child instanceof RoundCornerLayout) {
                        RoundCornerLayout p = (RoundCornerLayout) child;
                        // The third argument tells the wrapper whether the page can scroll:
                        // content height converted from dp to px exceeds the view height by more
                        // than 15. Example at density 2: content 1000 dp is 2000 px, height 1800,
                        // 200 > 15, so true.
                        boolean passableContent = p.dispatchPoint(x, y,
                                DensityUtils2.dpToPx(page.getContext(), page.getContentHeight()) - page.getHeight() > 15
                        );
                        hit = !passableContent;
                        break;
                    } else {
                        hit = true;
                    }
                }
            }
            return hit;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The player is registered under getVideoPlayerId and given the wrapper's params. Those params
     * exist only after addViewToGroup has attached the wrapper, so the order of the two calls
     * matters.
     */
    public boolean addVideoPlayer(JSONObject props, VideoPlayerView2.VideoPlayerListener listener) {
        VideoPlayerView2 v = VideoPlayerView2.create(context, props, listener);
        int parentId = props.optInt("parentId", 0);
        if (v != null) {
            RoundCornerLayout pv = new RoundCornerLayout(context, v);
            ViewGroup parent = parentId == 0 ? contentLayer : views.get(parentId);
            if (parent != null) {
                addViewToGroup(props, pv, parent);
                v.applyLayoutParams(pv.getLayoutParams());
                int viewId = v.getVideoPlayerId();
                views.put(viewId, pv);
                return true;
            }
        }
        return false;
    }

    /**
     * Same flow as addVideoPlayer: attach first, then hand the wrapper's params to the player,
     * then register under getLivePlayerId.
     */
    public boolean addLivePlayer(JSONObject props, LivePlayerView2.LivePlayerEventListener listener) {
        LivePlayerView2 v = LivePlayerView2.create(context, props, listener);
        int parentId = props.optInt("parentId", 0);
        if (v != null) {
            RoundCornerLayout pv = new RoundCornerLayout(context, v);
            ViewGroup parent = parentId == 0 ? contentLayer : views.get(parentId);
            if (parent != null) {
                addViewToGroup(props, pv, parent);
                v.applyLayoutParams(pv.getLayoutParams());
                int viewId = v.getLivePlayerId();
                views.put(viewId, pv);
                return true;
            }
        }
        return false;
    }

    /**
     * The camera view receives the wrapper's params after attachment, and the wrapper is
     * registered under getCamearViewId.
     */
    public boolean addCamera(JSONObject props, CameraView.Listener listener) {
        CameraView v = CameraView.create(context, props, listener);
        int parentId = props.optInt("parentId", 0);
        if (v != null) {
            RoundCornerLayout pv = new RoundCornerLayout(context, v);
            ViewGroup parent = parentId == 0 ? contentLayer : views.get(parentId);
            if (parent != null) {
                addViewToGroup(props, pv, parent);
                v.setLayoutParams(pv.getLayoutParams());
                int viewId = v.getCamearViewId();
                views.put(viewId, pv);
                return true;
            }
        }
        return false;
    }

    /**
     * With gesture set, touches on the wrapper go to a TouchEventDispatcher carrying the props
     * data string, which optString reads as empty when missing. The wrapper is registered under
     * getCanvasId.
     */
    public boolean addCanvas(JSONObject props) {
        CanvasView v = CanvasView.create(context, props, page.getInterfaceManager());
        int parentId = props.optInt("parentId", 0);
        if (v != null) {
            RoundCornerLayout pv = new RoundCornerLayout(context, v, true);
            boolean gesture = props.optBoolean("gesture", false);
            if (gesture) {
                pv.setOnTouchListener(new TouchEventDispatcher(page, props.optString("data")));
            }
            ViewGroup parent = parentId == 0 ? contentLayer : views.get(parentId);
            if (parent != null) {
                addViewToGroup(props, pv, parent);
                int viewId = v.getCanvasId();
                views.put(viewId, pv);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the id only when the wrapper holds a CanvasView, so another view type stored under
     * the same id is left in place.
     */
    public boolean removeCanvas(JSONObject props) {
        try {
            int viewId = props.getInt("canvasId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            CanvasView nv = pv.findInnerView(CanvasView.class);
            if (nv == null) return false;
            ViewGroup group = (ViewGroup) pv.getParent();
            group.removeView(pv);
            views.remove(viewId);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Only repositions the canvas wrapper from props.position; it neither changes visibility nor
     * draws.
     */
    public boolean showCanvas(JSONObject props) {
        try {
            int viewId = props.getInt("canvasId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            CanvasView mv = pv.findInnerView(CanvasView.class);
            if (mv == null) return false;
            createLayoutParams(props, pv, true);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * A missing actions array throws and yields false; reserve defaults to false and is passed to
     * setCommands unchanged.
     */
    public boolean setCanvasActions(JSONObject props) {
        try {
            int viewId = props.getInt("canvasId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            CanvasView mv = pv.findInnerView(CanvasView.class);
            if (mv == null) return false;
            JSONArray actions = props.getJSONArray("actions");
            boolean reserve = props.optBoolean("reserve", false);
            mv.setCommands(actions, reserve);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * True only means the export was handed to the canvas; its outcome arrives through the
     * callback.
     */
    public boolean exportCanvas(JSONObject props, CanvasView.ExportCallback callback) {
        try {
            int viewId = props.getInt("canvasId");
            RoundCornerLayout p = views.get(viewId);
            if (p == null) return false;
            CanvasView mv = p.findInnerView(CanvasView.class);
            if (mv == null) return false;
            mv.exportToFile(props, callback);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Always returns true. The input is registered both as a keyboard listener and in textInputs,
     * and removeTextInput undoes both.
     */
    public boolean addInputEditText(JSONObject props, InputEditText.InputListener listener) {
        InputEditText ie = InputEditText.create(props, fixedLayer, listener);
        keyboardListeners.add(ie);
        textInputs.put(ie.getInputId(), ie);
        return true;
    }

    public boolean updateTextInputStyle(JSONObject props) {
        try {
            int inputId = props.getInt("inputId");
            InputEditText ie = textInputs.get(inputId);
            if (ie != null) {
                ie.applyStyle(props.optJSONObject("style"));
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The keyboard is hidden before the input leaves fixedLayer and both registries.
     */
    public boolean removeTextInput(JSONObject props) {
        try {
            int inputId = props.getInt("inputId");
            InputEditText ie = textInputs.get(inputId);
            if (ie != null) {
                ie.hideKeyboard();
                keyboardListeners.remove(ie);
                fixedLayer.removeView(ie);
                textInputs.remove(inputId);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Native input api
     */

    public void addTextInput(JSONObject props, EditableInput.InputListener listener) {
        EditableInput input = EditableInput.create(props, fixedLayer, listener);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) input.getLayoutParams();
        layoutParams.topMargin -= page.getCurrentPageScrollY();
        input.requestInputFocus();
        keyboardListeners.add(input);
        nativeInputs.put(input.getInputId(), input);
    }

    /**
     * False when the id is unknown; otherwise text and cursor are set together.
     */
    public boolean updateInputValue(int inputId, String value, int cursor) {
        EditableInput input = nativeInputs.get(inputId);
        if (input != null) {
            input.setTextAndCursor(value, cursor);
            return true;
        }
        return false;
    }

    /**
     * Mirrors removeTextInput, but detaching from fixedLayer is delegated to EditableInput.remove.
     */
    public boolean removeInput(int inputId) {
        EditableInput input = nativeInputs.get(inputId);
        if (input != null) {
            input.hideKeyboard();
            keyboardListeners.remove(input);
            EditableInput.remove(input, fixedLayer);
            nativeInputs.remove(inputId);
            return true;
        }
        return false;
    }

    ViewGroup getFixedLayer() {
        return fixedLayer;
    }

    /**
     * Same flow as addButton with a NativeTextButton, which is created without the page's
     * interface manager.
     */
    public boolean addTextButton(JSONObject props, View.OnClickListener listener, View.OnTouchListener touchListener) {
        if (hasView(props)) return true;
        NativeTextButton b = NativeTextButton.create(context, props);
        int parentId = props.optInt("parentId", 0);
        if (b != null) {
            boolean clickable = props.optBoolean("clickable");
            b.setClick(clickable);
            boolean gesture = props.optBoolean("gesture");
            b.setClickListener(listener);
            if (!clickable && gesture) {
                b.setOnTouchListener(touchListener);
            }
            RoundCornerLayout pv = new RoundCornerLayout(context, b, true);
            RoundCornerLayout.applyStyle(pv, props.optJSONObject("style"));
            ViewGroup parent = parentId == 0 ? contentLayer : views.get(parentId);
            if (parent != null) {
                addViewToGroup(props, pv, parent);
                int viewId = b.getViewId();
                views.put(viewId, pv);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls begin() on each inner view that implements Lifecycle; wrappers without an inner view
     * are skipped.
     */
    public void pauseViews() {
        if (views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                int key = views.keyAt(i);
                RoundCornerLayout pv = views.get(key);
                View v = pv.getInnerView();
                if (v == null) {
                    continue;
                }
                if (v instanceof Lifecycle) {
                    Lifecycle lv = (Lifecycle) v;
                    lv.begin();
                }
            }
        }
    }

    /**
     * Calls end() on each inner view that implements Lifecycle; wrappers without an inner view are
     * skipped.
     */
    public void resumeViews() {
        if (views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                int key = views.keyAt(i);
                RoundCornerLayout pv = views.get(key);
                View v = pv.getInnerView();
                if (v == null) {
                    continue;
                }
                if (v instanceof Lifecycle) {
                    Lifecycle lv = (Lifecycle) v;
                    lv.end();
                }
            }
        }
    }

    /**
     * True at the first Lifecycle view that reports isReady. A wrapper with no inner view ends the
     * scan with false, even if a ready view comes later.
     */
    public boolean hasActiveCanvas() {
        if (views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                int key = views.keyAt(i);
                RoundCornerLayout pv = views.get(key);
                View v = pv.getInnerView();
                if (v == null) {
                    return false;
                }
                if (v instanceof Lifecycle) {
                    Lifecycle lv = (Lifecycle) v;
                    if (lv.isReady()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Detaches and unregisters any registered view by viewId; a missing viewId yields false
     * through the caught exception.
     */
    public boolean removeElement(JSONObject props) {
        try {
            int viewId = props.getInt("viewId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv != null) {
                ViewGroup parent = (ViewGroup) pv.getParent();
                parent.removeView(pv);
                views.remove(viewId);
                return true;
            }
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * The inner view must be a NativeTextButton; it is repositioned before its props are updated.
     */
    public boolean updateTextButton(JSONObject props) {
        try {
            int viewId = props.getInt("viewId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            NativeTextButton nv = pv.findInnerView(NativeTextButton.class);
            if (nv == null) return false;
            createLayoutParams(props, pv, true);
            nv.updateProps(props);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Takes the first inner view of any type and makes it visible, which pairs with the INVISIBLE
     * state set by addExistingView. It then repositions the view and, for a NativeImageView,
     * reloads the icon.
     */
    public boolean updateView(JSONObject props) {
        try {
            int viewId = props.getInt("viewId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            View v = pv.findInnerView(View.class);
            if (v == null) return false;
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
            createLayoutParams(props, pv, true);
            if (v instanceof NativeImageView) {
                NativeImageView iv = (NativeImageView) v;
                iv.loadIcon(props);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * While the player is full screen, new params are computed but not set on the wrapper; they
     * still reach the player when built. The result is whatever updateConfig returns.
     */
    public boolean updateLivePlayer(JSONObject props) {
        try {
            int viewId = props.getInt("livePlayerId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            LivePlayerView2 nv = pv.findInnerView(LivePlayerView2.class);
            if (nv == null) return false;
            ViewGroup.LayoutParams params = createLayoutParams(props, pv, !nv.isFullScreen());
            if (params != null) {
                nv.applyLayoutParams(params);
            }
            return nv.updateConfig(props);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The player's handleCommand decides the result; lookup failures give false.
     */
    public boolean operateLivePlayer(JSONObject props) {
        try {
            int viewId = props.getInt("livePlayerId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            LivePlayerView2 nv = pv.findInnerView(LivePlayerView2.class);
            if (nv == null) return false;
            return nv.handleCommand(props);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The player is released before its wrapper is detached and unregistered.
     */
    public boolean removeLivePlayer(JSONObject props) {
        try {
            int viewId = props.getInt("livePlayerId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            LivePlayerView2 nv = pv.findInnerView(LivePlayerView2.class);
            if (nv == null) return false;
            nv.release();
            ViewGroup group = (ViewGroup) pv.getParent();
            group.removeView(pv);
            views.remove(viewId);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Same as updateLivePlayer: the wrapper is resized only when the player is not full screen,
     * and updateConfig gives the result.
     */
    public boolean updateVideoPlayer(JSONObject props) {
        try {
            int viewId = props.getInt("videoPlayerId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            VideoPlayerView2 nv = pv.findInnerView(VideoPlayerView2.class);
            if (nv == null) return false;
            ViewGroup.LayoutParams params = createLayoutParams(props, pv, !nv.isFullScreen());
            if (params != null) {
                nv.applyLayoutParams(params);
            }
            return nv.updateConfig(props);
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean operateVideoPlayer(JSONObject props) {
        try {
            int viewId = props.getInt("videoPlayerId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            VideoPlayerView2 nv = pv.findInnerView(VideoPlayerView2.class);
            if (nv == null) return false;
            return nv.handleCommand(props);
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean removeVideoPlayer(JSONObject props) {
        try {
            int viewId = props.getInt("videoPlayerId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            VideoPlayerView2 nv = pv.findInnerView(VideoPlayerView2.class);
            if (nv == null) return false;
            nv.release();
            ViewGroup group = (ViewGroup) pv.getParent();
            group.removeView(pv);
            views.remove(viewId);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The wrapper is always repositioned, and the same params are also set on the camera view
     * itself.
     */
    public boolean updateCamera(JSONObject props) {
        try {
            int viewId = props.getInt("cameraId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            CameraView nv = pv.findInnerView(CameraView.class);
            if (nv == null) return false;
            ViewGroup.LayoutParams params = createLayoutParams(props, pv, true);
            if (params != null) {
                nv.setLayoutParams(params);
            }
            return nv.update(props);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * onRemove runs on the camera before its wrapper is detached and unregistered.
     */
    public boolean removeCamera(JSONObject props) {
        try {
            int viewId = props.getInt("cameraId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            CameraView nv = pv.findInnerView(CameraView.class);
            if (nv == null) return false;
            nv.onRemove();
            ViewGroup group = (ViewGroup) pv.getParent();
            group.removeView(pv);
            views.remove(viewId);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean removeView2(JSONObject props) {
        try {
            int viewId = props.getInt("viewId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv != null) {
                ViewGroup parent = (ViewGroup) pv.getParent();
                parent.removeView(pv);
                views.remove(viewId);
                return true;
            }
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Returns true when the viewId is already registered. The NativeScrollView is stored in views
     * directly, without a wrapper, and the scroll listener is set only when one is given.
     */
    public boolean addScrollView(JSONObject jsonObject, ScrollBridge.OnScrollListener onjsbridge) {
        if (hasView(jsonObject)) return true;
        NativeScrollView sv = NativeScrollView.create(context, jsonObject);
        if (sv != null && onjsbridge != null) {
            sv.setScrollListener(onjsbridge);
        }
        int parentId = jsonObject.optInt("parentId", 0);
        if (sv != null) {
            ViewGroup parent = parentId == 0 ? contentLayer : views.get(parentId);
            if (parent != null) {
                addViewToGroup(jsonObject, sv, parent);
                views.put(sv.getViewId(), sv);
                return true;
            }
        }
        return false;
    }

    /**
     * The id must name a view added by addScrollView, since the registered view is cast directly
     * and only JSONException is caught.
     */
    public boolean updateScrollView(JSONObject jsonObject) {
        try {
            int viewId = jsonObject.getInt("viewId");
            RoundCornerLayout pv = views.get(viewId);
            if (pv == null) return false;
            createLayoutParams(jsonObject, pv, true);
            return ((NativeScrollView) pv).updateProps(jsonObject);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Keeps keyboardVisible across layout passes and notifies listeners only on a change of state,
     * so repeated layouts with the keyboard still shown send nothing, even if its height changes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        boolean keyboardVisible = false;
        @Override
        public void onGlobalLayout() {
            // Does nothing while stopListeningLayout has cleared the activated flag.
            if (!contentLayer.isActivated()) return;
            Rect r = new Rect();
            contentLayer.getRootView().getWindowVisibleDisplayFrame(r);
            int fullHeight = DensityUtils2.getScreenHeight(contentLayer.getContext());
            // Covered height in pixels, e.g. a 2400 screen with visible bottom 1400 gives 1000,
            // which exceeds 800 and counts as shown.
            int h = fullHeight - r.bottom;
            // the keyboard counts as shown once it covers more than a third of the screen
            boolean show = h > fullHeight / 3;
            if ((keyboardVisible && !show) || (!keyboardVisible && show)) {
                keyboardVisible = show;
                for (int i = 0; i < keyboardListeners.size(); i++) {
                    KeyboardHeightListener p = keyboardListeners.get(i);
                    // Null entries in the list are skipped rather than notified.
                    if (p != null) {
                        p.onKeyboardHeightChanged(show, h);
                    }
                }
            }
        }
    };

    /**
     * Turns touches on a view into TouchStart, TouchEnd and TouchMove events aimed at the page's
     * service web view and page index. Each event carries the fixed data string. Coordinates are
     * divided by density, so x = 300 px at density 3 is sent as 100.
     */
    public static class TouchEventDispatcher implements View.OnTouchListener {
        PageWebView page;
        String data;
        private float density;

        public TouchEventDispatcher(PageWebView p, String data) {
            page = p;
            this.data = data;
            density = DensityUtils2.getDensity(page.getContext());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            JsEvent Jsevent;
            Map<String, Object> params;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Stops ancestor views from intercepting the rest of the gesture, so scrolling
                    // parents do not take it over.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    v.setDuplicateParentStateEnabled(false);
                    Jsevent = new TouchStartEvent();
                    Jsevent.setTarget(page.getServiceWebView(), page.getIndex());
                    JSONObject jsonTouch = new JSONObject();
                    // Each pass replaces jsonTouch, so only the last pointer's item is sent; id is
                    // the pointer index within this event, not getPointerId.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        float x = event.getX(i);
                        float y = event.getY(i);
                        JSONObject item = new JSONObject();
                        try {
                            item.put("id", i);
                            item.put("x", x / density);
                            item.put("y", y / density);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonTouch = item;
                    }
                    params = new HashMap<>();
                    params.put("data", data);
                    params.put("touch", jsonTouch);
                    Jsevent.setData(params);
                    Jsevent.dispatch();
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    Jsevent = new TouchEndEvent();
                    Jsevent.setTarget(page.getServiceWebView(), page.getIndex());
                    JSONObject jsonTouch = new JSONObject();
                    // One object is overwritten for every pointer, so it ends with the last
                    // pointer's values; during an up event the lifting pointer is still counted.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        float x = event.getX(i);
                        float y = event.getY(i);
                        try {
                            jsonTouch.put("id", i);
                            jsonTouch.put("x", x / density);
                            jsonTouch.put("y", y / density);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    params = new HashMap<>();
                    params.put("data", data);
                    params.put("touch", jsonTouch);
                    Jsevent.setData(params);
                    Jsevent.dispatch();
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    Jsevent = new TouchMoveEvent();
                    Jsevent.setTarget(page.getServiceWebView(), page.getIndex());
                    // Move events send every pointer in an array under "touches", unlike the
                    // single "touch" object of start and end.
                    JSONArray jarray = new JSONArray();
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        float x = event.getX(i);
                        float y = event.getY(i);
                        JSONObject item = new JSONObject();
                        try {
                            item.put("id", i);
                            item.put("x", x / density);
                            item.put("y", y / density);
                        } catch (JSONException e) {
                        }
                        jarray.put(item);
                    }
                    params = new HashMap<>();
                    params.put("data", data);
                    params.put("touches", jarray);
                    Jsevent.setData(params);
                    Jsevent.dispatch();
                    return true;
                }
            }
            // Any other action, such as cancel, is consumed without sending an event.
            return true;
        }
    }
}
