package IxdaLor;

import android.content.ComponentName;

/**
 * A task as the plugin manager service records it: the activity at its base and the one on top.
 */
final class TaskActivityInfo {
    final ComponentName sourceComponent;
    final ComponentName targetComponent;

    TaskActivityInfo(ComponentName sourceComponent, ComponentName targetComponent) {
        this.sourceComponent = sourceComponent;
        this.targetComponent = targetComponent;
    }
}
