/*
 * Switches the device torch on or off by two independent routes: camera2Flash asks CameraManager
 * to set torch mode on the first camera that reports a flash, while legacyFlash opens a Camera and
 * keeps it held with a torch-mode preview running. The caller picks the route, and the two share
 * no state. Every turnOn and turnOff returns false instead of throwing when its route is
 * unavailable or fails.
 */
package com.dorvivia.clean.utils.flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * The torch: camera2Flash through CameraManager (Android 6+), legacyFlash through the old
 * Camera API. Each turnOn/turnOff reports whether it worked.
 */
public final class FlashLight {
    public final Camera2Flash camera2Flash;
    public final LegacyFlash legacyFlash = new LegacyFlash();

    public FlashLight(Context context) {
        camera2Flash = new Camera2Flash(context);
    }

    public static final class Camera2Flash {
        private final Context context;

        Camera2Flash(Context context) {
            this.context = context;
        }

        public boolean turnOn() {
            return setTorch(true);
        }

        public boolean turnOff() {
            return setTorch(false);
        }

        @TargetApi(Build.VERSION_CODES.M)
        private boolean setTorch(boolean on) {
            // Below API 23 CameraManager has no setTorchMode, so this route reports failure
            // straight away.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            try {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                for (String id : manager.getCameraIdList()) {
                    // Only the first camera whose FLASH_INFO_AVAILABLE is TRUE is switched; a null
                    // value counts as no flash, and a device with no such camera falls through to
                    // false.
                    if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        manager.setTorchMode(id, on);
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    public static final class LegacyFlash {
        private Camera camera;

        /**
         * The camera stays open for as long as the torch is on, so a second turnOn reuses the held
         * camera instead of opening another.
         */
        public synchronized boolean turnOn() {
            try {
                if (camera == null) {
                    camera = Camera.open();
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                return true;
            } catch (Exception e) {
                // Any failure, including Camera.open throwing, goes through turnOff so a
                // half-opened camera is released rather than left held.
                turnOff();
                return false;
            }
        }

        public synchronized boolean turnOff() {
            if (camera == null) {
                return false;
            }
            try {
                camera.stopPreview();
                camera.release();
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                // The field is cleared even when stopPreview or release throws, so the next turnOn
                // opens a fresh camera.
                camera = null;
            }
        }
    }
}
