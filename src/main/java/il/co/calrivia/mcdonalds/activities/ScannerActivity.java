/*
 * Opens a portrait camera screen that decodes barcodes with ZBar and returns the decoded text to
 * the caller. onCreate picks the layout by text direction, sets the help text and calls
 * startCamera, which feeds each preview frame to previewCb; autoFocusCB and doAutoFocus repost
 * each other every second while previewing is true. A decode closes the screen with ACTION_SUCCESS
 * and the text in SCANNED_RESULT, while back closes it with ACTION_FAILURE and no extra, both
 * under RESULT_OK. onPause releases the camera and drops pending focus runs, and onResume reopens
 * it whenever mCamera is null.
 */
package il.co.calrivia.mcdonalds.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseActivity;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.CameraPreview;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import li.co.inmanage.mcdonalds.translate.QrScannerTranslate;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScannerActivity extends McdonaldsBaseActivity {
    //action
    public static final String ACTION_SUCCESS = "action_success";
    public static final String ACTION_FAILURE = "action_failure";
    //key
    public static final String SCANNED_RESULT = "scanned_result";

    // Native library used by ZBar
    static {
        System.loadLibrary("iconv");
    }

    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    // Zbar special libs
    private ImageScanner scanner;
    /**
     * Gates doAutoFocus; cleared by releaseCamera and set again by startCamera.
     */
    private boolean previewing = true;

    private InmanageTextView howToText;

    @Override
    public void initLayout() {

    }

    /**
     * Setting UI parameters and starting the camera
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isLTR = app().getTimeManager().isLTR();

        // Only the text direction chooses the layout; both layouts must hold howTotext and
        // scannerLayout, which the code looks up by id.
        setContentView(isLTR ? R.layout.activity_scanner_ltr : R.layout.activity_scanner);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initViews();
        fillTexts();
        startCamera();

    }

    private void initViews() {
        howToText = (InmanageTextView) findViewById(R.id.howTotext);
    }

    private void fillTexts() {
        QrScannerTranslate qrScannerTranslate = GetGeneralDeclarationResponse.getTranslators(activity())
                .getQrScannerTranslate();

        // This screen shows the meal card help text, not the QR how-to text.
        howToText.setText(qrScannerTranslate.getMobileMealCardScanHelp());
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            FileUtils.saveException(e, LoggingHelper.getMethodName());
        }
        return c; // returns null if camera is unavailable
    }

    private void startCamera() {
        // Frees any camera still held, since Camera.open fails while the device is in use.
        releaseCamera();
        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();
        // On failure nothing else is set up; onResume retries because mCamera stays null.
        if (mCamera == null) {
            return;
        }

        /* Instance barcode scanner */
        previewing = true;
        scanner = new ImageScanner();
        scanner.setConfig(0, 0, 1);

        // Create my CameraPreview view and set it as the content of my
        // activity.
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        addCameraPreview();
    }

    private void addCameraPreview() {
        FrameLayout preview = (FrameLayout) findViewById(R.id.scannerLayout);
        // Clearing the frame first keeps a single preview view after restarts.
        preview.removeAllViews();
        preview.addView(mPreview);
    }

    /**
     * Saftly Release the camera
     */
    private void releaseCamera() {
        if (mCamera != null) {
            // Stops the focus loop and detaches the frame callback before release; nulling mCamera
            // tells onResume to reopen.
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();

                // Y800 is one grey byte per pixel, so for a 1280 x 720 preview ZBar reads the
                // first 921,600 bytes of the frame.
                Image barcode = new Image(size.width, size.height, "Y800");
                barcode.setData(data);

                // A result of 0 means no symbol in this frame; scanning goes on with the next
                // frame.
                int result = scanner.scanImage(barcode);

                if (result != 0) {
                    SymbolSet syms = scanner.getResults();
                    for (Symbol sym : syms) {
                        // The decoded text of the symbol becomes the activity result.
                        onScanningFinished(sym.getData());
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    // Mimic continuous auto-focusing
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                try {

                    // Exceptions are swallowed, which ends the loop because autoFocusCB is then
                    // never called to repost.
                    mCamera.autoFocus(autoFocusCB);

                } catch (Exception ex) {
                }
        }
    };

    private Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus request one second after each focus result.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera after onPause released it, or retries after a failed open.
        if (mCamera == null) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
        if (autoFocusHandler != null) {
            // Pending focus runs are removed so none fires against the released camera while
            // paused.
            autoFocusHandler.removeCallbacks(doAutoFocus);
        }
    }

    @Override
    public void onBackPressed() {
        finishScanningFailure();
    }

    private void onScanningFinished(String scanned) {
        releaseCamera();
        finishScanningSuccess(scanned);
    }

    private void finishScanningSuccess(String scanned) {
        Intent finishIntent = new Intent();
        finishIntent.setAction(ACTION_SUCCESS);
        //key
        finishIntent.putExtra(SCANNED_RESULT, scanned);
        finishActivity(finishIntent);
    }

    private void finishScanningFailure() {
        Intent finishIntent = new Intent();
        finishIntent.setAction(ACTION_FAILURE);
        // No extra is added, so SCANNED_RESULT is absent on failure.
        finishActivity(finishIntent);
    }

    private void finishActivity(Intent finishIntent) {
        // Both outcomes report RESULT_OK; the intent action tells them apart.
        setResult(RESULT_OK, finishIntent);
        finish();
    }

    @Override
    public String getActivitySimpleName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onOptionsMenuClick() {

    }
}
