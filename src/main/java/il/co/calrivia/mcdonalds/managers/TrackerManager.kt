package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.bottom_sheets.BirthdayRegistrationBottomSheet
import il.co.calrivia.mcdonalds.data.Order
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse
import il.co.calrivia.mcdonalds.server_responses.TrackerStatus
import il.co.calrivia.singleton_holders.SingletonHolder

class TrackerManager : McBaseManager() {

    companion object : SingletonHolder<TrackerManager>(::TrackerManager) {

    }

    interface OnTrackerStatus {
        fun onSuccess(baseResponse: TrackerStatus)
    }

    /**
     * Shows the birthday registration sheet for a logged-in user without a birthday, but only when
     * the server setting allows it.
     */
    fun showBirthdayRegistration(currentOrder: Order) {
        if (app().userManager.user == null) {
            return
        }

        var shouldShowBirthday = app().generalDeclaration?.shouldShowBirthday == true
        if (!shouldShowBirthday) {
            return
        }

        val isMissingUserBirthday = app().userManager.user?.birthday?.isEmpty() == true
        // Only a user with an empty birthday string qualifies; a null birthday does not. Each
        // order shows the sheet at most once.
        if (!isMissingUserBirthday || currentOrder.didShowBirthdayPopUp) {
            return
        }

        val isOnRatingCooldown = app().mcRatingFlowManager.isRatingFlowOnCooldown()
        if (isOnRatingCooldown) {
            val showPopUp =
                app().generalDeclaration?.let { generalDeclaration: GeneralDeclarationResponse ->
                    val requiredOrdersAmount = generalDeclaration.birthdayRegistrationNumOrders
                    // When the user or order count is null the remainder is null, so the sheet
                    // stays hidden; e.g. with 3 required orders it shows at 3, 6, 9 orders. A zero
                    // setting never shows it.
                    val remainder = app().userManager.user?.orderAmount?.takeIf { requiredOrdersAmount != 0 }?.mod(requiredOrdersAmount)
                    return@let remainder == 0
                } == true

            if (showPopUp) {
                BirthdayRegistrationBottomSheet().show(true)
                // Set after showing so later calls for the same order return early at the check
                // above.
                currentOrder.didShowBirthdayPopUp = true
            }
        } else {
            // Wait for the rating flow to end before offering the birthday registration
            app().currentActivity?.fragmentShowing?.viewLifecycleOwnerLiveData?.value?.let {
                // Nothing is observed when no fragment view is showing, so the sheet is skipped for
                // this order. The observer is tied to the fragment's view lifecycle and fires
                // again each time didFlowEnd is true.
                app().mcRatingFlowManager.didFlowEnd.observe(it) { didFlowEnd ->
                    if (didFlowEnd) {
                        val showPopUp =
                            app().generalDeclaration?.let { generalDeclaration: GeneralDeclarationResponse ->
                                val requiredOrdersAmount =
                                    generalDeclaration.birthdayRegistrationNumOrders
                                val remainder =
                                    app().userManager.user?.orderAmount?.takeIf { requiredOrdersAmount != 0 }?.mod(requiredOrdersAmount)
                                return@let remainder == 0
                            } == true

                        if (showPopUp) {
                            BirthdayRegistrationBottomSheet().show(true)
                            currentOrder.didShowBirthdayPopUp = true
                        }
                    }
                }
            }
        }
    }
}
