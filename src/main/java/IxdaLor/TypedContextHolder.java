package IxdaLor;

import android.content.Context;

/**
 * 键入上下文持有者
 *
 */
public final class TypedContextHolder<T extends ComponentBase> extends ActivityManagerHook<T> {

    /**
     * 键入上下文持有者
     * 初始化 设定上下文
     *
     * @param context   上下文
     * @param component 组件
     */
    public TypedContextHolder(Context context, T component) {
        super( context, component );
    }

    @Override
    public final void registerPublicMethods() {
        // This override only calls the superclass method and adds nothing of its own.
        super.registerPublicMethods();
    }
}
