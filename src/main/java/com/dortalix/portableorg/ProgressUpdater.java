package com.dortalix.portableorg;

/**
 * Shows one encoder progress value (0..100) on the LCD progress page.
 */
public class ProgressUpdater implements Runnable {
    private final LCDProgressPage page;
    private final int progress;

    public ProgressUpdater(LCDProgressPage page, int progress) {
        this.page = page;
        this.progress = progress;
    }

    @Override
    public void run() {
        page.progressBar.setProgress(progress);
        page.messageView.setText(page.message + progress + "/100");
    }
}
