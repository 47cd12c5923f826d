/*
 * Dialog that shows a class name and, below it, a list of ids passed in through the fragment
 * bundle. loadBundleData reads both values with empty defaults, initViews binds the two text
 * views, and initTexts writes the values into them, so the bundle has to be loaded before the
 * texts are set.
 */
package il.co.calrivia.dialog_fragments

import android.os.Bundle
import android.view.View
import il.co.calrivia.R
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.widgets.InManageTextView

class MissingIdsDialog : BaseDialogFragment() {

    private var missingIdsList = listOf<String>()
    private var className = ""
    private var tvClassName: InManageTextView? = null
    private var tvMissing: InManageTextView? = null

    override fun initViews(view: View?) {
        view?.apply {
            tvClassName = findViewById(R.id.tvClassName)
            tvMissing = findViewById(R.id.tvMissing)
        }
    }

    override fun initTexts(translations: ITranslations?) {
        // append keeps any text the layout already gives this view and adds the class name after
        // it.
        tvClassName?.append(className)
        val stringBuilder = StringBuilder()
        // One id per line; an empty list leaves the view blank.
        missingIdsList.forEach {
            stringBuilder.append(it).append("\n")
        }
        tvMissing?.text = stringBuilder.toString()
    }


    override fun initListeners() {

    }

    override fun getContentResource(): Int = R.layout.dialog_missing_ids


    override fun loadBundleData(bundle: Bundle?) {
        super.loadBundleData(bundle)
        bundle?.apply {
            // A missing key gives an empty list or empty name instead of null.
            missingIdsList = getStringArrayList(MISSING_IDS_EXTRA) ?: listOf()
            className = getString(MISSING_IDS_CLASS_NAME) ?: ""
        }
    }

    companion object {
        const val MISSING_IDS_EXTRA: String = "missingIdsExtra"
        const val MISSING_IDS_CLASS_NAME: String = "missingIdsClassExtra"
    }

}
