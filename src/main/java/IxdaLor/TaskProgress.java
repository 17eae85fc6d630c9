/*
 * Plain holder for a task's progress: a ready flag, a current and a maximum count, and a display
 * text.
 */
package IxdaLor;

public class TaskProgress {
    private boolean ready;
    /**
     * No range checks are made, so nothing stops progress from exceeding maxProgress or going
     * negative. Callers must keep the values consistent.
     */
    private int progress;
    private int maxProgress;
    private String text;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
