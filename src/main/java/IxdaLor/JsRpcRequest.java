/*
 * Holds one call parsed by WebJsBridge: id (-1 without one), method name and params text.
 */
package IxdaLor;

public class JsRpcRequest {
    public int id;
    public String method;
    public String params;

    public JsRpcRequest(int id, String method, String params) {
        this.id = id;
        this.method = method;
        this.params = params;
    }
}
