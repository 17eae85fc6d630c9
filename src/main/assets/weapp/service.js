var WeixinJSBridge = (function () {
    var callbacks = {};
    var listeners = {};
    var nextId = 1;
    return {
        invoke: function (api, args, callback) {
            var id = nextId++;
            if (callback) callbacks[id] = callback;
            var result = WeixinJSCore.invokeHandler(api, JSON.stringify(args || {}), id);
            if (result) {
                delete callbacks[id];
                result = JSON.parse(result);
                if (callback) callback(result);
            }
            return result;
        },
        invokeCallbackHandler: function (id, result) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback) callback(result);
        },
        on: function (name, listener) {
            listeners[name] = listener;
        },
        subscribe: function (name, listener) {
            listeners[name] = listener;
        },
        publish: function (name, data, webviewIds) {
            WeixinJSCore.publishHandler(name, JSON.stringify(data || {}), JSON.stringify(webviewIds || []));
        },
        subscribeHandler: function (name, data, webviewId, extra) {
            var listener = listeners[name];
            if (listener) listener(data, webviewId, extra);
        }
    };
})();
