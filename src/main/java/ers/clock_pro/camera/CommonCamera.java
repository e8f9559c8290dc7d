/*
 * Opens a camera by id through the legacy android.hardware.Camera API. When Camera.open throws,
 * for example because the camera is in use or the id does not exist, it returns null instead of
 * throwing.
 */
package ers.clock_pro.camera;

import android.hardware.Camera;
import android.util.Log;

public class CommonCamera {
	public static final int BACK_CAMERA = Camera.CameraInfo.CAMERA_FACING_BACK;
	public static final int FRONT_CAMERA = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private static final String TAG = "CommonCamera";

	public static Camera getCamera(int cameraId) {
		Log.d(TAG, "getCamera()");
		Camera camera;
        try {
            camera = Camera.open(cameraId);
        }
        catch (Exception e){
            return null;
        }
        return camera;
    }
}
