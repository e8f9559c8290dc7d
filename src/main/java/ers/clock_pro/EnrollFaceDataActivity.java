/*
 * Lets a user view, capture, replace and delete the server-side face image of one employee, whose
 * id comes from the "employee_id" intent extra. The camera preview is opened in onResume and
 * released in onPause, and the swap button toggles between the front and back cameras. Enrolling
 * takes a picture, scales it down, JPEG-encodes it as Base64 and uploads it with the face set id
 * and a camera-side flag. Fetching and removing the image use the same API key and face set id.
 * Every view change is posted through a main-looper handler, so network and camera callbacks can
 * call the UI helpers from any thread.
 */
package ers.clock_pro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ers.clock_pro.camera.CameraSurfaceView;
import ers.clock_pro.camera.CommonCamera;
import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class EnrollFaceDataActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    /**
     * Bound to the main looper in onCreate; every UI helper posts through it, so it must be set
     * before any helper runs.
     */
    private Handler handler;

    /**
     * Stays 0 when the intent has no "employee_id" extra; the value is sent unchanged with every
     * fetch, upload and remove request.
     */
    private int employeeId = 0;

    private Button enrollFaceB, removeB, swapB;
    private ImageView faceImg;
    private FrameLayout cameraPreview;

    /**
     * topLoader replaces the face image while it is fetched or removed; bottomLoader replaces the
     * enroll button during a capture and upload.
     */
    private ProgressBar topLoader, bottomLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_face_data);

        handler = new Handler(this.getMainLooper());

        employeeId = getIntent().getIntExtra("employee_id", 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Enroll Face Data");

        faceImg = findViewById(R.id.face_img);
        removeB = findViewById(R.id.remove_btn);
        swapB = findViewById(R.id.swap_btn);
        enrollFaceB = findViewById(R.id.enroll_face_b);
        cameraPreview = findViewById(R.id.camera_preview);
        topLoader = findViewById(R.id.top_loader);
        bottomLoader = findViewById(R.id.bottom_loader);

        removeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFaceImg();
            }
        });

        swapB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapCamera();
            }
        });

        enrollFaceB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enrollFace();
            }
        });

        // The stored face is fetched once at creation; the camera is not opened here but in
        // onResume.
        updateFaceImage();
    }

    /**
     * camera is null whenever no camera is open: before onResume, after onPause, without the
     * camera permission, or when CommonCamera.getCamera returned null.
     */
    private Camera camera;
    private CameraSurfaceView cameraSurfaceView;

    /**
     * Shows the bottom loader first, so every exit path must hide it again; without an open camera
     * it fails at once with a toast.
     */
    public void enrollFace() {
        Log.d(TAG, "enrollFace()");

        // Show bottom loader
        showBottomLoading();

        if (camera == null) {
            Log.d(TAG, "Camera is null");
            showToast("Failed to initialize camera.");
            hideBottomLoading();
            return;
        }
        // Only the JPEG callback is given, with the shutter and raw callbacks null; the Camera API
        // stops the preview once the picture is taken, which is why resetCamera runs after the
        // upload.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
                if (bytes == null) {
                    Log.d(TAG, "Bytes is null");
                    showToast("Failed to get image from camera.");
                    hideBottomLoading();
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                bitmap = BitmapHandler.scaleDown(bitmap, 360, true);
                // The scaled bitmap is compressed as JPEG at quality 50 out of 100 and sent as a
                // Base64 string.
                String imgStr = BitmapHandler.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 50);

                // The server receives "0" for the back camera and "1" for any other value of
                // activeCamera, which here means the front camera.
                String cameraSide = activeCamera == Camera.CameraInfo.CAMERA_FACING_BACK ? "0" : "1";

                // Upload the image
                ErsApi.getInstance(getApplicationContext()).addFace(
                        CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(),
                        CommonShared.getSetting(getApplicationContext()).getFaceSetId(),
                        employeeId,
                        imgStr,
                        cameraSide,
                        new ResponseHandler() {
                            @Override
                            public void handleResponse(String response) {
                                Log.d(TAG, response);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // On success the stored image is fetched again to show the new
                                    // face, then the loader is hidden and the preview restarted.
                                    if (obj.getBoolean("success")) {
                                        Log.d(TAG, "Face uploaded successfully");
                                        showToast("Face data saved successfully.");

                                        // Update the face Image
                                        updateFaceImage();

                                        // Hide bottom loader
                                        hideBottomLoading();

                                        // Reset Camera
                                        resetCamera();

                                    } else {
                                        // A reply with success false gets the same cleanup as
                                        // success (loader hidden, camera reset, image refetched),
                                        // so the screen is ready for another try.
                                        Log.d(TAG, "Parse error");
                                        showToast("Failed to save face data");
                                        // Hide bottom loader
                                        hideBottomLoading();

                                        // Reset Camera
                                        resetCamera();

                                        // Update the face Image
                                        updateFaceImage();
                                    }
                                } catch (Exception e) {
                                    // A body that is not JSON or lacks "success" ends here with
                                    // the same cleanup as a rejected upload.
                                    e.printStackTrace();
                                    Log.d(TAG, "Parse error");
                                    showToast("Failed to save face data");
                                    // Hide bottom loader
                                    hideBottomLoading();

                                    // Reset Camera
                                    resetCamera();

                                    // Update the face Image
                                    updateFaceImage();
                                }
                            }

                            @Override
                            public void handleError(Exception e) {
                                // A transport failure also restores the button, restarts the
                                // preview and refetches the image.
                                Log.d(TAG, "Upload error");
                                showToast("Failed to save face data");
                                // Hide bottom loader
                                hideBottomLoading();

                                // Reset Camera
                                resetCamera();

                                // Update the face Image
                                updateFaceImage();
                            }
                        }
                );
            }
        });
    }

    /**
     * Shows the top loader and asks the server to delete this employee's face in the current face
     * set.
     */
    public void removeFaceImg() {
        Log.d(TAG, "removeFaceImg()");

        // Show top loader
        showTopLoading();

        ErsApi.getInstance(getApplicationContext()).removeFace(
                CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(),
                CommonShared.getSetting(getApplicationContext()).getFaceSetId(),
                employeeId,
                new ResponseHandler() {
                    @Override
                    public void handleResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only after success does the code fall through to hide the loader and
                            // refetch the image, which then shows whatever the server still holds.
                            if (obj.getBoolean("success")) {
                                Log.d(TAG, "Face data removed successfully");
                                showToast("Face data removed successfully.");
                            } else {
                                // On success false the loader is hidden and the method returns
                                // without refetching, so the old image stays on screen.
                                Log.d(TAG, "Failed to remove face image.");
                                showToast("Failed to remove face data.");

                                // Hide top loader
                                hideTopLoading();

                                return;
                            }
                        } catch (Exception e) {
                            // A parse error shows a toast and then still falls through to hide the
                            // loader and refetch.
                            e.printStackTrace();
                            showToast("Failed to remove face data.");
                        }
                        hideTopLoading();

                        updateFaceImage();
                    }

                    @Override
                    public void handleError(Exception e) {
                        // A transport error only hides the loader; no toast is shown and the image
                        // is not refetched.
                        e.printStackTrace();
                        // Hide top loader
                        hideTopLoading();
                    }
                }
        );
    }

    /**
     * Posts the change to the main thread; passing null clears the image view.
     */
    public void updateImage(final Bitmap image) {
        Log.d(TAG, "updateImage()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                faceImg.setImageBitmap(image);
            }
        });
    }

    /**
     * Shows the top loader, asks the server for the face record and downloads the image it points
     * to.
     */
    public void updateFaceImage() {
        Log.d(TAG, "updateFaceImage()");

        // Show loader
        showTopLoading();

        ErsApi.getInstance(getApplicationContext()).getFace(
                CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(),
                CommonShared.getSetting(getApplicationContext()).faceSetId,
                employeeId,
                new ResponseHandler() {
                    @Override
                    public void handleResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                // The server returns a relative path that is joined to MAIN_URL
                                // with a slash; for example, a url "faces/7.jpg" becomes MAIN_URL
                                // + "/faces/7.jpg".
                                String imageUrl = ErsApi.getInstance(getApplicationContext()).MAIN_URL + "/" + obj.getString("url");
                                // The image is downloaded in the response callback, on whatever
                                // thread delivers the response.
                                InputStream imageStream = new URL(imageUrl).openStream();
                                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                                imageStream.close();
                                updateImage(bitmap);
                            } else {
                                // The image view is cleared, so an employee with no stored face
                                // shows an empty image.
                                Log.d(TAG, "Failed to get image data. Success = false from server.");
                                updateImage(null);
                                // Hide loader
                                hideTopLoading();

                                return;
                            }
                        } catch (Exception e) {
                            // A missing "url" key, a bad address or a read error is only logged;
                            // the previous image stays and the loader is still hidden below.
                            e.printStackTrace();
                        }
                        hideTopLoading();
                    }

                    @Override
                    public void handleError(Exception e) {
                        e.printStackTrace();
                        // Hide loader
                        hideTopLoading();
                    }
                }
        );
    }


    /**
     * The action bar's Up arrow acts like Back; the result of the base class is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loader and face image are shown in turn, never both at once; hideTopLoading reverses this.
     */
    public void showTopLoading() {
        Log.d(TAG, "showTopLoading()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                topLoader.setVisibility(View.VISIBLE);
                faceImg.setVisibility(View.GONE);
            }
        });
    }

    public void hideTopLoading() {
        Log.d(TAG, "hideTopLoading()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                topLoader.setVisibility(View.GONE);
                faceImg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Swaps the enroll button for the loader, so a second tap cannot start another capture until
     * hideBottomLoading runs.
     */
    public void showBottomLoading() {
        Log.d(TAG, "showBottomLoading()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                bottomLoader.setVisibility(View.VISIBLE);
                enrollFaceB.setVisibility(View.GONE);
            }
        });
    }

    public void hideBottomLoading() {
        Log.d(TAG, "hideBottomLoading()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                bottomLoader.setVisibility(View.GONE);
                enrollFaceB.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a toast from the image_toast layout with the given text and shows it briefly, centred
     * vertically; it is posted so background callbacks can call it.
     */
    public void showToast(final String toastMessage) {
        Log.d(TAG, "showToast()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.image_toast,
                        findViewById(R.id.image_toast_container));
                TextView text = layout.findViewById(R.id.toast_msg);
                text.setText(toastMessage);
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * Starts on the front camera; swapCamera flips it, and enrollFace turns it into the
     * camera-side flag.
     */
    private int activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Stops the preview, clears the preview callback, releases the camera and nulls the field; it
     * does nothing when no camera is open.
     */
    private void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the camera chosen by activeCamera and makes its surface view the only child of
     * cameraPreview.
     */
    private void startCamera() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without the camera permission no camera is opened and no permission is requested
            // here, so camera stays null and enrollFace reports the failure.
            Log.d(TAG, "Most probably a permission issue");
            return;
        }
        camera = CommonCamera.getCamera(activeCamera);
        // If getCamera returns null, the old preview views are left as they are.
        if (camera != null) {
            cameraSurfaceView = new CameraSurfaceView(getApplicationContext(), camera);
            cameraPreview.removeAllViews();
            cameraPreview.addView(cameraSurfaceView);
        }
    }

    /**
     * The open camera is released before the other one is opened; activeCamera flips even if the
     * new camera then fails to open.
     */
    private void swapCamera() {
        stopCamera();
        if (activeCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            activeCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        startCamera();
    }

    private void resetCamera() {
        Log.d(TAG, "resetCamera()");
        // This is posted to the main thread because restarting the camera replaces views in
        // cameraPreview. A camera that onPause released stays closed until onResume opens it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (camera == null) return;
                stopCamera();
                startCamera();
            }
        });
    }

    /**
     * Opening in onResume and releasing in onPause keeps the camera held only while the screen is
     * in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    private final int PERMISSION_REQUEST_CAMERA = 1;



}
