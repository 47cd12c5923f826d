/*
 * Asks for a table number for an ongoing order and reports the choice or a cancellation to a host
 * listener. The order id comes from the ORDER_ID argument and, if that order already has a table
 * chosen, its number is prefilled. Typing toggles the confirm button's appearance and hides the
 * error; confirm validates the number, then passes it to OnChooseTableListener as a decimal string
 * or shows the error.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageEditText;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import li.co.inmanage.mcdonalds.translate.ServeToTableFragmentTranslate;

public class SelfServeChooseTableFragment extends McdonaldsBaseFragment {

    /**
     * Argument key for the order id; without it orderId stays null and that null is looked up and
     * passed back to the listener.
     */
    public static final String ORDER_ID = "orderId";

    private InmanageTextView tvSelfServeChooseTableTitle, btnCancel, tvError;
    private ContinueButtonView btnConfirm;
    private InmanageEditText etSelfServeChooseTableNum;
    private String orderId;

    private OnChooseTableListener onChooseTableListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();
        View view = initLayout(inflater, container);

        if (getArguments() != null && getArguments().containsKey(ORDER_ID)) {
            orderId = getArguments().getString(ORDER_ID);
        }

        initView(view);

        return view;
    }

    private void initView(View view) {
        tvSelfServeChooseTableTitle = view.findViewById(R.id.tvSelfServeChooseTableTitle);
        tvError = view.findViewById(R.id.tvError);
        btnCancel = view.findViewById(R.id.btnCancel);
        etSelfServeChooseTableNum = view.findViewById(R.id.etSelfServeChooseTableNum);
        btnConfirm = view.findViewById(R.id.btnConfirm);

        btnCancel.setPaintFlags(btnCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        etSelfServeChooseTableNum.requestFocus();
        // Confirm starts dimmed at half opacity and unactivated until the text watcher sees input.
        btnConfirm.setClickable(false);
        btnConfirm.setActivated(false);
        btnConfirm.setAlpha(0.5f);

        initTexts();
        iniListeners();

        // Focus is requested again after the listeners are attached so the keyboard opens on the
        // number field.
        etSelfServeChooseTableNum.requestFocus();
        app().showKeyboard(etSelfServeChooseTableNum);
    }

    private void initTexts() {
        ServeToTableFragmentTranslate serveToTableFragmentTranslate = getTranslators().getServeToTableFragmentTranslate();
        btnConfirm.setText(serveToTableFragmentTranslate.getServeToTableApproveButton());
        btnCancel.setText(serveToTableFragmentTranslate.getServeToTableGoBack());
        tvSelfServeChooseTableTitle.setText(serveToTableFragmentTranslate.getServeToTableMainContent());
        tvError.setText(serveToTableFragmentTranslate.getServeToTableError());

        // Runs before iniListeners, so the text watcher does not see this prefill.
        Order order = app().getCurrentSessionData().getOngoingOrder(orderId);
        if (order != null && order.isTableChosen()) {
            etSelfServeChooseTableNum.setText(order.getChosenTableNumber());
        }
    }

    private void iniListeners() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onChooseTableListener != null) {
                    onChooseTableListener.onCancelTable();
                }
            }
        });

        etSelfServeChooseTableNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides a shown error; a non-empty field restores full opacity and
                // activation, an empty one dims the button again.
                tvError.setVisibility(View.INVISIBLE);
                if (editable.toString().length() > 0) {
                    btnConfirm.setClickable(true);
                    btnConfirm.setActivated(true);
                    btnConfirm.setAlpha(1f);
                } else {
                    btnConfirm.setClickable(false);
                    btnConfirm.setActivated(false);
                    btnConfirm.setAlpha(0.5f);
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tableNumber = etSelfServeChooseTableNum.getText().toString();
                if (isTableNumValid(tableNumber)) {
                    if (onChooseTableListener != null) {
                        // Parsing then rebuilding the string strips leading zeros. Example: "007"
                        // is sent as "7".
                        onChooseTableListener.onChooseTable(orderId, "" + Integer.parseInt(tableNumber));
                    }
                } else {
                    tvError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private boolean isTableNumValid(String number) {
        // Accepts one to three characters that parse to a nonzero number, so "5" and "999" pass
        // while "0", "000" and "1000" are rejected.
        return number != null && !number.isEmpty() && number.length() < 4 && Integer.parseInt(number) != 0;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        if (app().getTimeManager().isLTR()) {
            return inflater.inflate(R.layout.fragment_self_serve_choose_table, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_self_serve_choose_table, container, false);
        }
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    public void setOnChooseTableListener(OnChooseTableListener onChooseTableListener) {
        this.onChooseTableListener = onChooseTableListener;
    }

    /**
     * Host callbacks: onChooseTable receives the order id and the normalized table number;
     * onCancelTable fires when the go-back text is tapped.
     */
    public interface OnChooseTableListener {
        void onChooseTable(String orderId, String tableId);
        void onCancelTable();
    }
}
