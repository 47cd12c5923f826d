/*
 * Shows a choice screen with a title and two buttons. "Order in app" pops this fragment, and "pay
 * in store" asks the summery deal manager to run its poll-by-coupon dialog. onCreateView inflates
 * the layout, looks up the views, attaches listeners and then sets the translated texts. Both
 * later steps depend on the fields that initView assigns. onStart and onStop only call their super
 * methods.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.managers.SummeryDealManager;

import li.co.inmanage.mcdonalds.translate.SummeryDealMainTranslate;

public class SummeryDealMainFragment extends McdonaldsBaseFragment {

    private ContinueButtonView orderInAppButton;
    private ContinueButtonView payInStoreButton;
    private TextView titleLetters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = initLayout(inflater, container);
        initView(root);
        initListeners();
        fillText();
        return root;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_summery_deal_main, container, false);
    }

    private void initView(View root) {
        orderInAppButton = (ContinueButtonView) root.findViewById(R.id.orderInAppButton);
        payInStoreButton = (ContinueButtonView) root.findViewById(R.id.payInStoreButton);
        titleLetters = getTextView(root, R.id.titleLetters);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void initListeners() {
        // One ClickDelay instance serves both buttons and tells them apart by view id; an id
        // matching neither case does nothing.
        ClickDelay onClickDelay = new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.orderInAppButton:
                        // Returns to the previous screen by popping this fragment from the
                        // activity's stack.
                        activity().popFragment();
                        break;
                    case R.id.payInStoreButton:
                        onPayInStore();
                        break;
                }
            }
        });
        orderInAppButton.setOnClickListener(onClickDelay);
        payInStoreButton.setOnClickListener(onClickDelay);
    }

    private void onPayInStore() {
        // Both state callbacks are empty, so this screen does not react to coupon or question
        // state changes reported by the manager.
        app().getSummeryDealManager().attemptPollByCuponDialog(new SummeryDealManager.OnPollStateChangedListener(){
            @Override
            public void onCouponStateChanged(int newCouponState, Bundle data) {
            }

            @Override
            public void onSummeryQuestionStateChanged(int newQuestionState, Bundle data) {
            }
        });
    }

    /**
     * Every label comes from the summery deal main translator, so the texts follow the loaded
     * translations rather than layout resources.
     */
    private void fillText() {
        SummeryDealMainTranslate translate = getTranslators().getSummeryDealMainTranslate();
        orderInAppButton.setText(translate.getOrderInAppButton());
        payInStoreButton.setText(translate.getPayInStoreButton());
        titleLetters.setText(translate.getTitleLetters());
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
