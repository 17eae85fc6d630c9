package com.draralio.sdk.net;

import com.draralio.sdk.net.request.Request;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 把接口返回的JSON解析为T后交给onNext，失败交给onError
 */
public abstract class NSubscriber<T> implements Request.Callback {

    private final Type type;

    public NSubscriber() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public void success(String data) {
        T t;
        try {
            t = new Gson().fromJson(data, type);
        } catch (Exception e) {
            onError(e);
            return;
        }
        onNext(t);
    }

    @Override
    public void error(int code, String errorMsg) {
        onError(new Exception(code + ":" + errorMsg));
    }

    public void onNext(T t) {

    }

    public abstract void onError(Throwable e);
}
