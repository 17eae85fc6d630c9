// Stand-in for the AgentWeb library's web view type setting (com.just.agentweb, served by no
// registry here), under the name SafeJsBridge reads: 2 marks a web view that is safe on every API
// level; the app's web pages use the system WebView, so it stays 0.
package IxdaLor;

public class CompatMode {

    public static int mode = 0;
}
