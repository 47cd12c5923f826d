/*
 * Base class for the app's fragments: it builds the screen once, forwards lifecycle events to the
 * application's managers, and supplies hooks that subclasses fill in. onCreateView inflates the
 * layout only while rootView is still null and reuses that cached view afterwards. It then loads
 * the arguments and any bundle stored in the app's fragment manager under this fragment's
 * canonical name, and sets the text direction. Next it runs the init hooks in a fixed order:
 * status bar, views, texts, listeners, adapters, then live data. Create, start, stop and destroy
 * go to every manager in app().managers, while resume and pause go only to those that are
 * BaseProcessManager.
 */
package il.co.calrivia.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import il.co.calrivia.R
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.managers.BaseProcessManager
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.Translations

abstract class BaseFragment : Fragment() {

	protected var mViewModel: ViewModel? = null
	protected var viewModel: ViewModel? = null
	/**
	 * This is true only on the onCreateView call that inflated a new view, and false when the
	 * cached rootView is reused, so subclasses can skip binding views a second time.
	 */
	protected var isViewInflated = false
		private set

	/**
	 * The view is kept across onCreateView calls, and getView falls back to it.
	 */
	private var rootView: View? = null
	/**
	 * When this is false, onDetach asks the activity to remove this fragment from its stack.
	 */
	var shouldAddToBackStack = false
	var sharedElementTransitionView: View? = null
	var fragmentExitAnimation = NO_ANIMATION
	var fragmentEnterAnimation = NO_ANIMATION
	val doubleBackPressedMessage: String
		get() = app().appManager.translations.getTranslation("api_toast_exit", R.string.api_toast_exit)
	val backPressedMessage: String
		get() = ""

	protected open fun app(): BaseApplication {
		return BaseApplication.getApp()
	}

	protected open fun activity(): BaseFragmentActivity? {
		// This returns null when detached, and the cast throws if the host activity is some other
		// type.
		return activity as BaseFragmentActivity?
	}

	protected fun setOrientation(screenOrientation: Int) {
		activity?.requestedOrientation = screenOrientation
	}

	protected open fun disableTouching() {
		activity()?.disableTouching()
	}

	protected open fun enableTouching() {
		activity()?.enableTouching()
	}

	protected fun setSoftInputMode(softInputMode: Int) {
		activity?.window?.setSoftInputMode(softInputMode)
	}

	protected abstract fun initTexts(translations: Translations?)
	protected abstract fun getContentResource(): Int
	protected abstract fun initViews(root: View?)
	protected abstract fun initListeners()

	protected fun inflateViews(root: View?, inflater: LayoutInflater?, container: ViewGroup?) {}
	protected open fun loadBundleData(bundle: Bundle?) {}
	private fun loadServerData() {}
	protected fun initViewModels() {}
	protected fun initData() {}

	/**
	 * Color resource applied to the status bar when the view is created
	 */
	protected val statusBarColor: Int
		get() = R.color.black_text_view

	protected open fun initStatusBarColor() {
		// This needs an attached BaseFragmentActivity; the !! throws when activity() returns null.
		activity()!!.setStatusBarColor(statusBarColor)
	}

	open fun onBackPressed(): Boolean {
		return false
	}

	val fragmentName: String
		get() = this.javaClass.canonicalName

	val screenName: String
		get() = fragmentSimpleName

	open val fragmentSimpleName: String
		get() {
			// The !! throws for classes with no canonical name, such as anonymous ones.
			val className = this.javaClass.canonicalName!!
			// For example, "a.b.HomeFragment" splits into [a, b, HomeFragment], which gives
			// "HomeFragment".
			val pieces = className.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
			return if (pieces.isNotEmpty()) pieces[pieces.size - 1] else ""
		}

	fun onSelectedImageFromIntent(bitmap: Bitmap?, isTakePictureFromCamera: Boolean) {}
	fun onDoubleBackPressed(): Boolean {
		return false
	}

	open val isSupportedMultiFragment: Boolean
		get() = false

	protected open fun initAdapters() {}
	protected open fun initLiveData() {}

	open fun refreshFragmentContent(bundle: Bundle?) {}
	fun onFragmentRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>?, grantResults: IntArray?) {}
	fun onFacebookCallBack(loginResult: String?) {}
	fun onSelectedImageFromIntent(bitmapUri: Uri?, bitmap: Bitmap?, isTakePictureFromCamera: Boolean) {}
	protected fun showKeyboard(view: View?) {
		if (view == null) return
		activity()?.showKeyboard(view)
	}

	private fun onCreateManagers() {
		for (baseManager in app().managers) {
			baseManager.onFragmentCreate()
		}

	}

	private fun onStartManagers() {
		for (baseManager in app().managers) {
			baseManager.onFragmentStart(this)
		}

	}

	/**
	 * Only BaseProcessManager instances receive resume and pause; all managers receive create,
	 * start, stop and destroy.
	 */
	private fun onResumeManagers() {
		for (baseManager in app().managers) {
			if (baseManager is BaseProcessManager) {
				baseManager.onFragmentResume()
			}
		}
	}

	private fun onPauseManagers() {
		for (baseManager in app().managers) {
			if (baseManager is BaseProcessManager) {
				baseManager.onFragmentPause()
			}
		}
	}

	private fun onStopManagers() {
		for (baseManager in app().managers) {
			baseManager.onFragmentStop(this)
		}

	}

	private fun onDestroyManagers() {
		for (baseManager in app().managers) {
			baseManager.onFragmentDestroy()
		}

	}

	fun hideKeyboard() {
		activity()?.hideKeyboard(view)
	}

	override fun onStart() {
		super.onStart()
		onStartManagers()
	}

	override fun onResume() {
		super.onResume()
		onResumeManagers()
	}

	override fun onPause() {
		super.onPause()
		onPauseManagers()
	}

	override fun onStop() {
		super.onStop()

		onStopManagers()
	}

	override fun onDestroy() {
		// Managers are told before super.onDestroy, while the fragment is not yet destroyed.
		onDestroyManagers()
		super.onDestroy()
	}

	override fun getView(): View? {
		// This returns the cached root whenever the fragment's own view is null.
		return super.getView() ?: rootView;
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		onCreateManagers()
	}

	override fun onDetach() {
		super.onDetach()
		LoggingHelper.entering()
		if (!shouldAddToBackStack) {
			activity()?.removeFragmentFromStack(this)
		}

	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		// A non-null rootView means an earlier call already inflated it, so the same view is
		// returned without inflating again.
		isViewInflated = rootView == null
		if (isViewInflated) {
			// A resource of NO_FRAGMENT_LAYOUT_ID (-1) inflates nothing, so rootView stays null
			// and this method returns null.
			if (getContentResource() != (NO_FRAGMENT_LAYOUT_ID)) {
				rootView = inflater.inflate(getContentResource(), container, false)
			}

			inflateViews(rootView, inflater, container)
		}
		loadServerData()
		// Arguments load first and the stored bundle second, so values from the stored bundle are
		// applied last.
		loadBundleData(arguments)
		val bundle = app().fragmentManager.getBundle(fragmentName)
		if (bundle != null && !bundle.isEmpty) {
			loadBundleData(bundle)
		}

		//Text direction
		rootView?.textDirection = app().languageManager.appTextDirection;

		//init fields
		if (viewModel != null) {
			// The provider is scoped to this fragment and keyed by the class of the given
			// instance, so it returns the same instance each time for that class.
			mViewModel = ViewModelProvider(this).get(viewModel!!.javaClass)
		}

		initStatusBarColor()
		initData()
		initViewModels()
		// Views are initialised before texts and listeners, so those hooks can use fields set in
		// initViews.
		initViews(rootView)
		val appManager = app().appManager
		val translations = appManager.translations
		initTexts(translations)
		initListeners()
		initAdapters()
		initLiveData()
		return rootView
	}

	companion object {
		const val NO_STATUS_BAR_COLOR = -1
		const val NO_ANIMATION = -1
		private const val NO_FRAGMENT_LAYOUT_ID = -1
	}
}
