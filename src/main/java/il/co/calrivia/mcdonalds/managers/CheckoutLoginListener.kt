/*
 * Decides the next checkout step once a user finishes logging in. When the cart-verification
 * response carries the translated large-order notice, that notice is shown in a bottom sheet
 * first, and routing waits until the sheet reports it was shown; otherwise routing runs at once.
 * Routing clears the fragment back stack, selects the tray tab, then tries in order: an upsale
 * request, car validation, or address verification for delivery orders when the manager's flag is
 * set. If none of these applies, it hides the progress bar and shows the book catalog, whose
 * callback starts payment. The constructor values are passed unchanged into each of these manager
 * calls.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.bottom_sheets.LargeOrderMessageBottomSheet
import il.co.calrivia.mcdonalds.data.SavedAddress
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.fragments.AddressVerificationFragment
import il.co.calrivia.mcdonalds.server_responses.VerifyCartResponse

/**
 * Built with the checkout context so that it can carry the same payment options into every
 * follow-up call; mcWallet only changes the path when there is no large-order notice.
 */
class CheckoutLoginListener(
    private val baseResponse: VerifyCartResponse,
    private val manager: McPaymentManager,
    private val mcWallet: Boolean,
    private val shouldUseMccoins: Boolean,
    private val isContinuePayment: Boolean,
    private val approveDuplicateOrder: String,
    private val amountDue: String
) :
    UserManager.UserLoginListener {
    /**
     * The user argument is not read; the branch taken depends only on the stored response, the
     * current order and the manager's address flag.
     */
    override fun onLoggedIn(user: User) {
        // The notice is detected by comparing the response text with the translated string, so
        // both must match exactly; an empty response message never opens the sheet.
        if (baseResponse.responseMessage.isNotEmpty() && baseResponse
                .responseMessage == (manager.app().appManager.translations as
                        ITranslations).getTranslation("large_order_notification_message")
        ) {
            val bottomSheet = LargeOrderMessageBottomSheet()
            // All routing on this path is deferred into this callback, so nothing moves forward
            // until the sheet signals that it was shown.
            bottomSheet.onLargeOrderMessageShown =
                object : LargeOrderMessageBottomSheet.OnLargeOrderMessageShown {
                    override fun onLargeOrderMessageShown() {
                        manager.app().currentActivity?.clearFragmentsBackstack()
                        McApplication.app.mainActivity?.onMyTrayTabSelected()
                        // Checks run in a fixed priority: a pending upsale wins over serve-to-car,
                        // which wins over delivery address checks.
                        if (McApplication.app.orderManager.currentOrder.shouldShowUpSales) {
                            manager.sendGetUpsaleRequest(
                                shouldUseMccoins,
                                isContinuePayment,
                                approveDuplicateOrder,
                                amountDue
                            )
                        } else {
                            if (McApplication.app.orderManager.currentOrder.isServeToCar()) {
                                manager.showCarValidationBottomSheet(
                                    shouldUseMccoins,
                                    isContinuePayment,
                                    approveDuplicateOrder,
                                    amountDue
                                )
                            } else {
                                // Address verification applies to both immediate and future
                                // delivery, and only while the manager's
                                // shouldShowAddressVerification flag is still true.
                                if ((McApplication.app.orderManager.currentOrder.isDelivery() ||
                                            McApplication.app.orderManager.currentOrder
                                                .isOrderIsFutureDelivery()) &&
                                    manager.shouldShowAddressVerification
                                ) {
                                    // If the order has no selected saved address, the callback
                                    // returns here without pushing a fragment or starting payment.
                                    val addressVerificationFragment = AddressVerificationFragment(
                                        manager.app().orderManager.currentOrder.selectedSavedAddress ?: return
                                    )
                                    // Unlike the login-time branches below, this path hands
                                    // submission to AddressSubmitListener, which is built without
                                    // the mcWallet value.
                                    addressVerificationFragment
                                        .setOnSaveAddressDetailsSubmitted(
                                        AddressSubmitListener(
                                            manager,
                                            shouldUseMccoins,
                                            isContinuePayment,
                                            approveDuplicateOrder,
                                            amountDue
                                        ))
                                    // The progress bar is hidden before the fragment is pushed, so
                                    // the address screen is not covered by a loading state.
                                    manager.app().requestManager.hideProgressBar()
                                    manager.app().currentActivity?.pushFragment(addressVerificationFragment)
                                } else {
                                    manager.app().requestManager.hideProgressBar()
                                    // Payment starts only from inside the catalog callback, not
                                    // straight after the catalog is shown.
                                    manager.app().libraryBooksManager.showBookCatalog {
                                        manager.startPaymentProcess(
                                            shouldUseMccoins,
                                            isContinuePayment,
                                            approveDuplicateOrder,
                                            amountDue
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            // The subtitle is the server's own message, which the check above proved equals the
            // translated large-order text.
            bottomSheet.subTitle = baseResponse.responseMessage
            // The progress bar is hidden before the sheet appears; routing inside the callback
            // hides it again where it needs to.
            manager.app().requestManager.hideProgressBar()
            bottomSheet.show()
        } else {
            // With no large-order notice, the same back-stack reset and tray-tab switch happen
            // immediately instead of after the sheet.
            manager.app().currentActivity?.clearFragmentsBackstack()
            McApplication.app.mainActivity?.onMyTrayTabSelected()
            // The wallet path skips the upsale and car checks entirely and goes either to address
            // verification or straight to payment.
            if (mcWallet) {
                if ((McApplication.app.orderManager.currentOrder.isDelivery() ||
                            McApplication.app.orderManager.currentOrder.isOrderIsFutureDelivery()) &&
                    manager.shouldShowAddressVerification
                ) {
                    // A missing saved address makes onLoggedIn return here, so neither the address
                    // screen nor any payment call follows.
                    val addressVerificationFragment = AddressVerificationFragment(
                        manager.app().orderManager.currentOrder.selectedSavedAddress ?: return
                    )
                    addressVerificationFragment
                        .setOnSaveAddressDetailsSubmitted(object :
                        AddressVerificationFragment.OnSaveAddressDetailsSubmitted {
                        override fun onSubmit(savedAddress: SavedAddress?) {
                            // Clearing the flag before sending the update means any later pass
                            // through this routing goes past address verification.
                            manager.shouldShowAddressVerification = false
                            // mcWallet is forwarded so that the address-update request knows which
                            // payment path to resume.
                            manager.sendUpdateUserAddressServerRequest(
                                savedAddress,
                                shouldUseMccoins,
                                isContinuePayment,
                                approveDuplicateOrder,
                                amountDue,
                                mcWallet
                            )
                        }
                    })
                    manager.app().requestManager.hideProgressBar()
                    manager.app().currentActivity?.pushFragment(addressVerificationFragment)
                } else {
                    // Fires the meal-card payment with an empty token id and a fixed type;
                    // PaymentMethodTypeListener makes the same call when MC_WALLET is chosen.
                    manager.sendDoPaymentMealCards("", "11")
                }
            } else {
                // The non-wallet path follows the same priority as the bottom-sheet callback:
                // upsale, then serve-to-car, then delivery address, then catalog.
                if (McApplication.app.orderManager.currentOrder.shouldShowUpSales) {
                    manager.sendGetUpsaleRequest(
                        shouldUseMccoins,
                        isContinuePayment,
                        approveDuplicateOrder,
                        amountDue
                    )
                } else {
                    if (McApplication.app.orderManager.currentOrder.isServeToCar()) {
                        manager.showCarValidationBottomSheet(
                            shouldUseMccoins,
                            isContinuePayment,
                            approveDuplicateOrder,
                            amountDue
                        )
                    } else {
                        if ((McApplication.app.orderManager.currentOrder.isDelivery() ||
                                    McApplication.app.orderManager.currentOrder
                                        .isOrderIsFutureDelivery()) && manager
                                .shouldShowAddressVerification
                        ) {
                            // Returns from onLoggedIn when no saved address is selected, leaving
                            // the progress bar and back stack as already set above.
                            val addressVerificationFragment = AddressVerificationFragment(
                                manager.app().orderManager.currentOrder.selectedSavedAddress ?: return
                            )
                            addressVerificationFragment
                                .setOnSaveAddressDetailsSubmitted(object :
                                AddressVerificationFragment.OnSaveAddressDetailsSubmitted {
                                override fun onSubmit(savedAddress: SavedAddress?) {
                                    // As in the wallet branch, the flag is cleared so a retried
                                    // checkout does not ask for the address again.
                                    manager.shouldShowAddressVerification = false
                                    manager.sendUpdateUserAddressServerRequest(
                                        savedAddress,
                                        shouldUseMccoins,
                                        isContinuePayment,
                                        approveDuplicateOrder,
                                        amountDue,
                                        mcWallet
                                    )
                                }
                            })
                            manager.app().requestManager.hideProgressBar()
                            manager.app().currentActivity?.pushFragment(addressVerificationFragment)
                        } else {
                            manager.app().requestManager.hideProgressBar()
                            // startPaymentProcess receives the constructor values unchanged once
                            // the catalog callback fires.
                            manager.app().libraryBooksManager.showBookCatalog {
                                manager.startPaymentProcess(
                                    shouldUseMccoins,
                                    isContinuePayment,
                                    approveDuplicateOrder,
                                    amountDue
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
