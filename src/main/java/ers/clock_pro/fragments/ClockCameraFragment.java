/*
 * Shows a camera preview and turns its frames into a small rotated bitmap. With facial recognition
 * off in the shared settings, the camera button freezes the latest frame; with it on, frames are
 * sent to the remote identify call. startCamera opens the camera chosen by activeCamera, puts a
 * CameraSurfaceView in the preview frame and registers this fragment for preview frames.
 * onPreviewFrame fills tempBitmap, and previewFrameLock keeps one identify request in flight until
 * the response handler releases it. A match stores employeeId and bitmap, stops the camera and
 * runs facialCallback; the host then reads getEmployeeId and getBitmap.
 */
package ers.clock_pro.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import ers.clock_pro.R;
import ers.clock_pro.camera.CameraSurfaceView;
import ers.clock_pro.camera.CommonCamera;
import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Employee;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ClockCameraFragment extends Fragment implements Camera.PreviewCallback
{
    /**
     * Request code sent with the camera permission request; onRequestPermissionsResult does not
     * check it and goes by the current permission state instead.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 1;
    private final String TAG = this.getClass().getSimpleName();

    //-------------- MEMBERS
    private View view;
    /**
     * Main-looper handler through which the loading, message and toast updates are posted, since
     * they can be triggered from the preview and network callbacks.
     */
    private Handler handler;
    private FrameLayout cameraPreview;
    private CameraSurfaceView cameraSurfaceView;
    private Camera camera;
    /**
     * Employee matched by facial recognition; 0 means none, and the camera button sets it back to
     * 0 in facial mode.
     */
    private long employeeId = 0;
    /**
     * Starts on the front camera; swapCamera toggles it, startCamera opens it, and setTempBitmap
     * picks the frame rotation from it.
     */
    private int activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * True while an identify request is outstanding, so onPreviewFrame drops frames; each path of
     * the response handler sets it back to false.
     */
    private boolean previewFrameLock = false;
    /**
     * Counts identify responses; the tenth triggers the timeout branch, which is the only place it
     * returns to 0.
     */
    private int requestCounter = 0;

    private ImageView swapI;
    private ImageView cameraI;
    private ImageView centerI;
    private ImageView mainImage;
    private ConstraintLayout facialLoadContainer;
    private ConstraintLayout facialMsgContainer;
    private ImageView facialMsgI;
    private TextView facialMsgT;

    /**
     * Drawable ids for the camera button: cameraImage to capture, resetImage to discard the photo
     * or retry.
     */
    private int cameraImage;
    private int resetImage;
    /**
     * Accepted photo; null means the live preview is shown. Being a field, it outlives a recreated
     * view, and onCreateView shows it again.
     */
    private Bitmap bitmap;
    /**
     * Latest converted frame, overwritten on every frame that setTempBitmap handles; capture and
     * identification copy it into bitmap.
     */
    private Bitmap tempBitmap;
    /**
     * Run once a face is matched, after employeeId and bitmap are set and the camera is stopped.
     */
    private Runnable facialCallback;

    //-------------- ON CREATE VIEW
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView()");
        handler = new Handler(Looper.getMainLooper());
        cameraImage = R.drawable.ic_camera_enhance_white_48dp;
        resetImage = R.drawable.ic_delete_white_48dp;

        //-- LAYOUT INFLATED
        view = inflater.inflate(R.layout.fragment_clock_camera, container, false);

        //-- MEMBER : CAMERA PREVIEW
        cameraPreview = view.findViewById(R.id.ck_camera_preview);

        //-- MEMBER : SWAP IMAGE
        swapI = view.findViewById(R.id.ck_swap_i);

        //-- MEMBER : CAMERA IMAGE
        cameraI = view.findViewById(R.id.ck_camera_i);

        //-- MEMBER : CENTER IMAGE
        centerI = view.findViewById(R.id.ck_center_i);

        //-- MEMBER : MAIN IMAGE
        mainImage = view.findViewById(R.id.ck_main_image);

        //-- MEMBER : FACIAL LOADING CONTAINER
        facialLoadContainer = view.findViewById(R.id.cc_facial_load_container);

        //-- MEMBER : FACIAL MESSAGE CONTAINER
        facialMsgContainer = view.findViewById(R.id.facial_msg_container);

        //-- MEMBER : FACIAL MESSAGE I
        facialMsgI = view.findViewById(R.id.facial_msg_i);

        //-- MEMBER : FACIAL MESSAGE
        facialMsgT = view.findViewById(R.id.facial_msg);

        //-- LISTENER : SWAP ON CLICK
        swapI.setOnClickListener(getSwapOnClickListener());

        //-- LISTENER : CAMERA ON CLICK
        cameraI.setOnClickListener(getCameraOnClickListener());

        //------- VISIBILITY
        if(bitmap == null)
        {
            //--- MAIN IMAGE
            mainImage.setImageBitmap(null);
            // With no accepted photo the live preview is shown and the camera button is hidden; in
            // facial mode it stays hidden until hideFaceLoading shows it.
            mainImage.setVisibility(View.GONE);

            //--- SWAP ICON
            swapI.setVisibility(View.VISIBLE);

            //--- CENTER ICON
            centerI.setVisibility(View.VISIBLE);

            //--- REFRESH ICON
            cameraI.setVisibility(View.GONE);
            cameraI.setImageResource(cameraImage);

            //--- CAMERA PREVIEW
            cameraPreview.setVisibility(View.VISIBLE);
        }
        else
        {
            //--- MAIN IMAGE
            mainImage.setImageBitmap(bitmap);
            // An accepted photo kept from before the view was recreated is shown again with the
            // reset icon, and the preview is hidden.
            mainImage.setVisibility(View.VISIBLE);

            //--- SWAP ICON
            swapI.setVisibility(View.GONE);

            //--- CENTER ICON
            centerI.setVisibility(View.GONE);

            //--- REFRESH ICON
            cameraI.setVisibility(View.VISIBLE);
            cameraI.setImageResource(resetImage);

            //--- CAMERA PREVIEW
            cameraPreview.setVisibility(View.GONE);
        }

        //-- DISABLED FACIAL RECOGNITION
        if(!CommonShared.getSettingNoContext().isFacialRecognition())
        {
            // Without facial recognition the facial panels are hidden and the camera button is
            // shown, since the user captures by tapping it.
            facialMsgContainer.setVisibility(View.GONE);
            facialLoadContainer.setVisibility(View.GONE);
            cameraI.setVisibility(View.VISIBLE);
        }
        return view;
    }

    //---------------------- GETTER AND SETTERS
    public long getEmployeeId()
    {
        return employeeId;
    }

    public void setEmployeeId(long employeeId)
    {
        this.employeeId = employeeId;
    }
    public void setFacialCallback(Runnable facialCallback)
    {
        this.facialCallback = facialCallback;
    }

    public Bitmap getBitmap()
    {
        // Returns the accepted photo, or null while the preview is live or after a reset.
        return bitmap;
    }

    //---------------- SWAP FRONT AND REAR CAMERA
    public View.OnClickListener getSwapOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                swapCamera();
            }
        };
    }

    //---------------- STOP CAMERA
    public void stopCamera()
    {
        Log.d(TAG, "stopCamera()");
        // With no open camera it does nothing, so callers may call it at any time.
        if(camera == null) return;
        camera.stopPreview();
        // The callback is cleared before release so no further frame reaches onPreviewFrame for
        // this camera.
        camera.setPreviewCallback(null);
        camera.release();
        // Cleared so the next stopCamera is a no-op and startCamera opens a fresh camera.
        camera = null;
    }

    //---------------- START CAMERA
    public void startCamera()
    {
        Log.d(TAG, "startCamera()");

        //--- NO PERMISSION
        if(ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // The request is asynchronous. Once it is granted, onRequestPermissionsResult calls
            // startCamera again.
            requestPermissions(new String[] {Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);
        }

        //--- GET CAMERA
        // A camera already open (the page and the permission result both start it) is released
        // before it is opened again.
        stopCamera();
        camera = CommonCamera.getCamera(activeCamera);
        // If the camera cannot be opened nothing is attached and no frames arrive, so tempBitmap
        // keeps its last value.
        if(camera == null) return;

        //--- CREATE CAMERA SURFACE VIEW
        cameraSurfaceView = new CameraSurfaceView(getContext(), camera);

        //--- ADD VIEW TO CAMERA PREVIEW
        cameraPreview.removeAllViews();
        // The old surface view is removed first so the frame holds only the view for the current
        // camera.
        cameraPreview.addView(cameraSurfaceView);

        //--- SET CALLBACK
        camera.setPreviewCallback(this);
    }

    //---------------- ON REQUEST PERMISSION RESULT
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        Log.d(TAG, "onRequestPermissionsResult()");
        // Whatever the request code, a granted camera permission restarts the camera; a denial
        // leaves it closed.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //--- CAMERA PERMISSION DENIED
        if(ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;

        //--- START CAMERA
        startCamera();
    }

    //---------------- SWAP CAMERA
    private void swapCamera()
    {
        // The open camera is released before the other one is opened; errors are printed and
        // swallowed so a failed swap does not end the tap handler with an exception.
        try
        {
            //--- STOP AND CLEAR CAMERA
            stopCamera();

            //--- CAMERA BACK
            if(activeCamera == Camera.CameraInfo.CAMERA_FACING_FRONT)
                activeCamera = Camera.CameraInfo.CAMERA_FACING_BACK;

                //--- CAMERA FRONT
            else
                activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;

            //--- START CAMERA
            startCamera();

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //---------------- RESET CAMERA
    private void resetCamera()
    {
        Log.d(TAG, "resetCamera()");
        // Posted to the main thread; stop and start sit in separate try blocks so a failed release
        // still lets the camera be reopened.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    stopCamera();

                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                try
                {
                    startCamera();

                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    //---------------- ON CLICK LISTENER
    public View.OnClickListener getCameraOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Non-facial mode toggles between capture and discard depending on whether bitmap
                // is null; facial mode always restarts recognition.
                try
                {
                    //-------- NON FACIAL RECOGNITION
                    if(!CommonShared.getSettingNoContext().isFacialRecognition())
                    {
                        //----- CLICK CAMERA
                        if(bitmap == null)
                        {
                            //--- CHANGE BITMAP
                            bitmap = tempBitmap;

                            //--- SWAP ICON
                            swapI.setVisibility(View.GONE);

                            //--- CAMERA PREVIEW
                            cameraPreview.setVisibility(View.GONE);

                            //---- MAIN IMAGE VIEW
                            mainImage.setVisibility(View.VISIBLE);
                            // Captures by copying the latest frame; the camera keeps running
                            // behind the hidden preview. If no frame has arrived yet tempBitmap is
                            // null, so bitmap stays null and the next tap takes the capture branch
                            // again.
                            mainImage.setImageBitmap(bitmap);

                            //---- REFRESH ICON
                            cameraI.setVisibility(View.VISIBLE);
                            cameraI.setImageResource(resetImage);
                        }
                        else
                        {
                            //---- REMOVE IMAGE
                            bitmap = null;

                            //---- SHOW CENTER ICON
                            centerI.setVisibility(View.VISIBLE);

                            //---- RESET CAMERA
                            resetCamera();

                            //---- SHOW SWAP
                            swapI.setVisibility(View.VISIBLE);

                            //---- MAIN IMAGE VIEW
                            mainImage.setVisibility(View.GONE);

                            //---- CAMERA VIEW
                            cameraPreview.setVisibility(View.VISIBLE);

                            //---- CAMERA IMAGE
                            cameraI.setImageResource(cameraImage);
                        }
                    }

                    //------- FACIAL RECOGNITION
                    else
                    {
                        // Facial retry: the camera is reopened so frames flow and identify calls
                        // resume, and the previous photo, employee id and message are cleared.
                        resetCamera();

                        cameraI.setVisibility(View.GONE);

                        //---- SHOW SWAP
                        swapI.setVisibility(View.VISIBLE);

                        //---- REMOVE IMAGE
                        bitmap = null;
                        mainImage.setVisibility(View.GONE);

                        //---- SHOW CAMERA PREVIEW
                        cameraPreview.setVisibility(View.VISIBLE);

                        //---- CLEAR EMPLOYEE ID
                        employeeId = 0;

                        //---- HIDE FACIAL MESSAGE AND ICON
                        hideFacialMessage();
                    }

                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        };
    }

    //---------------- IDENTIFY RESPONSE HANDLER
    private ResponseHandler identifyResponseHandler()
    {
        // A new handler is built for each identify request; all of them share this fragment's
        // fields.
        return new ResponseHandler()
        {
            @Override
            public void handleResponse(String result)
            {
                try
                {
                    // Every response, match or not, is counted. A response without success, or one
                    // that fails to parse, only releases the lock, so the next preview frame is
                    // sent again.
                    Log.d(TAG, result);

                    //--- INCREMENT REQUEST COUNTER
                    requestCounter++;

                    //--- SET TIME OUT AFTER 10 REQUEST
                    if(requestCounter == 10)
                    {
                        // Reached on the tenth counted response before it is parsed, so that
                        // response is not used even if it matched; the camera stops and the
                        // counter and lock are reset.
                        hideFaceLoading();
                        showFacialMessage("Facial Timeout",
                                R.drawable.ic_highlight_off_grey_600_48dp, getResources().getColor(R.color.fab_red));
                        stopCamera();
                        requestCounter = 0;
                        previewFrameLock = false;
                        return;
                    }

                    //--- GET JSON RESULT
                    JSONObject jsonResult = new JSONObject(result);

                    //------ SUCCESS
                    if(jsonResult.getBoolean("success"))
                    {
                        //--- GET EXISTING EMPLOYEE ID
                        long employeeId = jsonResult.getLong("employee_id");

                        //--- GET EMPLOYEE
                        Employee employee = AppDatabase.getInstance(getContext())
                                .employeeDao().getEmployeeById(employeeId);

                        //--- EMPLOYEE IS NULL
                        if(employee == null)
                        {
                            // The returned id is not in the local database, so the lock is
                            // released and the next frame is sent without any message.
                            previewFrameLock = false;
                            return;
                        }

                        //--- SET EMPLOYEE ID
                        ClockCameraFragment.this.employeeId = employeeId;

                        //--- SET BITMAP
                        bitmap = tempBitmap;

                        //--- HIDE FACIAL LOADING
                        hideFaceLoading();

                        //--- SHOW FACIAL MESSAGE
                        showFacialMessage(getEmployeeDescription(employee),
                                R.drawable.ic_check_circle_white_48dp,
                                getResources().getColor(R.color.fab_green));

                        //--- STOP CAMERA
                        stopCamera();

                        //--- CALLBACK
                        if(facialCallback != null)
                        {
                            // Runs after bitmap and employeeId are set, so the callback can read
                            // them through the getters.
                            facialCallback.run();
                        }
                    }

                    //--- RELEASE FRAME LOCK
                    previewFrameLock = false;

                }catch(Exception ex)
                {
                    //--- RELEASE FRAME LOCK
                    previewFrameLock = false;
                    ex.printStackTrace();
                }
            }

            @Override
            public void handleError(Exception ex)
            {
                // A failed request shows Unidentified and a toast, but the camera keeps running,
                // so releasing the lock lets the next frame start a new request.
                hideFaceLoading();
                showFacialMessage("Unidentified", R.drawable.ic_highlight_off_grey_600_48dp,
                        getResources().getColor(R.color.fab_red));
                showToast("Please check internet connection");

                //--- RELEASE FRAME LOCK
                previewFrameLock = false;
            }
        };
    }

    //---------------- GET EMPLOYEE DESCRIPTION
    public String getEmployeeDescription(Employee employee)
    {
        //--- EMPLOYEE CODE
        String employeeCode = employee.getEmployeePin();

        //--- EXPORT CODE
        if(CommonShared.getSettingNoContext().getEmployeePinOrExportCode() == 1)
            employeeCode = employee.getEmployeeExportCode();

        //--- PIN CODE AND EXPORT CODE
        else if(CommonShared.getSettingNoContext().getEmployeePinOrExportCode() == 3)
            employeeCode = employee.getEmployeePin() + "-"
                    + employee.getEmployeeExportCode();

        // Setting 1 shows the export code, 3 shows pin and export code joined by a dash, any other
        // value the pin; for example pin 12, export code A7 and setting 3 give "(12-A7) " followed
        // by the full name.
        return "(" + employeeCode + ") " + employee.getEmployeeFullname();
    }

    //---------------- SHOW FACE LOADING
    public void showFaceLoading()
    {
        Log.d(TAG, "showFaceLoading()");
        // Shown while a request is outstanding; the swap button stays available and the camera
        // button is hidden.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                facialLoadContainer.setVisibility(View.VISIBLE);
                cameraI.setVisibility(View.GONE);
                swapI.setVisibility(View.VISIBLE);
            }
        });
    }

    //---------------- HIDE FACE LOADING
    public void hideFaceLoading()
    {
        Log.d(TAG, "hideFaceLoading()");
        // The camera button returns with the reset icon so the user can restart recognition, and
        // swapping is hidden.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                facialLoadContainer.setVisibility(View.GONE);
                cameraI.setVisibility(View.VISIBLE);
                cameraI.setImageResource(resetImage);
                swapI.setVisibility(View.GONE);
            }
        });
    }

    //---------------- SHOW FACIAL MESSAGE
    public void showFacialMessage(final String txt, final int imgResource, final int color)
    {
        Log.d(TAG, "showFacialMessage()");
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                facialMsgT.setText(txt);
                facialMsgI.setImageResource(imgResource);
                facialMsgContainer.setVisibility(View.VISIBLE);
                facialMsgT.setTextColor(color);

                // The tint goes on the drawable just set, so the icon and the text share the color
                // passed in.
                DrawableCompat.setTint(facialMsgI.getDrawable(), color);
            }
        });
    }

    //---------------- HIDE FACIAL MESSAGE
    public void hideFacialMessage()
    {
        Log.d(TAG, "hideFacialMessage()");
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                facialMsgContainer.setVisibility(View.GONE);
            }
        });
    }

    //---------------- SHOW TOAST
    public void showToast(final String toastMessage)
    {
        Log.d(TAG, "showToast()");
        // Posted to the main thread; the toast layout is looked up in this fragment's view, so
        // that view must still exist when the runnable runs.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                //--- LAYOUT INFLATED
                View layout = getLayoutInflater().inflate(R.layout.image_toast,
                        getView().findViewById(R.id.image_toast_container));

                //--- IMAGE TOAST MESSAGE
                TextView txtView = layout.findViewById(R.id.toast_msg);
                txtView.setText(toastMessage);

                //--- CREATE TOAST
                Toast toast = new Toast(getContext());
                // The custom layout takes the place of the standard toast view and is centered
                // vertically.
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    //---------------- ROTATE IMAGE
    public static Bitmap rotateImage(Bitmap src, float degree)
    {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    //---------------- SET TEMPORARY BITMAP
    private void setTempBitmap(byte[] frame)
    {
        int previewWidth, previewHeight;

        //--- SIZE OF PREVIEW
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        previewWidth = previewHeight = previewSize.width;
        previewHeight = previewSize.height;

        //--- YUV IMAGE
        YuvImage yuvImage = new YuvImage(frame, ImageFormat.NV21, previewWidth, previewHeight, null);

        //--- BYTES OUTPUT STREAM
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();

        //--- COMPRESS TO JPEG
        yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 50, bStream);

        //--- JPEG BYTES
        byte[] imageBytes = bStream.toByteArray();

        //--- BITMAP
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        // BitmapFactory cannot decode raw NV21 bytes, so the frame goes through a JPEG at quality
        // 50 first; the decoded bitmap is then passed to scaleDown with 360.
        bitmap = BitmapHandler.scaleDown(bitmap, 360, true);

        //---- REAR CAMERA
        float rotation;
        // A positive angle turns clockwise in Matrix, so back-camera frames turn 90 degrees
        // clockwise and front-camera frames 90 degrees counter-clockwise.
        if(activeCamera == Camera.CameraInfo.CAMERA_FACING_BACK)
            rotation = 90;
        else
            rotation = -90;

        //--- ROTATE
        bitmap = rotateImage(bitmap, rotation);

        //--- TEMP BITMAP
        tempBitmap = bitmap;
    }

    //----------------------- ON PREVIEW FRAME
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera)
    {
        //***** NON FACIAL RECOGNITION
        if(!CommonShared.getSettingNoContext().isFacialRecognition())
        {
            // Every frame is converted so that a tap on the camera button captures the newest one.
            setTempBitmap(bytes);
        }

        //**** FACIAL RECOGNITION
        else
        {
            //--- PREVIEW LOCK
            if(previewFrameLock) return;
            // Set before the slow work so frames arriving during conversion and the request are
            // dropped; only the response handler clears it. The frame is then sent as a
            // quality-100 PNG in Base64 together with the employee API key.
            previewFrameLock = true;

            //--- SET TEMP BITMAP
            setTempBitmap(bytes);

            //--- SHOW FACE LOAD
            showFaceLoading();

            //--- HIDE FACIAL MESSAGE
            hideFacialMessage();

            //--- IDENTIFY FACE
            ErsApi.getInstance(getContext()).identify(
                    CommonShared.getEmployeeApiKey(getContext()).getApiKey(),
                    BitmapHandler.encodeToBase64(tempBitmap, Bitmap.CompressFormat.PNG, 100),
                    identifyResponseHandler());
        }
    }
}
