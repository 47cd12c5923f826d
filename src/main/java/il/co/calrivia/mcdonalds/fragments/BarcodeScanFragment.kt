/*
 * Runs a camera preview with live barcode scanning and reports the first non-empty code found.
 * onViewCreated starts the camera. Once ProcessCameraProvider is ready, the back camera is bound
 * to the view lifecycle with a Preview in previewView and an ImageAnalysis whose frames pass
 * through processImageProxy to an ML Kit scanner. The first decoded value goes to
 * onBarcodeDetected, which notifies the listener, closes the scanner and pops this screen.
 */
package il.co.calrivia.mcdonalds.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.OptIn
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class BarcodeScanFragment : McBaseFragment() {

    /**
     * Implemented by the caller to receive the scanned text before the screen is popped.
     */
    interface OnBarcodeDetectedListener {
        fun onBarcodeDetected(barcode: String)
    }

    var tvScanText: InManageTextView? = null
    var tvScanTitle: InManageTextView? = null
    private var barcodeScanner: BarcodeScanner? = null
    /**
     * initViews must assign this before the provider callback reads its surfaceProvider, or an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var previewView: PreviewView
    private var imageAnalysis: ImageAnalysis? = null
    var onBarcodeDetectedListener: OnBarcodeDetectedListener? = null
    var ivCloseDialog: ImageView? = null

    override fun getContentResource(): Int = R.layout.bottom_sheet_scan_coupon

    override fun initHeader() {
        getHeader()?.initialize(
            McHeader.HeaderStyle.GONE,
            McHeader.IconActionType.BACK,
            listener = object :  McHeader.OnActionListener {
                // Back tries to pop through the current activity and, if that throws, pops this
                // fragment manager's back stack; the close icon and detection use the same
                // fallback.
                override fun onActionIconClicked(iconActionType: McHeader.IconActionType) {
                    try {
                        app().currentActivity?.popToLastFragment(true)
                    } catch (e: Exception){
                        parentFragmentManager.popBackStack()
                    }
                }
            }
        )
    }

    override fun initViews(view: View?) {
        view ?: return

        tvScanText = view.findViewById(R.id.tvScanText)
        tvScanTitle = view.findViewById(R.id.tvScanTitle)
        previewView = view.findViewById(R.id.previewView)
        ivCloseDialog = view.findViewById(R.id.ivCloseDialog)
    }

    override fun initTexts(translations: Translations?) {
        translations ?: return

        tvScanText?.text = translations.getTranslation("mobile_scan_code_how_to")
        tvScanTitle?.text = translations.getTranslation("mobile_coupon_scan_title")
    }

    override fun initListeners() {
        ivCloseDialog?.setOnClickListener {
            try {
                app().currentActivity?.popToLastFragment(true)
            } catch (e: Exception){
                parentFragmentManager.popBackStack()
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startCamera()
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // The listener runs on the main executor once the provider future completes, so get()
        // returns without blocking.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }
            barcodeScanner = BarcodeScanning.getClient()

            imageAnalysis?.let {
                cameraProvider.unbind(it)
            }

            // KEEP_ONLY_LATEST keeps just the newest frame while one is being analysed; each frame
            // must be closed before the next is delivered.
            imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

            // The !! relies on barcodeScanner having been assigned a few lines above in this same
            // callback.
            imageAnalysis?.setAnalyzer(ContextCompat.getMainExecutor(requireContext())) { imageProxy ->
                processImageProxy(barcodeScanner!!, imageProxy)
            }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // unbindAll clears every use case on the provider so binding starts fresh; a bind
                // failure is only logged, leaving no camera bound.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    viewLifecycleOwner,
                    cameraSelector,
                    preview,
                    imageAnalysis
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }, ContextCompat.getMainExecutor(requireContext()))
    }

    @OptIn(ExperimentalGetImage::class)
    private fun processImageProxy(barcodeScanner: BarcodeScanner, imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage != null) {
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            barcodeScanner.process(image)
                .addOnSuccessListener { barcodes ->
                    for (barcode in barcodes) {
                        // Barcodes are checked in order and the first non-empty rawValue wins;
                        // e.g. results with values null, "" and "123" report "123".
                        barcode.rawValue?.let {
                            if (it.isNotEmpty()) {
                                onBarcodeDetected(it)
                                imageProxy.close()
                                // Returning here skips the close below, so the frame is closed
                                // exactly once.
                                return@addOnSuccessListener
                            }
                        }
                    }
                    imageProxy.close()
                }
                .addOnFailureListener {
                    // A failed scan still closes the frame so analysis can move on to the next
                    // one.
                    imageProxy.close()
                }
        }
    }

    private fun onBarcodeDetected(barcode: String) {
        onBarcodeDetectedListener?.onBarcodeDetected(barcode)
        barcodeScanner?.close()
        imageAnalysis = null
        // The pop is posted to the UI thread through the activity; if the fragment is no longer
        // attached to an activity, nothing is popped.
        activity?.runOnUiThread {
            try {
                app().currentActivity?.popToLastFragment(true)
            } catch (e: Exception){
                parentFragmentManager.popBackStack()
            }
        }
    }

    override fun hideBottomNavigation(hide: Boolean) {
        // Ignores the argument and always hides the bar while this screen is shown; onDestroy
        // shows it again.
        super.hideBottomNavigation(true)
    }

    override fun onDestroy() {
        // Restores the tab bar hidden by hideBottomNavigation and closes the scanner in case
        // detection never did.
        getBottomBar()?.setTabBarVisibility(true)
        barcodeScanner?.close()
        imageAnalysis = null
        super.onDestroy()
    }
}
