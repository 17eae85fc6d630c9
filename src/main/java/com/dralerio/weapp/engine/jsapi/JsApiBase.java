/*
 * Gives each API object a name and a control index, read lazily by ReflectUtil from fields named
 * NAME and CTRL_INDEX on the runtime instance and cached, unless init has stored both first.
 */
package com.dralerio.weapp.engine.jsapi;

import IxdaLor.ReflectUtil;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public abstract class JsApiBase {

    private Integer _CTRL_INDEX;
    private String _NAME;

    public final int getCtrlIndex() {
        if (_CTRL_INDEX == null) {
            _CTRL_INDEX = (Integer) ReflectUtil.getDeclaredFieldValue(JsApiBase.this, "CTRL_INDEX");
            // A null lookup caches -1, so reflection is not retried.
            if (_CTRL_INDEX == null) {
                _CTRL_INDEX = -1;
            }
        }
        return _CTRL_INDEX;
    }

    public final String getName() {
        if (TextUtils.isEmpty(_NAME)) {
            _NAME = (String) ReflectUtil.getDeclaredFieldValue(JsApiBase.this, "NAME");
        }
        return _NAME;
    }

    protected void init(String name, int ctrlIndex) {
        _NAME = name;
        _CTRL_INDEX = ctrlIndex;
    }
}
