/*
 * Shows the outcome of adding a punch card as a bottom sheet, choosing a success or a failure
 * layout by isSuccess. The caller sets isSuccess, subTitleErrorText, successTitleMcDrive and
 * logoUrl before the texts are bound, because initTexts reads them only then. initViews fills the
 * view fields that initTexts and initListeners use, and both controls only close the sheet.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils.getMediaBaseUrl
import il.co.calrivia.widgets.InManageTextView

class PunchCardAddedResponseBottomSheet : BaseBottomSheet() {

    var ivClose: ImageView? = null
    var btnOk: InManageTextView? = null
    var tvSubTitle: InManageTextView? = null
    var tvTitle: InManageTextView? = null
    var ivMcLogo: ImageView? = null
    /**
     * Defaults to true, so a sheet shown without setting it takes the success branch.
     */
    var isSuccess: Boolean = true

    /**
     * Read only in the failure branch, where it becomes the subtitle as is.
     */
    var subTitleErrorText: String = ""
    /**
     * A non-empty value replaces the translated success title; an empty one falls back to the
     * translation.
     */
    var successTitleMcDrive = ""
    /**
     * Empty means the image comes from the general punch card data; any other value goes to
     * ImageUtils.loadImage.
     */
    var logoUrl: String = ""

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_punch_card_added_response
    }

    override fun initViews(view: View) {
        btnOk = view.findViewById(R.id.btnOk)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        tvTitle = view.findViewById(R.id.tvTitle)
        ivMcLogo = view.findViewById(R.id.ivMcLogo)
        ivClose = view.findViewById(R.id.ivClose)
    }

    override fun initTexts(view: View, translations: Translations) {
        val iTranslations = translations as ITranslations
        if (isSuccess) {
            tvSubTitle?.text = iTranslations.getTranslation("mobile_punch_card_success_sub_title")
            if (successTitleMcDrive.isNotEmpty()) {
                tvTitle?.text = successTitleMcDrive
            } else {
                tvTitle?.text = iTranslations.getTranslation("mobile_punch_card_success_title")
            }
            btnOk?.text = iTranslations.getTranslation("mobile_punch_card_success_confirm_title")
            val options =
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            // Without a logo URL, popupImage is made a full URL by getMediaBaseUrl and sized to
            // 170 by 170; if any link in that chain is null, Glide is given a null model.
            if (logoUrl.isEmpty())
                ivMcLogo?.let { logo ->
                    Glide.with(McApplication.app).load(
                        McApplication.app.generalDeclaration?.punchCardGeneralData?.popupImage?.let { getMediaBaseUrl(it, false) }
                    )
                        .apply(options).override(170, 170)
                        .into(logo)
                }
            else
                ImageUtils.loadImage(logoUrl,ivMcLogo)

        } else {
            tvTitle?.text = iTranslations.getTranslation("mobile_punch_card_failure_title")
            tvSubTitle?.text = subTitleErrorText
            btnOk?.text =
                iTranslations.getTranslation("mobile_punch_card_failure_confirm_title")

            // The failure case shows the bundled error icon, never a remote logo.
            ivMcLogo?.setImageDrawable(
                McApplication.app.resources.getDrawable(R.drawable.ic_punch_card_error)
            )

        }
    }

    /**
     * dismissAllowingStateLoss closes the sheet even after the host's state has been saved.
     */
    override fun initListeners() {
        btnOk?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        ivClose?.setOnClickListener { dismissAllowingStateLoss() }
    }
}
