/*
 * Receives the result of the punch-transfer request started by McDriveCodeFromFriendBottomSheet
 * and updates that sheet. Success closes the sheet. Failure keeps it open and shows the server's
 * message. Both paths post a keyboard hide to the sheet's view.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_requests.TransferPunchRequest
import il.co.calrivia.mcdonalds.server_responses.TransferPunchResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse

class TransferPunchRequestListener(private val sheet: McDriveCodeFromFriendBottomSheet): OnServerRequestDoneListener<TransferPunchRequest, TransferPunchResponse> {
    override fun onSuccess(requestName: String, baseServerRequest: TransferPunchRequest, baseResponse: TransferPunchResponse) {
        // Dismisses first. The hide is posted through sheet.view, so it runs only if the view
        // still exists when this line is reached.
        sheet.dismissAllowingStateLoss()

        sheet.view?.post {
            McApplication.app.currentActivity?.hideKeyboard()
        }
    }

    override fun onFailure(requestName: String, baseServerRequest: TransferPunchRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {

        sheet.view?.post {
            McApplication.app.currentActivity?.hideKeyboard()
        }

        // Shown in the sheet's error label, which the sheet clears on the user's next edit.
        sheet.tvError?.text = serverRequestFailure.content
    }
}
