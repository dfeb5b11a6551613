/*
 * Snapshot of a ItelCircularProgressButton's enabled flag and progress, taken at construction.
 * Progress can be refreshed later, but the enabled flag cannot.
 */
package com.transsion.ui.widget.circularProgressButton;

class ButtonState {
    private boolean mIsEnabled;
    private int mProgress;

    public ButtonState(ItelCircularProgressButton view) {
        this.mIsEnabled = view.isEnabled();
        this.mProgress = view.getProgress();
    }

    public void updateProgress(ItelCircularProgressButton view) {
        this.mProgress = view.getProgress();
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Progress takes precedence. When it differs from the snapshot, the view's current progress is
     * re-applied and the enabled flag is left alone; the enabled flag is checked and re-applied
     * only when progress matches.
     */
    public void restoreState(ItelCircularProgressButton view) {
        if (view.getProgress() != getProgress()) {
            view.setProgress(view.getProgress());
        } else if (view.isEnabled() != isEnabled()) {
            view.setEnabled(view.isEnabled());
        }
    }
}
