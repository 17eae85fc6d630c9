/*
 * Registers a handler for each status bar service method name, so calls routed through
 * HookRegistry reach an InvokeProxyBase. Every named handler and the default from createHandler
 * share InvokeProxyBase's two rules. In a sub process a call is absorbed without being forwarded;
 * otherwise it goes through the base class, and security failures become a null result. The named
 * subclasses add no behavior of their own, so registering a name only places that method under
 * these rules. registerMethods fills the shared methods table after the base class has done its
 * own registration.
 */
package IxdaLor;

import android.content.Context;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class StatusBarProxy extends HookRegistry<StatusBarCallback> {
   /**
    * Holds the simple class name; invokeSafely reads it when a SecurityException is caught.
    */
   private static final String TAG;

   static {
      TAG = StatusBarProxy.class.getSimpleName();
   }

   /**
    * The context given here is passed to every handler built in createHandler and registerMethods.
    */
   public StatusBarProxy(Context context, StatusBarCallback callback) {
      super(context, callback);
   }

   @Override
   protected final ContextMethodHandler createHandler() {
      // The default handler is a plain InvokeProxyBase, with the same sub-process and exception
      // rules as the named ones.
      return new InvokeProxyBase(this.context, (byte)0);
   }

   @Override
   protected final void registerMethods() {
      // The base registration runs first; each put below then adds one service method name with a
      // handler instance of its own.
      super.registerMethods();
      this.methods.put("expand", new ExpandProxy(this.context, (byte)0));
      this.methods.put("setHardKeyboardEnabled", new SetHardKeyboardEnabledProxy(this.context, (byte)0));
      this.methods.put("topAppWindowChanged", new TopAppWindowChangedProxy(this.context, (byte)0));
      this.methods.put("setCurrentUser", new SetCurrentUserProxy(this.context, (byte)0));
      this.methods.put("setWindowState", new SetWindowStateProxy(this.context, (byte)0));
      this.methods.put("showRecentApps", new ShowRecentAppsProxy(this.context, (byte)0));
      this.methods.put("hideRecentApps", new HideRecentAppsProxy(this.context, (byte)0));
      this.methods.put("toggleRecentApps", new ToggleRecentAppsProxy(this.context, (byte)0));
      this.methods.put("preloadRecentApps", new PreloadRecentAppsProxy(this.context, (byte)0));
      this.methods.put("cancelPreloadRecentApps", new CancelPreloadRecentAppsProxy(this.context, (byte)0));
      this.methods.put("expandNotificationsPanel", new ExpandNotificationsPanelProxy(this.context, (byte)0));
      this.methods.put("collapsePanels", new CollapsePanelsProxy(this.context, (byte)0));
      // The four disable variants each get their own entry, because entries are keyed by the exact
      // method name.
      this.methods.put("disable", new DisableProxy(this.context, (byte)0));
      this.methods.put("disableForUser", new DisableForUserProxy(this.context, (byte)0));
      this.methods.put("disable2", new Disable2Proxy(this.context, (byte)0));
      this.methods.put("disable2ForUser", new Disable2ForUserProxy(this.context, (byte)0));
      this.methods.put("setIcon", new SetIconProxy(this.context, (byte)0));
      this.methods.put("setIconVisibility", new SetIconVisibilityProxy(this.context, (byte)0));
      this.methods.put("removeIcon", new RemoveIconProxy(this.context, (byte)0));
      this.methods.put("setImeWindowStatus", new SetImeWindowStatusProxy(this.context, (byte)0));
      this.methods.put("expandSettingsPanel", new ExpandSettingsPanelProxy(this.context, (byte)0));
      this.methods.put("registerStatusBar", new RegisterStatusBarProxy(this.context, (byte)0));
      this.methods.put("onPanelRevealed", new OnPanelRevealedProxy(this.context, (byte)0));
      this.methods.put("onPanelHidden", new OnPanelHiddenProxy(this.context, (byte)0));
      this.methods.put("clearNotificationEffects", new ClearNotificationEffectsProxy(this.context, (byte)0));
      this.methods.put("onNotificationClick", new OnNotificationClickProxy(this.context, (byte)0));
      this.methods.put("onNotificationActionClick", new OnNotificationActionClickProxy(this.context, (byte)0));
      this.methods.put("onNotificationError", new OnNotificationErrorProxy(this.context, (byte)0));
      this.methods.put("onClearAllNotifications", new OnClearAllNotificationsProxy(this.context, (byte)0));
      this.methods.put("onNotificationClear", new OnNotificationClearProxy(this.context, (byte)0));
      this.methods.put("onNotificationVisibilityChanged", new OnNotificationVisibilityChangedProxy(this.context, (byte)0));
      this.methods.put("onNotificationExpansionChanged", new OnNotificationExpansionChangedProxy(this.context, (byte)0));
      this.methods.put("setSystemUiVisibility", new SetSystemUiVisibilityProxy(this.context, (byte)0));
      this.methods.put("addTile", new AddTileProxy(this.context, (byte)0));
      this.methods.put("remTile", new RemTileProxy(this.context, (byte)0));
      this.methods.put("clickTile", new ClickTileProxy(this.context, (byte)0));
      this.methods.put("handleSystemNavigationKey", new HandleSystemNavigationKeyProxy(this.context, (byte)0));
   }

   /**
    * Registered under "addTile"; adds nothing to InvokeProxyBase, so its calls get the shared
    * handling.
    */
   static final class AddTileProxy extends InvokeProxyBase {
      private AddTileProxy(Context context) {
         super(context, (byte)0);
      }

      AddTileProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Entry for "clearNotificationEffects"; behaves exactly as InvokeProxyBase.
    */
   static final class ClearNotificationEffectsProxy extends InvokeProxyBase {
      private ClearNotificationEffectsProxy(Context context) {
         super(context, (byte)0);
      }

      ClearNotificationEffectsProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Handler for "clickTile"; absorbed in a sub process, forwarded elsewhere.
    */
   static final class ClickTileProxy extends InvokeProxyBase {
      private ClickTileProxy(Context context) {
         super(context, (byte)0);
      }

      ClickTileProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Used for "collapsePanels" with the inherited sub-process and exception rules.
    */
   static final class CollapsePanelsProxy extends InvokeProxyBase {
      private CollapsePanelsProxy(Context context) {
         super(context, (byte)0);
      }

      CollapsePanelsProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Handler for "disable2ForUser"; it differs from the other disable entries only by its key.
    */
   static final class Disable2ForUserProxy extends InvokeProxyBase {
      private Disable2ForUserProxy(Context context) {
         super(context, (byte)0);
      }

      Disable2ForUserProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Handler for "disable2", inheriting all behavior.
    */
   static final class Disable2Proxy extends InvokeProxyBase {
      private Disable2Proxy(Context context) {
         super(context, (byte)0);
      }

      Disable2Proxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Registered as "disableForUser"; no overrides.
    */
   static final class DisableForUserProxy extends InvokeProxyBase {
      private DisableForUserProxy(Context context) {
         super(context, (byte)0);
      }

      DisableForUserProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Registered as "disable"; no overrides of its own.
    */
   static final class DisableProxy extends InvokeProxyBase {
      private DisableProxy(Context context) {
         super(context, (byte)0);
      }

      DisableProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Entry for "expandNotificationsPanel"; uses the inherited interceptInvoke and invokeSafely.
    */
   static final class ExpandNotificationsPanelProxy extends InvokeProxyBase {
      private ExpandNotificationsPanelProxy(Context context) {
         super(context, (byte)0);
      }

      ExpandNotificationsPanelProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Entry for "expand"; both constructors end in InvokeProxyBase's private one.
    */
   static final class ExpandProxy extends InvokeProxyBase {
      private ExpandProxy(Context context) {
         super(context, (byte)0);
      }

      ExpandProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Entry for "expandSettingsPanel"; identical to the base handler.
    */
   static final class ExpandSettingsPanelProxy extends InvokeProxyBase {
      private ExpandSettingsPanelProxy(Context context) {
         super(context, (byte)0);
      }

      ExpandSettingsPanelProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Entry for "handleSystemNavigationKey", the last name put in registerMethods.
    */
   static final class HandleSystemNavigationKeyProxy extends InvokeProxyBase {
      private HandleSystemNavigationKeyProxy(Context context) {
         super(context, (byte)0);
      }

      HandleSystemNavigationKeyProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Entry for "hideRecentApps"; same rules as the showRecentApps entry.
    */
   static final class HideRecentAppsProxy extends InvokeProxyBase {
      private HideRecentAppsProxy(Context context) {
         super(context, (byte)0);
      }

      HideRecentAppsProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Carries all the behavior shared by every handler in this class; the subclasses only supply
    * constructors.
    */
   static class InvokeProxyBase extends BaseHook {
      private InvokeProxyBase(Context context) {
         super(context);
      }

      /**
       * The byte argument is ignored; it only gives nested and outer code a non-private route to
       * the private one-argument constructor.
       */
      InvokeProxyBase(Context context, byte unused) {
         this(context);
      }

      // In a sub process the status bar call is swallowed instead of being forwarded.
      @Override
      protected final boolean interceptInvoke(Object proxy, Method method, Object[] args) throws RemoteException, ClassNotFoundException {
         // isSubProcess is checked on every call, using this handler's context.
         if (ApplicationBootstrap.isSubProcess(this.context)) {
            // Only void methods get notifyHandled(null); non-void methods return true with no
            // notifyHandled call.
            if (method.getReturnType() == Void.TYPE) {
               this.notifyHandled((Object)null);
            }

            return true;
         } else {
            return super.interceptInvoke(proxy, method, args);
         }
      }

      // Security exceptions are swallowed; other invocation failures are returned as the result.
      @Override
      public final Object invokeSafely(Object proxy, Method method, Object[] args) {
         // Stays null unless the base call returns normally, so each SecurityException path ends
         // with null.
         Object result = null;

         String tag;
         Object[] logArgs;
         try {
            if (false) {
               throw (InvocationTargetException) null;
            }
            result = super.invokeSafely(proxy, method, args);
         } catch (SecurityException e) {
            tag = StatusBarProxy.TAG;
            logArgs = new Object[]{method.getName(), Arrays.toString(args)};
            return result;
         } catch (InvocationTargetException e) {
            handled: {
               // A wrapped SecurityException also yields null; any other wrapped failure, such as
               // an IllegalStateException, makes the InvocationTargetException itself the returned
               // value rather than its cause.
               if (e.getTargetException() instanceof SecurityException) {
                  break handled;
               }

               return e;
            }

            return result;
         }

         return result;
      }
   }

   /**
    * Handles "onClearAllNotifications" with the inherited rules.
    */
   static final class OnClearAllNotificationsProxy extends InvokeProxyBase {
      private OnClearAllNotificationsProxy(Context context) {
         super(context, (byte)0);
      }

      OnClearAllNotificationsProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Handles "onNotificationActionClick"; nothing overridden.
    */
   static final class OnNotificationActionClickProxy extends InvokeProxyBase {
      private OnNotificationActionClickProxy(Context context) {
         super(context, (byte)0);
      }

      OnNotificationActionClickProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Handles "onNotificationClear"; nothing overridden.
    */
   static final class OnNotificationClearProxy extends InvokeProxyBase {
      private OnNotificationClearProxy(Context context) {
         super(context, (byte)0);
      }

      OnNotificationClearProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Handles "onNotificationClick" through InvokeProxyBase alone.
    */
   static final class OnNotificationClickProxy extends InvokeProxyBase {
      private OnNotificationClickProxy(Context context) {
         super(context, (byte)0);
      }

      OnNotificationClickProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Handles "onNotificationError"; a wrapped non-security failure comes back as the exception
    * object.
    */
   static final class OnNotificationErrorProxy extends InvokeProxyBase {
      private OnNotificationErrorProxy(Context context) {
         super(context, (byte)0);
      }

      OnNotificationErrorProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Handles "onNotificationExpansionChanged" with no extra logic.
    */
   static final class OnNotificationExpansionChangedProxy extends InvokeProxyBase {
      private OnNotificationExpansionChangedProxy(Context context) {
         super(context, (byte)0);
      }

      OnNotificationExpansionChangedProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Handles "onNotificationVisibilityChanged" with no extra logic.
    */
   static final class OnNotificationVisibilityChangedProxy extends InvokeProxyBase {
      private OnNotificationVisibilityChangedProxy(Context context) {
         super(context, (byte)0);
      }

      OnNotificationVisibilityChangedProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "onPanelHidden"; behaves the same as the onPanelRevealed entry.
    */
   static final class OnPanelHiddenProxy extends InvokeProxyBase {
      private OnPanelHiddenProxy(Context context) {
         super(context, (byte)0);
      }

      OnPanelHiddenProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "onPanelRevealed"; inherits everything.
    */
   static final class OnPanelRevealedProxy extends InvokeProxyBase {
      private OnPanelRevealedProxy(Context context) {
         super(context, (byte)0);
      }

      OnPanelRevealedProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "preloadRecentApps"; inherits everything.
    */
   static final class PreloadRecentAppsProxy extends InvokeProxyBase {
      private PreloadRecentAppsProxy(Context context) {
         super(context, (byte)0);
      }

      PreloadRecentAppsProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "registerStatusBar"; absorbed in a sub process like every other entry.
    */
   static final class RegisterStatusBarProxy extends InvokeProxyBase {
      private RegisterStatusBarProxy(Context context) {
         super(context, (byte)0);
      }

      RegisterStatusBarProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "remTile", spelled as in registerMethods; no behavior of its own.
    */
   static final class RemTileProxy extends InvokeProxyBase {
      private RemTileProxy(Context context) {
         super(context, (byte)0);
      }

      RemTileProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "removeIcon"; same handling as setIcon and setIconVisibility.
    */
   static final class RemoveIconProxy extends InvokeProxyBase {
      private RemoveIconProxy(Context context) {
         super(context, (byte)0);
      }

      RemoveIconProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "setCurrentUser"; plain InvokeProxyBase behavior.
    */
   static final class SetCurrentUserProxy extends InvokeProxyBase {
      private SetCurrentUserProxy(Context context) {
         super(context, (byte)0);
      }

      SetCurrentUserProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "setHardKeyboardEnabled"; plain InvokeProxyBase behavior.
    */
   static final class SetHardKeyboardEnabledProxy extends InvokeProxyBase {
      private SetHardKeyboardEnabledProxy(Context context) {
         super(context, (byte)0);
      }

      SetHardKeyboardEnabledProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "setIcon"; no members beyond its constructors.
    */
   static final class SetIconProxy extends InvokeProxyBase {
      private SetIconProxy(Context context) {
         super(context, (byte)0);
      }

      SetIconProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "setIconVisibility"; no members beyond its constructors.
    */
   static final class SetIconVisibilityProxy extends InvokeProxyBase {
      private SetIconVisibilityProxy(Context context) {
         super(context, (byte)0);
      }

      SetIconVisibilityProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "setImeWindowStatus"; inherited handling only.
    */
   static final class SetImeWindowStatusProxy extends InvokeProxyBase {
      private SetImeWindowStatusProxy(Context context) {
         super(context, (byte)0);
      }

      SetImeWindowStatusProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "setSystemUiVisibility"; inherited handling only.
    */
   static final class SetSystemUiVisibilityProxy extends InvokeProxyBase {
      private SetSystemUiVisibilityProxy(Context context) {
         super(context, (byte)0);
      }

      SetSystemUiVisibilityProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "setWindowState"; inherited handling only.
    */
   static final class SetWindowStateProxy extends InvokeProxyBase {
      private SetWindowStateProxy(Context context) {
         super(context, (byte)0);
      }

      SetWindowStateProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "showRecentApps"; a SecurityException from the service yields null here.
    */
   static final class ShowRecentAppsProxy extends InvokeProxyBase {
      private ShowRecentAppsProxy(Context context) {
         super(context, (byte)0);
      }

      ShowRecentAppsProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "toggleRecentApps"; inherited handling only.
    */
   static final class ToggleRecentAppsProxy extends InvokeProxyBase {
      private ToggleRecentAppsProxy(Context context) {
         super(context, (byte)0);
      }

      ToggleRecentAppsProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "topAppWindowChanged"; inherited handling only.
    */
   static final class TopAppWindowChangedProxy extends InvokeProxyBase {
      private TopAppWindowChangedProxy(Context context) {
         super(context, (byte)0);
      }

      TopAppWindowChangedProxy(Context context, byte unused) {
         this(context);
      }
   }

   /**
    * Key "cancelPreloadRecentApps"; declared last, though registered right after
    * preloadRecentApps.
    */
   static final class CancelPreloadRecentAppsProxy extends InvokeProxyBase {
      private CancelPreloadRecentAppsProxy(Context context) {
         super(context, (byte)0);
      }

      CancelPreloadRecentAppsProxy(Context context, byte unused) {
         this(context);
      }
   }
}
