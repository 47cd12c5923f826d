/*
 * Shows help for the QR scanner, with a title and notes taken from the scanner translations.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;

import li.co.inmanage.mcdonalds.translate.QrScannerTranslate;

public class QrScanHelpDialog extends BaseDialog {


    /**
     * fillTexts runs in the constructor and sets title and notes, so initViews must have assigned
     * them by then.
     */
    public QrScanHelpDialog(BaseFragmentActivity context) {
        super(context);

        fillTexts();
    }

    private TextView notes;

    private TextView title;


    @Override
    protected void initViews(View view) {
        this.title = (TextView) findViewById(R.id.title);
        this.notes = (TextView) findViewById(R.id.notes);
    }

    private void fillTexts() {

        QrScannerTranslate qrScannerTranslate = GetGeneralDeclarationResponse.getTranslators(getContext()).getQrScannerTranslate();

        title.setText(qrScannerTranslate.getHelpDialogTitle());
        notes.setText(qrScannerTranslate.getHelpDialogNotes());

    }

    @Override
    protected int getLayoutId() {
        // The same layout is used whatever the text direction.
        return R.layout.qr_scan_help_dialog;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.qr_scan_help_dialog;
    }
}
