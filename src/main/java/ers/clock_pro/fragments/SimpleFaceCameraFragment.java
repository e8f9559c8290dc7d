/*
 * Shows a live camera preview, captures one photo on tap, and uploads it to enroll a facial
 * template for the employee id given through setEmployeeId. onResume opens the camera and onPause
 * releases it, and startCamera asks for the camera permission, with the permission result calling
 * it again. The photo is decoded, shrunk, rotated upright, Base64-encoded as PNG and sent through
 * ErsApi while a loading overlay hides the buttons. Success opens SuccessActivity and finishes the
 * host activity; any failure hides the overlay, shows a custom toast and reopens the camera
 * through resetCamera, with view work posted to a main-looper handler.
 */
package ers.clock_pro.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ers.clock_pro.R;
import ers.clock_pro.SuccessActivity;
import ers.clock_pro.camera.CameraSurfaceView;
import ers.clock_pro.camera.CommonCamera;
import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import org.json.JSONObject;

/**
 * As the Camera.PictureCallback, this fragment receives the JPEG bytes of each capture in
 * onPictureTaken.
 */
public class SimpleFaceCameraFragment extends Fragment implements Camera.PictureCallback {
    private final String TAG = getClass().getSimpleName();


    public static final int PERMISSION_REQUEST_CAMERA = 1;
    private FrameLayout cameraPreview;
    private ImageView swapI, cameraI;
    private ConstraintLayout loadingContainer;
    /**
     * Created in onCreateView on the main looper, so the response callbacks can post UI changes
     * and camera restarts to the main thread.
     */
    private Handler handler;
    private CameraSurfaceView cameraSurfaceView;
    private View view;
    /**
     * Null whenever no camera is open; stopCamera restores this, and the capture click and
     * stopCamera both check it.
     */
    private Camera camera;
    /**
     * Stays 0 unless setEmployeeId is called before a capture, and is sent unchanged with the
     * upload.
     */
    private long employeeId = 0;
    /**
     * The fragment opens on the front camera. swapCamera flips between the two facing constants.
     */
    private int activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        handler = new Handler(Looper.getMainLooper());
        view = inflater.inflate(R.layout.fragment_simple_face_camera, container,false);
        cameraPreview = view.findViewById(R.id.sfc_camera_preview);
        swapI = view.findViewById(R.id.sfc_swap_i);
        cameraI = view.findViewById(R.id.sfc_camera_i);
        loadingContainer = view.findViewById(R.id.sfc_loading_container);
        // The overlay stays hidden until an upload begins.
        loadingContainer.setVisibility(View.GONE);

        swapI.setOnClickListener(getSwapClick());
        cameraI.setOnClickListener(getCameraClick());

        return view;
    }


    public void setEmployeeId(long id) {
        employeeId = id;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    private View.OnClickListener getSwapClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapCamera();
            }
        };
    }

    private View.OnClickListener getCameraClick() {
        // Kept in a local because inside the anonymous listener "this" would mean the listener,
        // not the fragment.
        final SimpleFaceCameraFragment pictureCallback = this;
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no open camera (no permission, or it failed to open) the tap does nothing.
                if(camera != null){
                    // The fragment is passed as the third, JPEG, callback; the shutter and raw
                    // callbacks are left null.
                    camera.takePicture(null,null, pictureCallback);
                }
            }
        };
    }

    public void stopCamera(){
        Log.d(TAG, "stopCamera()");
        if(camera == null){
            return;
        }
        // Preview is stopped and the preview callback detached before release, and the field is
        // nulled afterwards so a second call returns early instead of releasing twice.
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
    }

    public void startCamera(){
        Log.d(TAG, "startCamera()");

        // The permission request is asynchronous, so opening is still tried right away; if no
        // camera comes back the method returns, and the permission result calls startCamera again.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // request camera permission
            requestPermissions( new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA);
        }
        // A camera already open (onResume and the permission result both start it) is released
        // before it is opened again.
        stopCamera();
        camera = CommonCamera.getCamera(activeCamera);

        if(camera == null){
            return;
        }
        // Each opened camera gets a new surface view; removeAllViews drops the previous one so the
        // container holds a single preview.
        cameraSurfaceView = new CameraSurfaceView(getContext(), camera);
        cameraPreview.removeAllViews();
        cameraPreview.addView(cameraSurfaceView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The actual permission state is checked instead of requestCode or grantResults, so a
        // denial simply leaves the camera closed.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startCamera();
    }

    /**
     * The current camera is released before the facing flips, so the other one can be opened.
     */
    private void swapCamera(){
        stopCamera();
        if(activeCamera == Camera.CameraInfo.CAMERA_FACING_FRONT){
            activeCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        else{
            activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        startCamera();
    }

    private void resetCamera(){
        Log.d(TAG, "resetCamera()");
        // Stop and start are wrapped separately so an exception while stopping still lets the
        // restart run; a restart is needed because the preview stops after takePicture.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    stopCamera();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    // An upload that ends after the screen paused leaves the camera to onResume.
                    if(isResumed()){
                        startCamera();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // The JPEG bytes are decoded and passed to BitmapHandler.scaleDown with 360 before
        // rotation.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Bitmap scaledBitmap = BitmapHandler.scaleDown(bitmap,360, true);

        // The back camera image turns 90 degrees and the front camera image turns -90 degrees;
        // either way a W×H bitmap comes back as H×W.
        if(activeCamera == Camera.CameraInfo.CAMERA_FACING_BACK){
            addTemplate(rotateImage(scaledBitmap,90));
        }
        else{
            addTemplate(rotateImage(scaledBitmap,-90));
        }
    }

    /**
     * Returns a new bitmap sized to the rotated bounds, with filtering on; src is not changed.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {

        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);

        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public void addTemplate(Bitmap bitmap){
        Log.d(TAG, "addTemplate()");
        // Hiding the capture and swap buttons keeps a second photo or a camera swap from starting
        // while this upload is pending.
        showLoading();

        ErsApi ersApi = ErsApi.getInstance(getContext());
        // The stored employee API key, the employee id and the PNG Base64 image go in one call,
        // and the handler below receives the outcome.
        ersApi.addTemplate(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), employeeId, BitmapHandler.encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 100), addTemplateResponseHandler());
    }

    public ResponseHandler addTemplateResponseHandler(){
        return new ResponseHandler(){
            @Override
            public void handleResponse(String result) {

                try {
                    final JSONObject json = new JSONObject(result);

                    // A response whose "success" is missing or not a boolean makes getBoolean
                    // throw, so it lands in the catch branch below.
                    if(json.getBoolean("success")){
                        // Called directly rather than through the handler, so it runs on whichever
                        // thread delivers handleResponse.
                        gotoSuccessActivity();
                    }
                    else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                String errorMsg;
                                // When the response has no "error" string, the fixed enrollment
                                // message is shown instead.
                                try {errorMsg = json.getString("error");}
                                catch(Exception e){e.printStackTrace(); errorMsg = "Failed to enroll facial template.";}
                                showToast(errorMsg);
                                resetCamera();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showToast("Failed to enroll facial template.");
                            resetCamera();
                        }
                    });
                }
            }

            @Override
            public void handleError(Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast("Failed to enroll facial template. Please check internet connection.");
                        resetCamera();

                    }
                });
            }
        };
    }

    /**
     * Exceptions are caught and logged, so if starting the activity or finishing the host fails,
     * nothing changes on screen.
     */
    private void gotoSuccessActivity(){
        try {
            Intent intent = new Intent(getContext(), SuccessActivity.class);
            intent.putExtra("title", "Enrolled successfully");
            intent.putExtra("success_msg","Successfully enrolled facial template.");
            startActivity(intent);
            // Finishing the host activity takes the enrollment screen off the back stack.
            getActivity().finish();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posted to the main thread so it is safe to call from a response callback.
     */
    public void showLoading(){
        Log.d(TAG, "showLoading()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingContainer.setVisibility(View.VISIBLE);
                cameraI.setVisibility(View.GONE);
                swapI.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Undoes showLoading; each failure path calls it before resetCamera.
     */
    public void hideLoading(){
        Log.d(TAG, "hideLoading()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingContainer.setVisibility(View.GONE);
                cameraI.setVisibility(View.VISIBLE);
                swapI.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the toast from the image_toast layout, so the message appears in the custom view
     * rather than the default one.
     */
    public void showToast(final String toastMessage){
        Log.d(TAG, "showToast()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // show toast
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.image_toast,view.findViewById(R.id.image_toast_container));

                // text
                TextView text = layout.findViewById(R.id.toast_msg);
                text.setText(toastMessage);

                // show
                Toast toast = new Toast(getContext());
                // Centred vertically with no offset, and LENGTH_LONG gives failure messages time
                // to be read.
                toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        });
    }
}
