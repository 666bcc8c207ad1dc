// Stand-in for the Pix camera picker library (com.fxn.pix), which no registry serves: the picker's
// settings, built fluently and carried to the Pix screen as an Intent extra.
package com.fxn.pix;

import java.io.Serializable;

public class Options implements Serializable {
    private static final long serialVersionUID = 1L;
    public enum Mode { Picture }

    private int requestCode, count = 1, spanCount = 4, videoDurationLimit, screenOrientation;
    private boolean frontfacing;
    private Mode mode = Mode.Picture;
    private String path = "/pix/images";

    public static Options init() { return new Options(); }

    public Options setRequestCode(int requestCode) { this.requestCode = requestCode; return this; }
    public Options setCount(int count) { this.count = count; return this; }
    public Options setFrontfacing(boolean frontfacing) { this.frontfacing = frontfacing; return this; }
    public Options setSpanCount(int spanCount) { this.spanCount = spanCount; return this; }
    public Options setMode(Mode mode) { this.mode = mode; return this; }
    public Options setVideoDurationLimitinSeconds(int seconds) { videoDurationLimit = seconds; return this; }
    public Options setScreenOrientation(int orientation) { screenOrientation = orientation; return this; }
    public Options setPath(String path) { this.path = path; return this; }

    public int getRequestCode() { return requestCode; }
    public String getPath() { return path; }
}
