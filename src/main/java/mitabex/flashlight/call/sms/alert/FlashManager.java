/*
 * Blinks the camera flash as a torch on a worker thread: run() opens the camera, turns torch mode
 * on for time_on ms and off for time_off ms, then stops the preview and releases the camera. A
 * single shared instance lives in the static field and is reconfigured by getInstance. stop(),
 * called from another thread, sets the volatile isStopping flag that the blink loops poll and that
 * isRunning() reports. With repeat at 0 the loop runs until stopped; otherwise it ends after
 * repeat on/off cycles.
 */
package mitabex.flashlight.call.sms.alert;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;

public class FlashManager implements Runnable {

    private boolean flashOn = false;
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * True while idle; run() clears it to claim the instance and sets it back once the camera is
     * released.
     */
    private volatile boolean isStopping = true;
    public volatile boolean done = true;
    private int time_on = 200;// mili s
    private int time_off = 200;// mili s
    private int repeat = 0; // 0 runs until stopped, otherwise number of flashes
    private boolean normalMode;
    public static FlashManager instance;
    /**
     * Counter for normal mode, raised by increaseCountNormalMode and reset to zero by stop().
     */
    private int count;

    public int getTime_on() {
        return time_on;
    }

    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public int getTime_off() {
        return time_off;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean isNormalMode() {
        return normalMode;
    }

    public void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
    }

    public void increaseCountNormalMode() {
        this.count++;
    }

    public int getCountNormalMode() {
        return count;
    }

    /**
     * Reconfigures the shared instance on every call, even when it already exists, so the last
     * caller's timing wins; for example (300, 700, 3, false) gives three flashes at one per
     * second.
     */
    public static FlashManager getInstance(int timeOn, int timeOff, int count, boolean check) {
        if (instance == null) {
            instance = new FlashManager();
        }
        instance.setNormalMode(check);
        instance.setTime_on(timeOn);
        instance.setTime_off(timeOff);
        instance.setRepeat(count);
        return instance;
    }

    public static FlashManager getInstance() {
        if (instance == null) {
            instance = new FlashManager();
        }
        return instance;
    }

    /**
     * Defaults are 500 ms on and 500 ms off with repeat 0, which is one flash per second until
     * stopped.
     */
    private FlashManager() {
        time_on = 500;
        time_off = 500;
        repeat = 0;
    }

    @Override
    public void run() {
        // A second run() while one is active does nothing; the check and the claim are one step,
        // so two threads cannot both claim it. The flag also marks this instance as busy for
        // isRunning().
        boolean idle;
        synchronized (this) {
            idle = isStopping;
            isStopping = false;
        }
        if (idle) {
            openCamera();
            if (repeat == 0) {
                // The flag is checked only before each cycle, so stop() takes effect after at most
                // time_on + time_off ms, which is 1000 ms with the defaults.
                while (!isStopping) {
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                }
            } else {
                // byTime counts finished cycles; with repeat 3 the loop runs three cycles, about 3
                // s at the defaults, unless it is stopped earlier.
                int byTime = 0;
                while (byTime < repeat && !isStopping) {
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                    byTime++;
                }
            }
            // Usually does nothing because each cycle ends with the torch off, but it clears the
            // torch if an earlier off call threw and left flashOn true.
            turnOffFlash();
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (RuntimeException ignored) {
                }
                try {
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set last, after the camera is released, so a new run() cannot claim the instance
            // while this one still holds the camera.
            isStopping = true;
        }
    }

    public void turnOnFlash() {
        // flashOn prevents torch mode from being resent; it flips only after setParameters
        // succeeds, so a failed call leaves the state unchanged.
        if (!flashOn) {
            if (camera != null) {
                if (parameters != null) {
                    try {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        flashOn = true;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void turnOffFlash() {
        if (flashOn) {
            if (camera != null) {
                if (parameters != null) {
                    try {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        flashOn = false;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private void openCamera() {
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If Camera.open throws, camera stays null and the flash calls do nothing, so the loop
        // still sleeps through its cycles without lighting.
        if (camera == null) {
            try {
                camera = android.hardware.Camera.open();
                parameters = camera.getParameters();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M the preview is given a SurfaceTexture as its target before
                    // startPreview is called.
                    camera.setPreviewTexture(new SurfaceTexture(100));
                }
                camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        // Does not touch the camera; the running loop sees the flag and does the cleanup itself.
        isStopping = true;
        count = 0;
    }

    public boolean isRunning() {
        return !isStopping;
    }
}
