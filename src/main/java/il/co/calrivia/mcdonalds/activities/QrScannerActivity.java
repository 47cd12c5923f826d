/*
 * Runs a portrait camera screen that decodes barcodes with ZBar, or accepts a code typed into a
 * coupon dialog, and passes the text to the app's cupon manager before closing. onCreate and
 * onResume open the camera through startCamera, which wires every preview frame into previewCb and
 * lets autoFocusCB and doAutoFocus repost each other once a second; releaseCamera ends both.
 * mCamera, previewing and isDialogShown are the shared state: a null mCamera means the camera must
 * be reopened, and isDialogShown holds off reopening while the dialog is up. Every exit goes
 * through finishActivity with RESULT_OK, so the caller tells outcomes apart by the intent action.
 */
package il.co.calrivia.mcdonalds.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.AddCouponData;
import il.co.calrivia.mcdonalds.data.ErrorTypeEnum;
import il.co.calrivia.mcdonalds.dialogs.CuponDialog;
import il.co.calrivia.mcdonalds.dialogs.QrScanHelpDialog;
import il.co.calrivia.mcdonalds.server_responses.AddCuponResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.CameraPreview;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.HashMap;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.QrScannerTranslate;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrScannerActivity extends McdonaldsBaseActivity
{
	//action
	public static final String SCANNED_QR_CODE_ACTION = "scanned_qr_code_action";
	public static final String SCANNED_CANCEL_ACTION = "scanned_cancel_action";
	//key
	public static final String SCANNED_RESULT = "scanned_result";
	public static final String SCANNED_SHOW_DIALOG_ACTION = "scanned_show_dialog_action";
	/**
	 * Boolean extra read by isSummeryDealVisible; when it is absent it counts as false, which
	 * picks the bigger layout and hides the deal title image and help button.
	 */
	public static final String IS_SUMMERY_DEAL_ACTIVE_KEY = "is_summery_deal_active_key";
    /**
     * Sent as the SCANNED_RESULT value, together with SCANNED_CANCEL_ACTION, when onErrorRequest
     * gets a REGISTER return code.
     */
    public static final String REGISTER_BEFORE_SCAN_AGAIN = "register_before_scan_again";
	public static final String ADDED_COUPON_UPSALE = "added_coupon_upsale";

	static
	{
		// Runs once when the class is first loaded, so the native library is in place before
		// startCamera creates any ImageScanner.
		System.loadLibrary("iconv");
	}

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;

	private ImageScanner scanner;

	/**
	 * Gates doAutoFocus; releaseCamera clears it, so the focus loop stops at its next scheduled
	 * run.
	 */
	private boolean previewing = true;

	private InmanageTextView howToText;

	private ContinueButtonView qrScanHelpButton;
	private ImageView summeryDealTitleImage;

	private String cuponType;

	/**
	 * True while the manual coupon dialog is open; onResume and onErrorRequest check it so the
	 * camera is not reopened under the dialog.
	 */
	private boolean isDialogShown = false;

	@Override
	protected void onResume()
	{
		super.onResume();
		// After onCreate opens the camera, mCamera is non-null here and nothing happens; if
		// Camera.open failed, this retries on every resume.
		if (mCamera == null && !isDialogShown)
		{
			startCamera();
		}
	}

	@Override
	protected void onPause()
	{
		// Released before super.onPause so the camera is free for other apps while this screen is
		// hidden; onResume reopens it.
		releaseCamera();
		super.onPause();
	}

	/**
	 * A safe way to get an instance of the Camera object.
	 */
	public static Camera getCameraInstance()
	{
		Camera c = null;
		try
		{
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e)
		{
			// Camera is not available (in use or does not exist)
			FileUtils.saveException(e, LoggingHelper.getMethodName());
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean isLTR = app().getTimeManager().isLTR();
		if (isSummeryDealVisible())
		{
			// With the summery deal flag set, the text direction chooses between the LTR and RTL
			// layouts; without it, one bigger layout is used for both directions.
			setContentView(isLTR ? R.layout.activity_qr_scanner_ltr : R.layout.activity_qr_scanner);
		}
		else
		{
			setContentView(R.layout.activity_qr_scanner_bigger);
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Kept only to be echoed back under the same "cuponType" key in every result intent and to
		// tag the AddCouponData record.
		cuponType = getIntent().getStringExtra("cuponType") ;

		initViews();
		initListenersViews();
		fillTexts();

		startCamera();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onBackPressed()
	{
		finishScanningFailure(SCANNED_CANCEL_ACTION);
	}

	private void initViews()
	{
		howToText = (InmanageTextView) findViewById(R.id.howTotext);
		qrScanHelpButton = (ContinueButtonView) findViewById(R.id.qrScanHelpButton);

		summeryDealTitleImage = (ImageView) findViewById(R.id.summeryDealTitleImage);

		// INVISIBLE rather than GONE keeps the space of both views in the layout, so the rest of
		// the screen does not shift.
		summeryDealTitleImage.setVisibility(getSummeryDealVisible());
		qrScanHelpButton.setVisibility(getSummeryDealVisible());
	}

	private int getSummeryDealVisible()
	{
		return isSummeryDealVisible() ? View.VISIBLE : View.INVISIBLE;
	}

	private boolean isSummeryDealVisible()
	{
		return getIntent().getBooleanExtra(IS_SUMMERY_DEAL_ACTIVE_KEY, false);
	}

	private void initListenersViews()
	{
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.qrScanHelpButton:
						showqrScanHelpDialog();
						break;
					case R.id.enterCuponCodeButton:
						releaseCamera();
						mPreview = new CameraPreview(app(), mCamera, previewCb, autoFocusCB);
						addCameraPreview();
						showAddCuponDialog();
						break;
					case R.id.cancelButton:
						finishScanningFailure(SCANNED_CANCEL_ACTION);
						break;
				}

			}
		};

		qrScanHelpButton.setOnClickListener(clickListener);
	}

	private void showAddCuponDialog()
	{
		CuponDialog.OnAddedCuponListener onAddedCuponListener = new CuponDialog.OnAddedCuponListener() {
			@Override
			public void onCouponAdded(CuponDialog cuponDialog, String added) {
				// "0" marks a code typed into the dialog, while previewCb passes "1" for a code
				// read by the camera.
				onScanningFinished(added, "0");
			}

			@Override
			public void onDialogHidden(CuponDialog cuponDialog, String cuponId, boolean isCancelled)
			{
				// Cleared before startCamera so later onResume and onErrorRequest calls may reopen
				// the camera again.
				isDialogShown = false;
				startCamera();
			}
		};

		// Set before the dialog shows, so a resume that happens while it is open does not start
		// the camera.
		isDialogShown = true;
		CuponDialog cuponDialog = new CuponDialog(app(), "", isSummeryDealVisible(), onAddedCuponListener);
		cuponDialog.show();
	}

	private void showqrScanHelpDialog()
	{
		new QrScanHelpDialog(this).show();
	}

	private void fillTexts()
	{
		QrScannerTranslate qrScannerTranslate = GetGeneralDeclarationResponse.getTranslators(activity())
				.getQrScannerTranslate();

		howToText.setText(qrScannerTranslate.getHowTo());
		qrScanHelpButton.setText(qrScannerTranslate.getWhereIsCode());
	}

	private void startCamera()
	{
		// Any camera still held is released first, because Camera.open fails while another
		// instance holds the device.
		releaseCamera();
		// A Handler made here posts to the calling thread's looper, so doAutoFocus runs on that
		// thread.
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		// On failure the scanner and preview are left as they were; onResume tries again later
		// because mCamera stays null.
		if (mCamera == null)
		{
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

	private void addCameraPreview()
	{
		FrameLayout preview = (FrameLayout) findViewById(R.id.scannerLayout);
		// Clearing the frame first keeps exactly one preview view in it after repeated restarts.
		preview.removeAllViews();
		preview.addView(mPreview);
	}

	/**
	 * Saftly Release the camera
	 */
	private void releaseCamera()
	{
		if (mCamera != null)
		{
			// previewing is cleared and the frame callback detached before release, so no frame or
			// focus run reaches a released camera; nulling mCamera tells onResume to reopen.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback()
	{
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			try
			{
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();

				// Y800 is one 8-bit grey byte per pixel, so ZBar reads the first width*height
				// bytes of the frame, e.g. 640 x 480 gives 307,200 bytes.
				Image barcode = new Image(size.width, size.height, "Y800");
				barcode.setData(data);

				// ZBar returns the number of symbols found in the frame, so 0 means nothing
				// decoded and the next frame is tried.
				int result = scanner.scanImage(barcode);

				if (result != 0)
				{
					SymbolSet syms = scanner.getResults();
					for (Symbol sym : syms)
					{
						// "1" marks a camera read, against "0" for manual entry.
						onScanningFinished(sym.getData(), "1");
					}
				}
			}catch (Exception ex)
			{
			}
		}
	};

	// Mimic continuous auto-focusing
	private Runnable doAutoFocus = new Runnable()
	{
		public void run()
		{
			// Exceptions from autoFocus are swallowed, which simply ends the loop, since the
			// callback that reposts this runnable never fires.
			if (previewing)
				try
				{

					mCamera.autoFocus(autoFocusCB);
				} catch (Exception ex)
				{
				}
		}
	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback()
	{
		public void onAutoFocus(boolean success, Camera camera)
		{
			// Reposts the focus request one second after each focus result, whether it succeeded
			// or not, giving a continuous focus cycle.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private void onScanningFinished(String scanned, String qrCode)
	{
		releaseCamera();

		// The decoded text goes to the cupon manager, not into the result intent, whose
		// SCANNED_RESULT is null.
		app().getCuponManager().addAddCouponData(new AddCouponData(cuponType, scanned, qrCode));
		finishScanningSucess(SCANNED_QR_CODE_ACTION, null);

	}

	@Override
	protected void onErrorRequest(Intent intent, HashMap<ErrorTypeEnum, List<String>> hashMap, String ReturnCode)
	{
        //in case of error start scanning again
		if (hashMap.get(ErrorTypeEnum.REGISTER).contains(ReturnCode))
        {
            // A return code in the REGISTER list ends the screen with a cancel and
            // REGISTER_BEFORE_SCAN_AGAIN; any other error reopens the camera unless the dialog is
            // open.
            finishScanningFailure(SCANNED_CANCEL_ACTION, REGISTER_BEFORE_SCAN_AGAIN);
        }
		else if (!isDialogShown)
        {
            startCamera();
        }
	}

	private void finishScanningSucess(String succussAction, AddCuponResponse result)
	{
		Intent finishIntent = new Intent();
		finishIntent.setAction(succussAction);
		//key
		finishIntent.putExtra("cuponType", cuponType);
		finishIntent.putExtra(SCANNED_RESULT, result);
		finishActivity(finishIntent);
	}

	private void finishScanningFailure(String action)
	{
		// An empty string is sent as SCANNED_RESULT for a plain cancel.
		finishScanningFailure(action, "");
	}

	private void finishScanningFailure(String action, String result)
	{
		Intent finishIntent = new Intent();
		finishIntent.setAction(action);
		//key
		finishIntent.putExtra("cuponType", cuponType);
		finishIntent.putExtra(SCANNED_RESULT, result);
		finishActivity(finishIntent);
	}

	private void finishActivity(Intent finishIntent)
	{
		// Success and failure both report RESULT_OK; only the intent action distinguishes them.
		setResult(RESULT_OK, finishIntent);
		finish();
	}

	@Override
	public String getActivitySimpleName()
	{
		return getClass().getSimpleName();
	}

	@Override
	protected void onOptionsMenuClick()
	{

	}

	@Override
	public void initLayout()
	{

	}
}
