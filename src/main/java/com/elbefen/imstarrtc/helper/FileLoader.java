package com.elbefen.imstarrtc.helper;

/**
 * One file load. Activity_ViewPDF makes one per download; after stopLoad() that download's
 * result is dropped: the file is not opened and no failure is shown.
 */
public class FileLoader {
    private volatile boolean stopped = false;

    public void stopLoad() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
