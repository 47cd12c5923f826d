/*
 * Hosts one fragment container and runs stack-based fragment navigation, plus image capture and
 * gallery picking, for the app's activities. Each lifecycle event, activity result, permission
 * result and back press goes first to the application's managers and then to the fragment in
 * fragmentShowing. replaceFragment is where fragmentShowing and currentStack change after a
 * committed transaction. Pushes and pops edit the stack before calling it. While the app is in the
 * background, replacements and dialogs are parked and replayed on resume. The companion photoFile
 * holds the camera output file from the launch of a capture until onActivityResultPictures reads
 * and deletes it.
 */
package il.co.calrivia.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.os.PersistableBundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar

import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.base.DrawerManager
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.dialog_fragments.BaseDialogFragment
import il.co.calrivia.fragments.BaseFragment
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.interfaces.TabStackFragment
import il.co.calrivia.managers.BaseProcessManager
import il.co.calrivia.managers.BaseRequestManager
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.widgets.InManageDrawerLayout

import java.io.File
import java.io.IOException
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Stack

import kotlin.system.exitProcess

/**
 * The [BaseFragmentActivity] is the child class for [FragmentActivity] and the
 * base of the activities of the app.
 *
 *
 * This class holds the properties of fragments ([BaseFragmentActivity.fragmentShowing], [BaseFragmentActivity.currentStack]).
 */
abstract class BaseFragmentActivity protected constructor() : FragmentActivity() {

    /**
     * Default stack for every pushFragment overload that takes no stack and for launchFragment;
     * updateMainStack swaps the whole object.
     */
    var mainStack: Stack<Fragment> = Stack()
        private set

    /**
     * Resolved in initView from R.id.containerLayout. When the layout lacks that id it stays null,
     * so every fragment replacement does nothing and showTopSnackBar shows nothing.
     */
    var containerLayout: FrameLayout? = null
        protected set

    /**
     * Created only when the layout contains R.id.drawer_layout; stays null otherwise, which is why
     * back handling and onStop check it.
     */
    var drawerManager: DrawerManager? = null
        private set

    /**
     * Set by startDoubleBackPressTimer and reset 2000 ms later; onDoubleBackPress exits or pops
     * only while it is true.
     */
    protected var doubleBackToExitPressedOnce: Boolean = false
    /**
     * The fragment last put in the container; it receives forwarded activity results, permission
     * results, picked images and back presses.
     */
    var fragmentShowing: BaseFragment? = null
    /**
     * The stack the showing fragment belongs to. Every pop, clear and search method works on this
     * stack, which need not be mainStack.
     */
    var currentStack: Stack<Fragment>? = null

    /**
     * Casts the Application, so this throws ClassCastException if the app's Application class is
     * not a BaseApplication.
     */
    open fun app(): BaseApplication {
        return application as BaseApplication
    }

    abstract val activitySimpleName: String

    /**
     * Filled by openImageIntent with all three checked permissions, granted or not;
     * onRequestPermissionsResult reads it to decide whether to show the settings alert.
     */
    var permissionsList: MutableList<String>? = null
        private set
    protected var mainViewGroup: ViewGroup? = null


    /**
     * Kept at true, initView sets the light-status-bar flag, so the status bar text is drawn dark.
     */
    protected open val useDarkStatusBarText: Boolean
        get() = true

    /**
     * True from onStop until the next onResume.
     */
    var isActivityStopped: Boolean = false
        private set

    /**
     * Holds the latest replacement requested while the app was not in the foreground; a newer
     * request overwrites it, and onResume replays it.
     */
    private var fragmentToRestore: Fragment? = null
    /**
     * Holds a dialog launched while the app was in the background or the lifecycle was below
     * STARTED; onResume shows it and clears it.
     */
    private var dialogToRestore: BaseDialogFragment? = null
    /**
     * When false, push and pop do nothing, onCreate skips the popup queue and onResume skips
     * restoring.
     */
    open val isFragmentSupported: Boolean
        get() = true

    interface OnBackPressedListener {
        fun onBackPressed()
    }

    /**
     * Starts from a default Configuration with fontScale fixed at 1.0 and wraps the base context
     * in it, so the system font-size setting does not scale this activity's text. A null base
     * context passes through as null.
     */
    override fun attachBaseContext(newBase: Context?) {
        val configuration = Configuration()
        configuration.setToDefaults()
        configuration.fontScale = 1.0f
        val newContext = newBase?.createConfigurationContext(configuration)
        super.attachBaseContext(newContext)
    }

    /**
     * Order matters here. The locale and layout direction are applied before setContentView so
     * inflated views pick them up, initView needs the content view in place, and managers are told
     * only after the views exist. The popup queue starts only when fragments are supported.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        app().restartIfTimePassed(intent)
        super.onCreate(savedInstanceState)
        initLayoutDirectionConfiguration()
        setContentView(this.contentResourceId)
        initView()
        onCreateManagers()

        if (isFragmentSupported) {
            app().popupManager.startNextPopUpDialog()
        }
    }

    /**
     * A configuration change reloads resources with the system locale, so the app's own locale and
     * layout direction are applied again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        initLayoutDirectionConfiguration()
    }

    /**
     * Takes the locale from the application's timeManager and writes it into this activity's
     * resources, together with the layout direction that the locale implies.
     */
    protected fun initLayoutDirectionConfiguration() {
        val configuration = Configuration()
        val locale = app().timeManager.locale
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        resources.updateConfiguration(
            configuration,
            resources.displayMetrics
        )
        app().createConfigurationContext(configuration)
    }

    /**
     * This persistable-state variant checks restartIfTimePassed without passing the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        app().restartIfTimePassed()
        super.onCreate(savedInstanceState, persistentState)
    }

    /**
     * Subclasses may swap the layout, but fragment navigation works only if the new layout still
     * has R.id.containerLayout.
     */
    protected open val contentResourceId: Int
        get() = R.layout.activity_base

    /**
     * Calls each manager in the list's order, passing this activity.
     */
    private fun onCreateManagers() {
        val managers = app().managers
        for (manager in managers) {
            manager.onActivityCreate(this)
        }
    }

    override fun onStart() {
        app().restartIfTimePassed()
        super.onStart()
        onStartManagers()
    }

    private fun onStartManagers() {
        val managers = app().managers
        for (manager in managers) {
            manager.onActivityStart(this)
        }
    }

    /**
     * The stopped flag is cleared before the managers resume, and the deferred fragment and dialog
     * are replayed last, after the managers are ready.
     */
    override fun onResume() {
        app().restartIfTimePassed()
        super.onResume()
        isActivityStopped = false
        onResumeManagers()
        restoreStateLossFragmentAndDialog()
    }

    /**
     * Works on app().currentActivity, which may be a different instance from this one. A parked
     * fragment is replaced into that activity's currentStack without force, then a parked dialog
     * is launched, and each pending field is cleared once it is used.
     */
    private fun restoreStateLossFragmentAndDialog() {
        var activity = app().currentActivity
        if (activity == null || !activity.isFragmentSupported) {
            LoggingHelper.d("RestoreState", "Activity is not valid or fragments are not supported")
            return
        }

        val fragment = activity.fragmentToRestore
        if (fragment != null) {
            activity.replaceFragment(activity.currentStack, fragment, false)
            activity.fragmentToRestore = null
        } else {
            LoggingHelper.d("RestoreState", "No fragment to restore")
        }

        val dialog = activity.dialogToRestore
        if (dialog != null) {
            activity.launchDialog(dialog)
            activity.dialogToRestore = null
        } else {
            LoggingHelper.d("RestoreState", "No dialog to restore")
        }
    }

    private fun onResumeManagers() {
        val managers = app().managers
        for (manager in managers) {
            manager.onActivityResume()
        }
    }

    /**
     * The order is managers first, then the showing fragment, then the shared image handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultManagers(requestCode, resultCode, data)
        onFragmentResult(requestCode, resultCode, data)
        onActivityResultPictures(requestCode, resultCode, data)
    }

    protected fun onActivityResultManagers(requestCode: Int, resultCode: Int, data: Intent?) {
        val managers = app().managers
        for (manager in managers) {
            manager.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun onFragmentResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val fragmentShowing = this.fragmentShowing
        if (fragmentShowing != null) {
            fragmentShowing.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Non-null while a chooser opened by createActionPickIntent is waiting for its result. Every
     * onActivityResultPictures call clears it first, so any result lets a new chooser open.
     */
    private var galleryChooserIntent: Intent? = null
    /**
     * Handles only RESULT_OK results with CAMERA_CAPTURE_IMAGE_REQUEST_CODE. The camera path reads
     * photoFile, and the gallery path resolves the returned URI to a file path. The image is then
     * downscaled and rotated to match EXIF before being delivered.
     */
    protected fun onActivityResultPictures(requestCode: Int, resultCode: Int, data: Intent?) {
        galleryChooserIntent = null
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode != CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            return
        }
        try {
            var bitmapPath: String? = null
            var isTakePictureFromCamera = false
            val data1 = data?.data
            // With no data URI, the camera wrote into photoFile, the file passed as EXTRA_OUTPUT,
            // so the file path is used directly.
            if (data1 == null) {
                if (photoFile != null) {
                    val photoFileUri = FileProvider.getUriForFile(
                        app(),
                        app().applicationContext.packageName + ".provider",
                        photoFile!!
                    )
                    if (photoFile != null) {
                        bitmapPath = photoFile!!.absolutePath
                    }
                    val data2 = Intent()
                    data2.setData(photoFileUri)
                }
                isTakePictureFromCamera = true
            } else {
                // A returned intent that carries an action counts as a camera result; otherwise
                // the URI is a gallery pick.
                val isCamera = data?.action != null
                if (isCamera) {
                    isTakePictureFromCamera = true
                }
                val extraUri = data?.data
                bitmapPath = convertToPathString(extraUri)

            }

            // Resize
            val opts = BitmapFactory.Options()
            // A bounds-only decode reads outWidth and outHeight without loading any pixels. If it
            // fails, outWidth stays 0 and inJustDecodeBounds stays true, so the full decode below
            // returns null and the method returns early.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(bitmapPath, opts)
            if (opts.outWidth > 0) {
                // The scale is the smaller of the two ratios against a 2000×1500 target, and the
                // loop raises it to the next power of two. A 4000×3000 photo gives min(2.0, 2.0) =
                // 2, so inSampleSize is 2 and the result is 2000×1500. A 3000×4000 photo gives
                // min(1.5, 2.67) = 1.5, which rounds up to 2 and yields 1500×2000. Smaller images
                // keep inSampleSize 1.
                val scale = (opts.outWidth.toFloat() / 2000).coerceAtMost(opts.outHeight.toFloat() / 1500)
                var nearest_power_of_2 = 1
                while (nearest_power_of_2 < scale) nearest_power_of_2 *= 2
                opts.inSampleSize = nearest_power_of_2
                opts.inJustDecodeBounds = false
            }
            if (bitmapPath != null) {
                val image1: Bitmap? = BitmapFactory.decodeFile(
                    bitmapPath, opts
                )
                // The matrix is null if EXIF cannot be read; createBitmap then copies the image
                // without rotating it.
                val matrix = fixOrientationImageByPath(bitmapPath)
                if (image1 == null) return

                // Builds a new bitmap through the rotation matrix, with filtering enabled.
                val thumbnail = Bitmap.createBitmap(
                    image1,
                    0,
                    0,
                    image1.width,
                    image1.height,
                    matrix,
                    true
                )

                // The showing fragment gets the bitmap first, then the activity hook. Only then is
                // photoFile deleted, which also removes the empty file created for the camera
                // option when the user picked from the gallery instead.
                onSelectedImageFromIntent(thumbnail, isTakePictureFromCamera)
                onSelectedImageFromIntentForActivity(thumbnail, isTakePictureFromCamera)
                deleteFile(photoFile)
            }
            photoFile = null
        } catch (e: Exception) {
            // Any failure while resolving, decoding or delivering is logged and swallowed, so the
            // caller gets no image and no error.
            LoggingHelper.d(e.message)
        }
    }

    private fun deleteFile(file: File?) {
        if (file != null) {
            file.delete()
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI and reads the first row. It returns "" when
     * the resolver gives no cursor, and an empty path makes the decode above fail without
     * delivering anything.
     */
    private fun convertToPathString(uri: Uri?): String? { //convert to string
        if (uri == null) {
            return null
        }
        val path: String
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = contentResolver.query(uri, proj, null, null, null)
        if (cursor != null) {
            val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            path = cursor.getString(column_index)
            cursor.close()
        } else {
            path = ""
        }
        return path
    }

    /**
     * Maps the three EXIF rotation tags to 90, 180 and 270 degrees. Every other value, including
     * NORMAL and the flip tags, gives an identity rotation of 0. Returns null only when the file's
     * EXIF cannot be read.
     */
    private fun fixOrientationImageByPath(pathName: String): Matrix? {
        var exifInterface: ExifInterface? = null
        try {
            exifInterface = ExifInterface(pathName)
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            val matrix = Matrix()
            var deg = 0f
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> deg = 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> deg = 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> deg = 270f
            }
            matrix.postRotate(deg)
            return matrix
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * Does nothing when no fragment is showing.
     */
    protected fun onSelectedImageFromIntent(bitmap: Bitmap, isTakePictureFromCamera: Boolean) {
        if (fragmentShowing != null) {
            fragmentShowing!!.onSelectedImageFromIntent(bitmap, isTakePictureFromCamera)
        }
    }

    /**
     * Same forwarding as above, but also passes the source URI to the fragment.
     */
    protected fun onSelectedImageFromIntent(
        bitmapUri: Uri?,
        bitmap: Bitmap,
        isTakePictureFromCamera: Boolean
    ) {
        if (fragmentShowing != null) {
            fragmentShowing!!.onSelectedImageFromIntent(
                bitmapUri,
                bitmap,
                isTakePictureFromCamera
            )
        }
    }

    protected fun onSelectedImageFromIntentForActivity(
        thumbnail: Bitmap,
        isTakePictureFromCamera: Boolean
    ) {
    }

    override fun onPause() {
        super.onPause()
        onPauseManagers()
    }

    private fun onPauseManagers() {
        val managers = app().managers
        for (manager in managers) {
            manager.onActivityPause()
        }
    }

    /**
     * The drawer is closed before super.onStop, so the activity comes back with it shut. The
     * stopped flag is set first.
     */
    override fun onStop() {
        isActivityStopped = true

        if (drawerManager != null) {
            drawerManager!!.closeDrawer()
        }
        super.onStop()
        onStopManagers()
    }

    private fun onStopManagers() {
        val managers = app().managers
        for (manager in managers) {
            manager.onActivityStop(this)
        }
    }


    /**
     * Managers hear about the destroy before the framework tears the activity down.
     */
    override fun onDestroy() {
        onDestroyManagers()
        super.onDestroy()
    }

    private fun onDestroyManagers() {
        val managers = app().managers
        for (manager in managers) {
            manager.onActivityDestroy(this)
        }
    }

    /**
     * A session header colour, when present, becomes the status bar colour; Color.parseColor
     * throws IllegalArgumentException on a malformed string. The subclass hooks then run in a
     * fixed order: views, listeners, drawer, LiveData.
     */
    private fun initView() {
        mainViewGroup = findViewById<ViewGroup>(android.R.id.content)
        containerLayout = findViewById(R.id.containerLayout)

        val colorHeaderHex = app().sessionData?.colorHeaderHex
        val colorHeaderValue = colorHeaderHex?.value
        if (colorHeaderValue != null) {
            window.statusBarColor = Color.parseColor(colorHeaderValue)
        }

        setStatusBarTextColor(useDarkStatusBarText)
        initViews()
        initListeners()
        initDrawerLayout()
        initLiveData()
    }

    /**
     * The drawer is optional; without R.id.drawer_layout, drawerManager stays null.
     */
    private fun initDrawerLayout() {
        val drawerLayout = findViewById<InManageDrawerLayout>(R.id.drawer_layout)
        if (drawerLayout != null) {
            drawerLayout.setFocusableInTouchMode(false)

            val leftDrawerView = findViewById<FrameLayout>(R.id.drawerViewLeft)
            val rightDrawerView = findViewById<FrameLayout>(R.id.drawerViewRight)

            drawerManager = DrawerManager(drawerLayout, leftDrawerView, rightDrawerView)

            drawerManager!!.addDrawerFinishedListener(object : DrawerManager.DrawerFinishedActionListener {
                override fun onDrawerLayoutOpened() {}

                override fun onDrawerLayoutClosed() {}
            })
        }
    }

    /**
     * Observes with this activity as lifecycle owner, so new header colours reach the status bar
     * only while it is at least STARTED. Each value is converted with toString and then parsed.
     */
    protected open fun initLiveData() {
        val colorHeaderHex = app().sessionData?.colorHeaderHex
        colorHeaderHex?.observe(this, Observer { companyColorString -> window.statusBarColor = (Color.parseColor(companyColorString.toString())) })
    }

    fun onNetworkConnectionStateChanged(
        previousState: Boolean?,
        isConnected: Boolean?
    ) {
    }

    /**
     * Managers and the showing fragment get the result first. For REQUEST_CAMERA_AND_STORAGE, the
     * picker opens only when every returned result is granted. Otherwise the settings alert is
     * shown when shouldShowRequestPermissionRationale is false for every entry in permissionsList;
     * this is also false for permissions already granted. Example: storage granted and camera
     * permanently denied gives all false, so the alert appears. Camera denied just once gives true
     * for camera, so the not-granted hook runs instead.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onManagerRequestPermissionsResult(requestCode, permissions, grantResults)
        onFragmentRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_AND_STORAGE) {
            var index = 0
            var permissionsGrantedCount = 0
            for (perm in permissions) {
                if (grantResults[index++] == PackageManager.PERMISSION_GRANTED) {
                    permissionsGrantedCount++
                    if (permissionsGrantedCount == permissions.size) {
                        createActionPickIntent()
                        return
                    }
                }
            }
            var index1 = 0

            if (permissionsList != null) {
                for (perm in permissionsList!!) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                        index1++
                        if (index1 == permissionsList!!.size) {
                            showCameraPermissionRequestAlert()
                            return
                        }
                    }
                }
            }
            onCameraAndStorageRequestPermissionsResultNoGranted()
        }
    }

    private fun onFragmentRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (fragmentShowing != null) {
            fragmentShowing!!.onFragmentRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    private fun onManagerRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        val managers = app().managers
        for (manager in managers) {
            manager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    protected fun onCameraAndStorageRequestPermissionsResultNoGranted() {
    }

    /**
     * Looks up the message text by translation key, with the bundled string as fallback, and hands
     * it to the application's dialog manager.
     */
    protected fun showCameraPermissionRequestAlert() {
        val translation: String = app().appManager.translations.getTranslation(
            KEY_ACCEPT_CAMERA_AND_STORAGE_MESSAGE,
            R.string.accept_camera_and_storage_message
        )
        app().dialogManager.showPermissionRequestAlert(translation)
    }

    /**
     * Any failure while starting the capture, such as a FileProvider path error, is logged and
     * swallowed.
     */
    protected fun openCamera() {
        try {
            dispatchTakePictureIntent()
        } catch (e: Exception) {
            LoggingHelper.d(e.message)
        }
    }

    /**
     * Runs only when some app can handle ACTION_IMAGE_CAPTURE. It creates an output file and
     * passes its content URI as EXTRA_OUTPUT, using the same request code as the chooser so
     * onActivityResultPictures handles the result. An IOException while creating the file silently
     * cancels the launch.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile()
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    val photoURI = getUriByBuildVersion(photoFile!!)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
                }
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }
        }
    }

    /**
     * Builds a chooser around a local-only gallery pick and adds a camera capture as an extra
     * initial option. Both routes come back under CAMERA_CAPTURE_IMAGE_REQUEST_CODE and are told
     * apart by whether a data URI is present. If the output file cannot be created, the camera
     * option is offered without EXTRA_OUTPUT.
     */
    private fun createActionPickIntent() {
        var pickIntent: Intent? = null
        // A chooser is already open until its result arrives
        if (galleryChooserIntent != null) {
            return
        }
        pickIntent = Intent()
        pickIntent.setType("image/*")
        pickIntent.setAction(Intent.ACTION_PICK)
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)

        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            photoFile = createImageFile()
            if (photoFile != null) {
                val photoURI = getUriByBuildVersion(photoFile!!)
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                setResult(RESULT_OK, takePhotoIntent)
            }
        } catch (e: Exception) {
            LoggingHelper.e(e.message)
        }

        galleryChooserIntent = Intent.createChooser(pickIntent, "")
        galleryChooserIntent!!.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            arrayOf<Parcelable>(takePhotoIntent)
        )

        startActivityForResult(galleryChooserIntent!!, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile adds
     * a unique suffix and ".jpg". It throws IOException when the public DCIM/Camera directory
     * cannot hold the file.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
            Date()
        )
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            "Camera"
        )

        val image = File.createTempFile(
            imageFileName,
            ".jpg",
            storageDir
        )
        return image
    }

    /**
     * Uses the FileProvider authority packageName + ".provider"; this throws
     * IllegalArgumentException if the file lies outside the provider's configured paths.
     */
    private fun getUriByBuildVersion(photoFile: File): Uri {
        val photoURI: Uri
        photoURI = FileProvider.getUriForFile(
            app(),
            app().packageName + ".provider",
            photoFile
        )
        return photoURI
    }

    /**
     * Rebuilds permissionsList from scratch on every call. It requests only the permissions not
     * yet granted, and when nothing is missing it opens the picker at once.
     */
    protected fun openImageIntent() {
        val needPermission: MutableList<String> = ArrayList()

        permissionsList = ArrayList()


        needPermission.clear()
        checkPermission(
            needPermission,
            permissionsList!!,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        checkPermission(
            needPermission,
            permissionsList!!,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        checkPermission(
            needPermission,
            permissionsList!!,
            Manifest.permission.CAMERA
        )


        if (needPermission.size > 0) {
            ActivityCompat.requestPermissions(
                this,
                needPermission.toTypedArray<String>(),
                REQUEST_CAMERA_AND_STORAGE
            )
        } else {
            createActionPickIntent()
        }
    }

    /**
     * Adds the permission to permissionsNeeded only when it is not granted, but always adds it to
     * permissionsList.
     */
    private fun checkPermission(
        permissionsNeeded: MutableList<String>,
        permissionsList: MutableList<String>,
        permission: String
    ) {
        if (ContextCompat.checkSelfPermission(this, permission)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsNeeded.add(permission)
        }
        permissionsList.add(permission)
    }

    protected open fun initViews() {
    }

    protected open fun initListeners() {
    }

    /**
     * Tries the window's focused view first, then the decor root, so the keyboard hides even when
     * currentFocus is null.
     */
    fun hideKeyboard() {
        if (window != null) {
            hideKeyboard(window.currentFocus)
            hideKeyboard(window.decorView.rootView)
        }
    }

    /**
     * The window token comes from the deepest focused descendant that getFocusView finds, not from
     * the view passed in.
     */
    fun hideKeyboard(view: View?) {
        if (view == null) {
            return
        }
        val imm =
            activity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = getFocusView(view)

        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

    /**
     * Focus is requested first, because the input method shows for the focused view.
     */
    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm =
            app().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    fun showKeyboardImplicit(view: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Follows the chain of focusedChild links down to a non-ViewGroup leaf. A ViewGroup with no
     * focused child makes the next call receive null, which is returned.
     */
    private fun getFocusView(view: View?): View? {
        var currentFocus: View? = null
        if (view is ViewGroup) {
            currentFocus = view.focusedChild
            return getFocusView(currentFocus)
        } else {
            return view
        }
    }

    /**
     * BaseFragment.NO_STATUS_BAR_COLOR is a sentinel meaning "leave the colour unchanged".
     */
    fun setStatusBarColor(statusBarColorRes: Int) {
        if (statusBarColorRes != BaseFragment.NO_STATUS_BAR_COLOR) {
            window.statusBarColor = resources.getColor(statusBarColorRes)
        }
    }

    /**
     * Darkens the colour by scaling its HSV value to 80%. Pure red, with value 1.0, becomes value
     * 0.8, which is rgb(204, 0, 0).
     */
    fun setStatusBarColorWithManipulation(color: Int) {
        var alpha = 0.8f
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= alpha // value component
        window.statusBarColor = Color.HSVToColor(hsv)
    }

    /**
     * Assigns the whole systemUiVisibility value, so any other flags set on the decor view are
     * cleared as well.
     */
    private fun setStatusBarTextColor(isDark: Boolean) {
        val view = window.decorView
        if (isDark) // dark text
        {
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else // light text
        {
            view.systemUiVisibility = 0;
        }
    }

    /**
     * With FLAG_NOT_TOUCHABLE set, the window ignores all touches until enableTouching clears the
     * flag.
     */
    fun disableTouching() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    fun enableTouching() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * True only when a fragment tagged "baseDialogTag" exists and its underlying Dialog is
     * currently showing.
     */
    val isFragmentDialogShown: Boolean
        get() {
            val dialog = fragmentDialogShown ?: return false
            return dialog.dialog?.isShowing ?: false
        }

    /**
     * Finds the dialog by the same tag launchDialog uses when showing it.
     */
    val fragmentDialogShown: BaseDialogFragment?
        get() = supportFragmentManager.findFragmentByTag("baseDialogTag") as BaseDialogFragment?

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (isFragmentDialogShown) {
            val baseDialogFragment =
                supportFragmentManager.findFragmentByTag("baseDialogTag") as BaseDialogFragment?
            baseDialogFragment?.notifyOnCancelledListener()
            baseDialogFragment?.dismiss()

            return
        }

        // The press is ignored while the drawer is locked or while any request shown with a
        // progress bar is still pending.
        if ((drawerManager != null && drawerManager!!.isDrawerLocked) || !app().requestManager.isRequestsShownProgressBarEmpty) {
            return
        }

        if (drawerManager != null && drawerManager!!.isDrawerOpened && !drawerManager!!.isDrawerLocked) {
            drawerManager!!.closeDrawer()
            return
        }

        if (currentStack == null || currentStack!!.isEmpty()) {
            if (fragmentShowing == null || !fragmentShowing!!.onBackPressed()) {
                exitProcess(2)
            }
        } else if (fragmentShowing != null) {
            if (!fragmentShowing!!.onBackPressed()) {
                // Either the fragment or the activity can ask for the two-press pattern instead of
                // an immediate pop.
                if (fragmentShowing!!.onDoubleBackPressed() || isDoubleBackPressActivity) {
                    onDoubleBackPress()
                } else if (currentStack!!.size == 1) {
                    val fragment1 = currentStack!![0]
                    if (fragmentShowing == fragment1) {
                        super.onBackPressed()
                    } else {
                        replaceFragment(
                            currentStack,
                            fragment1,
                            getPopAnimations()[0], getPopAnimations()[1],
                            false
                        )
                    }
                } else {
                    // After a normal pop, only managers that are BaseProcessManager instances are
                    // told about the back press.
                    popFragment()
                    onBackPressedManager()
                }
            }
        } else onBackPressMessage()
    }

    private fun onBackPressedManager() {
        val managers = app().managers
        for (manager in managers) {
            if (manager is BaseProcessManager) {
                manager.onBackPressed()
            }
        }
    }

    /**
     * Subclasses return true to require two back presses on every screen.
     */
    protected open val isDoubleBackPressActivity: Boolean
        get() {
            return false
        }

    /**
     * The first press only shows the message and arms the 2000 ms timer. A second press inside
     * that window, when onDoubleBackButtonPressed agrees, does one of two things. With a stack of
     * size 0 or 1, it runs default back, finishes the current activity's task and exits with code
     * 0. With a larger or null stack, it pops one fragment. The message and timer run again after
     * either outcome.
     */
    protected fun onDoubleBackPress() {
        if (this.doubleBackToExitPressedOnce && onDoubleBackButtonPressed()) {
            if (IntRange(0, 1).contains(currentStack?.size)) {
                super.onBackPressed()

                app().currentActivity?.finishAndRemoveTask()
                exitProcess(0)
            } else {
                popFragment()
            }
        }

        showDoubleBackPressMessage()

        startDoubleBackPressTimer()
    }

    /**
     * Returning false stops the second press from exiting or popping, though the message and timer
     * still run.
     */
    protected open fun onDoubleBackButtonPressed(): Boolean {
        return true
    }

    private fun onBackPressMessage() {
        if (fragmentShowing != null) {
            showBackPressedMessage(fragmentShowing!!.backPressedMessage)
        }
    }

    protected fun showDoubleBackPressMessage() {
        if (fragmentShowing != null) {
            showBackPressedMessage(fragmentShowing!!.doubleBackPressedMessage)
        }
    }

    /**
     * An empty message shows no toast.
     */
    protected fun showBackPressedMessage(message: String) {
        if (message.length > 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so this must be called from a looper
     * thread such as the main thread.
     */
    protected fun startDoubleBackPressTimer() {
        doubleBackToExitPressedOnce = true

        Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
    }

    fun pushFragment(fragment: BaseFragment) {
        pushFragment(mainStack, fragment)
    }

    fun pushFragment(fragment: BaseFragment, animations: IntArray) {
        pushFragment(mainStack, fragment, PushFragmentOption(), animations)
    }

    /**
     * Uses the default push animations.
     */
    fun pushFragment(
        fragment: BaseFragment,
        pushFragmentOption: PushFragmentOption
    ) {
        pushFragment(mainStack, fragment, pushFragmentOption, getPushAnimations())
    }

    /**
     * Pushes onto mainStack with the pop animation pair, for screens that should look like a step
     * back.
     */
    @JvmOverloads
    fun pushFragmentReverse(
        fragment: BaseFragment,
        pushFragmentOption: PushFragmentOption = PushFragmentOption()
    ) {
        pushFragment(mainStack, fragment, pushFragmentOption, getPopAnimations())
    }

    fun pushFragment(
        fragmentStack: Stack<Fragment>?,
        fragment: BaseFragment,
        pushFragmentOption: PushFragmentOption
    ) {
        pushFragment(fragmentStack, fragment, pushFragmentOption, getPushAnimations())
    }

    /**
     * Central push. It may first clear currentStack, then either hands the fragment to a
     * multi-fragment container or pushes it onto the given stack. Arguments move into the
     * application's fragment manager, and the container is replaced with animations picked by
     * priority. A push of the class already showing only refreshes that fragment.
     */
    private fun pushFragment(
        fragmentStack: Stack<Fragment>?,
        fragment: BaseFragment,
        pushFragmentOption: PushFragmentOption = PushFragmentOption(),
        animations: IntArray = getPushAnimations()
    ) {
        if (!isFragmentSupported) {
            return
        }

        LoggingHelper.entering()
        fragment.shouldAddToBackStack = pushFragmentOption.isShouldAddToBackStack

        if (pushFragmentOption.isShouldClearFragmentsBackstack) {
            clearBackStackFragments()
        }


        // When the showing fragment holds its own tab stack and the push is not forced, the
        // fragment goes into that inner stack, and this activity's stack and fragmentShowing stay
        // unchanged.
        if (fragmentShowing != null && fragmentShowing!!.isSupportedMultiFragment && !pushFragmentOption.isShouldForceFragment) {
            val stackFragment = this.fragmentShowing as TabStackFragment?
            stackFragment?.pushFragment(fragment, pushFragmentOption)
        } else {
            val topStackedFragment =
                if (fragmentStack != null && !fragmentStack.isEmpty()) fragmentStack[fragmentStack.size - 1] else null

            // Compares fully qualified class names, so two instances of the same class count as
            // already on top.
            val isFragmentOnTop =
                topStackedFragment != null && topStackedFragment::class.java.getName() == fragment::class.java.getName()

            // The fragment is stacked only when the option allows it and the same class is not on
            // top, unless forced. Example: with stack [A, B], pushing another B unforced leaves
            // the stack as [A, B].
            if (pushFragmentOption.isShouldAddToBackStack && (pushFragmentOption.isShouldForceFragment || !isFragmentOnTop) && fragmentStack != null) {
                fragmentStack.push(fragment)
            }

            // Same class as the showing fragment and not forced means no transaction. The showing
            // instance is refreshed with the new arguments, and the method returns before the
            // keyboard is hidden.
            if ((fragmentShowing != null && fragmentShowing!!.javaClass.getName() == fragment::class.java.getName()) && !pushFragmentOption.isShouldForceFragment) {
                val args = fragment.arguments
                fragmentShowing!!.refreshFragmentContent(args)
                fragment.arguments = null
                return
            }

            // Arguments are handed to the application's fragment manager under fragmentName and
            // removed from the fragment before the transaction.
            if (fragment.arguments != null) {
                app().fragmentManager.addToBundle(
                    fragment.fragmentName,
                    fragment.requireArguments()
                )
                fragment.arguments = null
            }

            // With a shared-element view on the outgoing fragment, no custom animations are set.
            if (fragmentShowing?.sharedElementTransitionView != null) {
                replaceFragment(fragmentStack, fragment, pushFragmentOption.isShouldForceFragment)
            } else if (pushFragmentOption.isShouldAnimate) {
                // For each direction the precedence is: option animation, then the fragment's own,
                // then the supplied pair. Example: option -1 and fragment enter animation X gives
                // X; both -1 gives animations[0].
                val animationIn =
                    if (pushFragmentOption.animationIn != NO_ANIMATION_FRAGMENT) pushFragmentOption.animationIn else fragment.fragmentEnterAnimation

                val animationOut =
                    if (pushFragmentOption.animationOut != NO_ANIMATION_FRAGMENT) pushFragmentOption.animationOut else fragment.fragmentExitAnimation

                replaceFragment(
                    fragmentStack,
                    fragment,
                    if (animationIn != NO_ANIMATION_FRAGMENT) animationIn else animations[0],
                    if (animationOut != NO_ANIMATION_FRAGMENT) animationOut else animations[1],
                    pushFragmentOption.isShouldForceFragment
                )
            } else {
                replaceFragment(
                    fragmentStack,
                    fragment,
                    pushFragmentOption.isShouldForceFragment
                )
            }

            // These are set whether the replace committed, was parked for the background, or was
            // skipped because containerLayout is null.
            fragmentShowing = fragment
            currentStack = fragmentStack
        }
        hideKeyboard()
    }

    /**
     * Searches currentStack from the top for an entry with the same simple class name and pushes
     * that existing instance; only when none matches is the new fragment pushed.
     */
    fun popToFragmentOrPush(fragment: BaseFragment) {
        val fragmentToPop =
            currentStack?.findLast { it::class.simpleName == fragment::class.simpleName } as? BaseFragment?
                ?: fragment
        pushFragment(
            fragmentToPop,
            PushFragmentOption(true, true, false, true)
        )
    }

    /**
     * Acts only on stacks with more than one entry and pops every entry, including the bottom one.
     * The loop bound is fixed before the first pop, so size 3 gives three pops and an empty stack.
     * A single-entry stack is left as it is.
     */
    fun clearFragmentsBackstack() {
        val tempStack = currentStack
        if (tempStack != null && tempStack.size > 1) {
            for (i in 0 until tempStack.size) {
                try {
                    tempStack.pop()
                } catch (e: Exception) {
                    break
                }
            }
        }
    }

    /**
     * Compares simple class names, so two classes with the same simple name in different packages
     * also match.
     */
    fun isFragmentOnTop(fragmentSimpleClassName: String?): Boolean {
        val fragmentStack = this.currentStack ?: return false

        if (fragmentStack.isEmpty()) {
            return false
        }

        val lastFragment = fragmentStack[fragmentStack.size - 1] ?: return false

        val lastSimpleClassName = lastFragment.javaClass.simpleName

        return fragmentSimpleClassName != null && lastSimpleClassName == (fragmentSimpleClassName)
    }


    /**
     * Both helpers currently return the same fade pair; the push and pop paths choose between
     * them.
     */
    private fun getPushAnimations(): IntArray {
        return intArrayOf(R.anim.fade_in, R.anim.fade_out)
    }

    private fun getPopAnimations(): IntArray {
        return intArrayOf(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * The keyboard hides even when fragments are unsupported. A tab fragment pops its own inner
     * stack, and the outer stack is still processed afterwards.
     */
    fun popFragment() {
        hideKeyboard()

        if (!isFragmentSupported) {
            return
        }

        if (fragmentShowing?.isSupportedMultiFragment == true && fragmentShowing is TabStackFragment) {
            (fragmentShowing as TabStackFragment?)!!.popFragment()
        }

        val fragmentStack = currentStack
        if (fragmentStack != null) {
            if (fragmentShowing != null) {
                val fragmentClassName = fragmentShowing!!.javaClass.canonicalName
                // The top is popped only when it has the showing fragment's class, so a showing
                // fragment that was never stacked does not cost the previous entry. The stack must
                // still hold an entry after this, because lastElement throws on an empty stack.
                if (fragmentClassName != null && fragmentStack.lastElement().javaClass.canonicalName == fragmentClassName) {
                    fragmentStack.pop()
                }
            }
            val fragmentShowAfterPop = fragmentStack.lastElement() as BaseFragment
            var animationIn = fragmentShowAfterPop.fragmentEnterAnimation
            var animationOut = fragmentShowAfterPop.fragmentExitAnimation
            // The incoming fragment's own animations win, and the defaults fill in wherever it
            // declares -1.
            if (animationIn == NO_ANIMATION_FRAGMENT) animationIn = getPopAnimations()[0]
            if (animationOut == NO_ANIMATION_FRAGMENT) animationOut = getPopAnimations()[1]
            replaceFragment(fragmentStack, fragmentShowAfterPop, animationIn, animationOut, false)
        }
    }

    /**
     * Replaces without custom animations.
     */
    fun replaceFragment(
        fragmentStack: Stack<Fragment>?,
        nextFragment: Fragment,
        isForced: Boolean
    ) {
        replaceFragment(
            fragmentStack,
            nextFragment,
            NO_ANIMATION_FRAGMENT,
            NO_ANIMATION_FRAGMENT,
            isForced
        )
    }

    /**
     * Does nothing while containerLayout is null.
     */
    private fun replaceFragment(
        fragmentStack: Stack<Fragment>?,
        nextFragment: Fragment,
        animationIn: Int,
        animationOut: Int,
        isForced: Boolean
    ) {
        if (containerLayout != null) {
            replaceFragment(
                supportFragmentManager,
                containerLayout!!.id,
                fragmentStack,
                nextFragment,
                animationIn,
                animationOut,
                isForced
            )
        }
    }

    private fun replaceFragment(
        fragmentManager: FragmentManager,
        layoutId: Int,
        fragmentStack: Stack<Fragment>?,
        nextFragment: Fragment,
        animationIn: Int,
        animationOut: Int,
        isForced: Boolean
    ) {
        hideKeyboard()
        replaceFragment(
            fragmentManager,
            layoutId,
            fragmentStack,
            nextFragment,
            animationIn,
            animationOut
        )
    }

    /**
     * Help method. Replace the current Fragment in the Main Fragment Activity
     * container.
     *
     * @param nextFragment The Fragment to replace into the container.
     * @param animationIn  The wanted entering animation.
     * @param animationOut The wanted exiting animation.
     */
    private fun replaceFragment(
        fragmentManager: FragmentManager,
        layoutId: Int,
        fragmentStack: Stack<Fragment>?,
        nextFragment: Fragment,
        animationIn: Int,
        animationOut: Int
    ) {
        // The time is recorded before the foreground check, so parked replacements count too.
        lastTimeFragmentReplacedMilli = System.currentTimeMillis()

        // In the background nothing is committed and fragmentShowing and currentStack stay as they
        // are. Only this latest fragment is kept for onResume.
        if (!BaseApplication.isAppInForeground) {
            fragmentToRestore = nextFragment
            return
        }

        val fragmentTransaction = fragmentManager.beginTransaction()
        // Custom animations apply only when both the enter and exit animations are given.
        if (animationIn != NO_ANIMATION_FRAGMENT && animationOut != NO_ANIMATION_FRAGMENT) {
            fragmentTransaction.setCustomAnimations(animationIn, animationOut)
        }

        try {
            // The tag is the fully qualified class name, which is what getFragmentIfShowing looks
            // up.
            fragmentTransaction.replace(layoutId, nextFragment, nextFragment::class.java.getName())
            // commit throws IllegalStateException once state has been saved; that exception is
            // swallowed, leaving the old fragment and navigation fields in place.
            fragmentTransaction.commit()

            // Only BaseFragment instances update the navigation fields, so a plain Fragment is
            // shown without becoming fragmentShowing.
            if (nextFragment is BaseFragment) {
                this.fragmentShowing = nextFragment
                this.currentStack = fragmentStack
            }
        } catch (ignored: IllegalStateException) {
        }
    }

    /**
     * Swaps in the new stack and force-shows its top; currentStack follows only if that commit
     * succeeds. An empty stack replaces the reference and shows nothing.
     */
    fun updateMainStack(mainStack: Stack<Fragment>) {
        this.mainStack = mainStack
        if (!mainStack.isEmpty()) {
            replaceFragment(mainStack, mainStack.peek(), true)
        }
    }

    /**
     * Returns "" when there are no extras or the value is missing or empty, so the result is a
     * non-empty string or "".
     */
    protected open fun getDataFromPush(key: String?): String? {
        if (intent.extras != null) {
            val dataFromPush: String? = intent.getStringExtra(key)
            if (dataFromPush != null && dataFromPush.isNotEmpty()) {
                return dataFromPush
            }
        }
        return ""
    }

    /**
     * True only when the intent holds a non-empty string extra under the key.
     */
    open fun isIntentContainsKey(key: String?): Boolean {
        val intentData = getDataFromPush(key)
        return !(intentData == null || intentData.isEmpty())
    }

    /**
     * The cast requires Snackbar.make to choose a CoordinatorLayout as the parent, so
     * containerLayout must sit inside one. The bar is top-centred, wraps its content, and has 20dp
     * side and 30dp top margins.
     */
    fun showTopSnackBar(message: String) {
        containerLayout?.let { layout ->
            val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG)
            val view = snackbar.view
            val params = snackbar.view.layoutParams as CoordinatorLayout.LayoutParams
            val sideMargin = ScreenUtils.convertDpToPixel(app(), 20f)
            val topMargin = ScreenUtils.convertDpToPixel(app(), 30f)

            params.setMargins(sideMargin, topMargin, sideMargin, 0)
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            view.layoutParams = params
            snackbar.view.setBackgroundResource(R.drawable.bg_semi_black_snackbar)
            snackbar.show()
        }
    }

    /**
     * Removes the first entry equal to this instance.
     */
    fun removeFragmentFromStack(fragment: Fragment) {
        currentStack?.remove(fragment)
    }


    /**
     * Matches the fully qualified class name ignoring case and removes only the first match; with
     * no match the stack is unchanged.
     */
    fun removeFragmentFromStack(fragmentName: String?) {
        fragmentName?.also { value ->
            currentStack?.also { stack ->
                stack.firstOrNull {
                    it.javaClass.name.equals(value, ignoreCase = true)
                }.also { stack.remove(it ?: return) }
            }
        }
    }

    /**
     * Removes every entry from the top down to index 0.
     */
    private fun clearBackStackFragments() {
        val stackCount = currentStack?.size ?: return
        clearBackStackFragments(stackCount - 1, 0)
    }

    /**
     * Removes indices from down to to, both inclusive, going top-down so lower indices stay valid.
     * Ranges outside the stack or with to > from are ignored. Example: [a, b, c, d, e] with from 3
     * and to 1 removes d, c and b, leaving [a, e].
     */
    fun clearBackStackFragments(from: Int, to: Int) {
        val stackCount = currentStack?.size ?: return
        if (from > stackCount - 1 || to < 0 || to > from) {
            return
        }
        var index = from
        do {
            currentStack?.removeAt(index)
            index--
        } while (index >= to)
    }

    fun popToFragmentWithAnimation(name: String) {
        popToFragment(name, true)
    }

    fun popToFragment(name: String) {
        popToFragment(name, false)
    }

    /**
     * Trims the stack to the named entry. If the showing fragment's fully qualified name differs
     * from name, it then shows the new top, or the showing fragment again when the stack is empty.
     */
    private fun popToFragment(name: String, shouldAnimate: Boolean) {

        popFragmentsToSpecificOne(name)

        if (fragmentShowing != null && fragmentShowing!!::class.java.getName() != name) {
            val fragmentShowAfterPop =
                if (currentStack != null && !currentStack!!.isEmpty()) currentStack!!.lastElement() as BaseFragment else fragmentShowing!!
            if (shouldAnimate) {
                replaceFragment(
                    currentStack,
                    fragmentShowAfterPop,
                    getPopAnimations()[0],
                    getPopAnimations()[1],
                    false
                )
            } else {
                replaceFragment(currentStack, fragmentShowAfterPop, false)
            }
        }
    }

    /**
     * Same as popToFragment, but with caller-chosen animations.
     */
    fun popToFragment(name: String, animationIn: Int, animationOut: Int) {
        popFragmentsToSpecificOne(name)

        if (fragmentShowing != null && fragmentShowing!!::class.java.getName() != name) {
            val fragmentShowAfterPop = if (currentStack != null && !currentStack!!.isEmpty())
                currentStack!!.lastElement() as BaseFragment
            else
                fragmentShowing!!
            replaceFragment(currentStack, fragmentShowAfterPop, animationIn, animationOut, false)
        }
    }

    /**
     * Searches from the bottom for the first entry whose simple class name equals name ignoring
     * case, then pops everything above it. Example: [Home, List, Detail] with "list" pops Detail.
     * With no match the stack is unchanged.
     */
    fun popFragmentsToSpecificOne(name: String) {
        val stack = currentStack
        if (stack.isNullOrEmpty()) {
            LoggingHelper.d("FragmentStack", "Fragment stack is empty or null.")
            return
        }

        var indexOfFragment = -1

        // Find the fragment index
        for (i in stack.indices) {
            if (stack[i].javaClass.simpleName.equals(name, ignoreCase = true)) {
                indexOfFragment = i
                break
            }
        }

        if (indexOfFragment == -1) {
            LoggingHelper.d("FragmentStack", "No fragment found with name: $name")
            return
        }

        // Remove all fragments on top of the fragmentToMoveBackTo
        for (i in stack.size - 1 downTo indexOfFragment + 1) {
            LoggingHelper.d("FragmentStack", "Popping fragment: ${stack[i].javaClass.simpleName}")
            stack.pop()
        }

        LoggingHelper.d("FragmentStack", "Popped fragments above the target: $name")
    }

    /**
     * Pops the top only if it has the showing fragment's canonical class, then shows the new top.
     * If the stack is now empty, the showing fragment is re-shown; with nothing showing, nothing
     * happens.
     */
    fun popToLastFragment(shouldAnimate: Boolean) {
        if (currentStack != null) {
            if (!currentStack!!.isEmpty()) {
                val fragmentName: String? = currentStack!!.lastElement().javaClass.canonicalName
                val fragmentShowingName: String? = fragmentShowing?.javaClass?.canonicalName
                if (fragmentName == fragmentShowingName) {
                    currentStack!!.pop()
                }
            }

            val fragmentShowAfterPop: BaseFragment? =
                if (currentStack!!.isEmpty()) fragmentShowing else currentStack!!.lastElement() as BaseFragment

            if (fragmentShowAfterPop != null) {
                if (shouldAnimate) {
                    replaceFragment(
                        currentStack,
                        fragmentShowAfterPop,
                        getPopAnimations()[0],
                        getPopAnimations()[1],
                        false
                    )
                } else {
                    replaceFragment(currentStack, fragmentShowAfterPop, false)
                }
            }
        }
    }

    /**
     * Takes the bottom entry's name, fragmentName for a BaseFragment and the canonical class name
     * otherwise, and pops back to it. A null or empty currentStack makes firstElement throw.
     */
    fun popToFirstFragment() {
        val ways = currentStack?.firstElement()

        var fragmentName: String? = null

        if (ways is BaseFragment) {
            fragmentName = ways.fragmentName
        } else if (ways != null) {
            fragmentName = ways.javaClass.canonicalName
        }

        if (fragmentName != null) {
            popToFragment(fragmentName)
        }
    }

    /**
     * Removes from the top until the top's simple class name matches or one entry is left.
     * Example: [A, B, C] with B gives [A, B]; with an unmatched class it gives [A].
     */
    fun clearBackstackToFragment(fragmentToStopAt: Fragment) {
        if (currentStack != null) {
            while (currentStack!!.size > 1 && currentStack!!.peek().javaClass.simpleName !=
                fragmentToStopAt.javaClass.simpleName
            ) {
                currentStack!!.remove(currentStack!!.peek())
            }
        }
    }

    fun clearAllFragmentsBackStack() {
        currentStack?.clear()
    }

    fun clearMainStack() {
        mainStack.clear()
    }

    /**
     * Relies on replaceFragment tagging each fragment with its fully qualified class name.
     */
    private fun getFragmentIfShowing(fragmentClassName: String?): Fragment? {
        val fragment = supportFragmentManager.findFragmentByTag(fragmentClassName)
        if (fragment != null && fragment.isVisible) {
            return fragment
        }
        return null
    }

    /**
     * One counter for the whole activity, reset at the start of every launchFragment call that
     * carries requests.
     */
    private var requestCounter = 0

    /**
     * With requests, every request is queued and the fragment launches only after all of them
     * succeed; each response is stored in the bundle under its requestName. The post-increment
     * makes the last success trigger the launch: with 3 requests the counts are 0, 1 and 2, and 2
     * == 3 - 1. A failure never counts, so one failure means the fragment is never launched.
     */
    fun launchFragment(
        fragmentStack: Stack<Fragment>? = mainStack,
        fragment: BaseFragment,
        bundle: Bundle? = fragment.arguments,
        pushFragmentOption: PushFragmentOption = PushFragmentOption(),
        baseRequestManager: BaseRequestManager = app().requestManager,
        vararg serverRequests: BaseServerRequest
    ) {
        LoggingHelper.d("single_start_launchFragment", System.currentTimeMillis().toString())
        if (serverRequests.isNotEmpty()) {
            requestCounter = 0
            val bundleFinal = bundle ?: Bundle()
            for (request in serverRequests) {
                request.addOnServerRequestDoneListener(object :
                    OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse> {
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: BaseServerRequest,
                        baseResponse: BaseServerRequestResponse
                    ) {
                        // Each response must be Serializable; otherwise this cast throws inside
                        // the success callback.
                        bundleFinal.putSerializable(requestName, baseResponse as Serializable)
                        if (requestCounter++ == serverRequests.size - 1) {
                            LoggingHelper.d(
                                "single_end_launchFragment",
                                System.currentTimeMillis().toString()
                            )
                            launch(
                                fragmentStack,
                                fragment,
                                bundleFinal,
                                pushFragmentOption
                            )
                        }
                    }

                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: BaseServerRequest,
                        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                    ) {
                    }
                })
                baseRequestManager.addToRequestQueue(request)
            }
        } else {
            launch(fragmentStack, fragment, bundle, pushFragmentOption)
        }
    }

    /**
     * Shows the dialog under "baseDialogTag" only when the app is in the foreground and the
     * lifecycle is at least STARTED. Otherwise it parks the dialog for onResume, keeping only the
     * latest one.
     */
    @JvmOverloads
    fun launchDialog(baseDialog: BaseDialogFragment, bundle: Bundle? = null) {
        if (bundle != null) {
            baseDialog.arguments = bundle
        }

        if (BaseApplication.isAppInForeground && this.lifecycle.currentState
                .isAtLeast(Lifecycle.State.STARTED)
        ) {
            baseDialog.show(supportFragmentManager, "baseDialogTag")
        } else {
            dialogToRestore = baseDialog
        }
    }

    private var lastTimeFragmentReplacedMilli: Long = 0
    /**
     * Sets the bundle as the fragment's arguments, and the push then moves them to the
     * application's fragment manager.
     */
    fun launch(
        fragmentsStack: Stack<Fragment>?,
        fragment: BaseFragment,
        bundle: Bundle?,
        pushFragmentOption: PushFragmentOption
    ) {
        fragment.arguments = bundle
        pushFragment(fragmentsStack, fragment, pushFragmentOption)
    }

    fun activity(): BaseFragmentActivity {
        return this
    }

    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests only the permissions not yet granted and returns true when a request was issued;
     * false means everything was already granted.
     */
    fun requestPermissions(requestCode: Int, vararg permission: String): Boolean {
        val needPermission: MutableList<String> = ArrayList()

        for (requested in permission) {
            if (ContextCompat.checkSelfPermission(this, requested)
                != PackageManager.PERMISSION_GRANTED
            ) {
                needPermission.add(requested)
            }
        }

        if (needPermission.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                needPermission.toTypedArray(),
                requestCode
            )
        }

        return needPermission.isNotEmpty()
    }

    /**
     * The request codes tell results apart in onActivityResult and onRequestPermissionsResult.
     * NO_ANIMATION_FRAGMENT is the -1 sentinel for "no custom animation" used throughout
     * navigation.
     */
    companion object {
        const val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 10000
        const val REQUEST_CODE_ASK_PERMISSIONS = 10001
        const val ACTION_APPLICATION_DETAILS_SETTINGS = 10002
        const val REQUEST_CAMERA_AND_STORAGE = 10003
        private const val NO_ACTIVITY_RESOURCE = -1
        const val NO_ANIMATION_FRAGMENT = -1
        const val KEY_BASE_LOCATION_OPEN_SETTINGS = 10005
        protected const val KEY_ACCEPT_CAMERA_AND_STORAGE_MESSAGE: String = "mobile_camera_permission_text"

        /**
         * Lives in the companion, so one file is shared by every instance of every subclass. It is
         * set when a capture is launched and read, deleted and cleared when the result is handled.
         */
        protected var photoFile: File? = null
    }
}
