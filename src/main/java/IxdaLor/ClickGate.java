package IxdaLor;

import android.view.View;

/**
 * 原生组件的点击开关：只有打开时点击才交给监听器
 */
public interface ClickGate {

    void setDoClick(boolean clickable);

    boolean isDoClick();

    class ClickGateHelper {
        boolean enabled;
        private final View view;

        public ClickGateHelper(View view) {
            this.view = view;
        }

        public void setClickListener(final View.OnClickListener listener) {
            if (listener == null) {
                view.setOnClickListener(null);
                return;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enabled) {
                        listener.onClick(v);
                    }
                }
            });
        }

        public void setClickable(boolean clickable) {
            enabled = clickable;
        }

        public boolean isDoClick() {
            return enabled;
        }
    }
}
