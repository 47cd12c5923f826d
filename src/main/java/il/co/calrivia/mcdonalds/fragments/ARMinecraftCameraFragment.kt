/*
 * Shows a back-camera preview and feeds each frame to an ML Kit barcode scanner. Once the view
 * exists, startCamera waits for the CameraX provider on the main thread, then binds a preview to
 * previewView and an image analysis use case to the view lifecycle. Each analyzed frame goes
 * through processImageProxy, which closes the frame whether scanning succeeds or fails, so the
 * next frame can arrive. Both the header back icon and the close button pop back through the
 * current activity, and fall back to the fragment manager if that throws.
 */
package il.co.calrivia.mcdonalds.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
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
import il.co.calrivia.mcdonalds.custom_views.McHeader.IconActionType
import il.co.calrivia.utils.Translations

class ARMinecraftCameraFragment : McBaseFragment() {
    private lateinit var previewView: PreviewView
    /**
     * Kept so that a later startCamera can unbind the earlier analysis use case; onDestroy clears
     * it.
     */
    private var imageAnalysis: ImageAnalysis? = null
    var ivCloseDialog: ImageView? = null

    override fun getContentResource() = R.layout.bottom_sheet_ar_minecraft_camera

    override fun initHeader() {
        getHeader()?.initialize(headerStyle = McHeader.HeaderStyle.GONE,
            iconActionType = IconActionType.BACK,
            listener = object : McHeader.OnActionListener {
                override fun onLogoClicked() {
                    super.onLogoClicked()
                }

                override fun onCenterActionClicked(centerActionType: McHeader.CenterActionType) {
                    super.onCenterActionClicked(centerActionType)
                }

                override fun onTitleClicked() {
                    super.onTitleClicked()
                }

                // If popping through the current activity throws, the parent fragment manager's
                // back stack is popped instead.
                override fun onActionIconClicked(iconActionType: IconActionType) {
                    try {
                        app().currentActivity?.popToLastFragment(shouldAnimate = true)
                    } catch (e: Exception) {
                        parentFragmentManager.popBackStack()
                    }
                }
            })
    }

    override fun initViews(v: View?) {
        v ?: return
        previewView = v.findViewById(R.id.previewView)
        ivCloseDialog = v.findViewById(R.id.ivCloseDialog)
    }

    override fun initTexts(translations: Translations?) {

    }

    override fun initListeners() {
        ivCloseDialog?.setOnClickListener {
            try {
                app().currentActivity?.popToLastFragment(shouldAnimate = true)
            } catch (e: Exception) {
                parentFragmentManager.popBackStack()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startCamera()
    }

    private fun startCamera() {
        val processCameraProvider = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main executor once the provider future completes; previewView
        // is lateinit, so it must be initialized by then.
        processCameraProvider.addListener({
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }

            val cameraProvider = processCameraProvider.get()
            imageAnalysis?.let { cameraProvider.unbind(it) }
            // Frames that arrive while the analyzer is busy are dropped, and only the newest one
            // is kept.
            imageAnalysis = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            val barcodeScanner = BarcodeScanning.getClient()
            // The analyzer runs on the main thread executor.
            imageAnalysis?.setAnalyzer(ContextCompat.getMainExecutor(requireContext())) { imageProxy ->
                processImageProxy(barcodeScanner, imageProxy)
            }
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // Everything bound earlier to this provider is released first, so only these two
                // use cases stay active.
                cameraProvider.unbindAll()
                // Binding to the view lifecycle owner stops the camera when the fragment's view is
                // destroyed.
                cameraProvider.bindToLifecycle(viewLifecycleOwner, cameraSelector, preview, imageAnalysis)
            } catch (e: Exception) {
                // A failed bind is only printed, and no error reaches the user.
                e.printStackTrace()
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun processImageProxy(barcodeScanner: BarcodeScanner, imageProxy: ImageProxy) {
        imageProxy.image?.let { img ->
            val inputImage = InputImage.fromMediaImage(img, imageProxy.imageInfo.rotationDegrees)
            barcodeScanner.process(inputImage).addOnSuccessListener {
                for (barcode in it) {
                    if (!barcode.rawValue.isNullOrEmpty()) {
                        break
                    }
                }
// Closing the proxy releases the frame; CameraX sends no further frames to the analyzer until it
// is closed.
imageProxy.close()
            }
                .addOnFailureListener {
                    imageProxy.close()
                }
        }
    }

    override fun hideBottomNavigation(hide: Boolean) {
        // The bottom navigation is always hidden, whatever value is passed.
        super.hideBottomNavigation(true)
    }


    override fun onDestroy() {
        getBottomBar()?.setTabBarVisibility(false)
        imageAnalysis = null
        super.onDestroy()
    }
}
