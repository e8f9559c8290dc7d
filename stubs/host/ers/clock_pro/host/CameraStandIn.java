// Stand-in for the device's two cameras (android.hardware.Camera), as Robolectric's camera shadow:
// a back camera (id 0, sensor turned 90 degrees) and a front one (id 1, 270 degrees) that both see
// one scene, a Bitmap. Preview frames are NV21 at the preview size of the camera's Parameters and
// pictures JPEG at its picture size, both turned by the sensor orientation as a real sensor gives
// them. As a device's, a camera refuses to open without the camera permission, or while it is open.
// Needs @GraphicsMode(NATIVE) for real pixels.
package ers.clock_pro.host;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    private static final int[] SENSOR_ORIENTATION = {90, 270};

    private static Bitmap scene;
    private static Camera current;
    private static final Camera[] opened = new Camera[2];

    @RealObject
    private Camera camera;
    private int cameraId;

    /** Registers the back and the front camera, looking at an empty grey scene. */
    public static void install() {
        clearCameraInfo();
        addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
        scene = null;
        current = null;
        opened[0] = opened[1] = null;
    }

    /** Puts a face (any picture, upright) in front of the cameras. */
    public static void showFace(Bitmap face) {
        scene = face;
    }

    /**
     * Hands one preview frame of the scene to the preview callback of the camera opened last, as
     * the camera does on its opener's looper (call it on the main thread). False when no camera
     * is open.
     */
    public static boolean deliverPreviewFrame() {
        Camera camera = current;
        if (camera == null) return false;
        CameraStandIn shadow = Shadow.extract(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadow.invokePreviewCallback(toNv21(shadow.frame(size.width, size.height)));
        return true;
    }

    private static Camera.CameraInfo info(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = SENSOR_ORIENTATION[facing];
        return info;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (opened[cameraId] != null || RuntimeEnvironment.getApplication()
                .checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        CameraStandIn shadow = Shadow.extract(camera);
        shadow.cameraId = cameraId;
        current = camera;
        opened[cameraId] = camera;
        return camera;
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        if (current == camera) current = null;
        if (opened[cameraId] == camera) opened[cameraId] = null;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPictureSize();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        frame(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, camera);
        if (jpeg != null) jpeg.onPictureTaken(picture.toByteArray(), camera);
    }

    /** The scene as this camera's sensor sees it: turned back by the sensor orientation. */
    private Bitmap frame(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (scene == null) {
            frame.eraseColor(Color.GRAY);
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(-SENSOR_ORIENTATION[cameraId]);
        Bitmap turned = Bitmap.createBitmap(scene, 0, 0, scene.getWidth(), scene.getHeight(), matrix, true);
        return Bitmap.createScaledBitmap(turned, width, height, true);
    }

    /** NV21: the Y plane, then V and U interleaved for each 2x2 block (JFIF full-range BT.601). */
    private static byte[] toNv21(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv21[y * width + x] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int at = width * height + (y / 2) * width + x;
                    nv21[at] = (byte) (((128 * r - 107 * g - 21 * b) >> 8) + 128);
                    nv21[at + 1] = (byte) (((-43 * r - 85 * g + 128 * b) >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
