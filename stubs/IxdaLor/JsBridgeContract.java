// Stand-in for the AgentWeb library's JS interface holder type (com.just.agentweb, served by no
// registry here), under the name SafeJsBridge implements: registers a page's JS object by name.
package IxdaLor;

public interface JsBridgeContract {

    JsBridgeContract addJavaObject(String name, Object object);
}
