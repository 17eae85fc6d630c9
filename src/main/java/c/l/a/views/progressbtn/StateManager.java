/*
 * Keeps a snapshot of a CircularProgressButton's progress and enabled flag, taken at construction;
 * saveProgress refreshes only the progress. checkState compares the button with that snapshot and
 * re-applies its current progress if that differs, otherwise its enabled flag if that differs.
 */
package c.l.a.views.progressbtn;

class StateManager {

    private boolean mIsEnabled;
    private int mProgress;

    public StateManager(CircularProgressButton button) {
        mIsEnabled = button.isEnabled();
        mProgress = button.getProgress();
    }

    public void saveProgress(CircularProgressButton button) {
        mProgress = button.getProgress();
    }

    public void checkState(CircularProgressButton button) {
        if (button.getProgress() != getProgress()){
            button.setProgress(button.getProgress());
        }else if (button.isEnabled() != isEnabled()){
            button.setEnabled(button.isEnabled());
        }
    }

    public int getProgress() {
        return mProgress;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

}
