/*
 * Dialog that shows a GaldanoBundle from its arguments, with its name and a price line, and starts
 * a purchase through IabManager either from the user's balance or through Google Play, dismissing
 * itself right after either button. The purchase listener is a field set by setOnPurchaseListener
 * and is not kept in the arguments, so it is held only by this instance and has to be set before a
 * button is tapped.
 */
package com.galdano.sdk.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.interfaces.OnPurchaseListener;
import com.galdano.sdk.managers.IabManager;
import com.galdano.sdk.models.GaldanoBundle;

/** Offers a bundle (ARG_BUNDLE) for the user's balance or on Google Play; the result reaches the purchase listener. */
public class BuyBundleDialog extends AppCompatDialogFragment {
    public static final String ARG_BUNDLE = "com.galdano.sdk.ARG_BUNDLE";

    private OnPurchaseListener onPurchaseListener;

    public static BuyBundleDialog newInstance(Bundle args) {
        BuyBundleDialog dialog = new BuyBundleDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnPurchaseListener(OnPurchaseListener onPurchaseListener) {
        this.onPurchaseListener = onPurchaseListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold ARG_BUNDLE, as they do when given to newInstance. The price
        // line's string resource takes the bundle's credits and price as its two format arguments.
        final GaldanoBundle bundle = getArguments().getParcelable(ARG_BUNDLE);
        View rootView = inflater.inflate(R.layout.buy_bundle, container, false);
        ((TextView) rootView.findViewById(R.id.bundleName)).setText(bundle.getName());
        ((TextView) rootView.findViewById(R.id.bundlePrice)).setText(getString(R.string.buy_bundle_price, bundle.getCredits(), bundle.getPrice()));
        rootView.findViewById(R.id.payWithBalance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IabManager.getInstance().purchaseItemUsingBalance(bundle, onPurchaseListener);
                // dismiss follows the call at once, so the outcome goes to the listener rather
                // than to this dialog.
                dismiss();
            }
        });
        rootView.findViewById(R.id.payWithGooglePlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IabManager.getInstance().purchaseItemUsingIab(getActivity(), bundle, onPurchaseListener);
                dismiss();
            }
        });
        return rootView;
    }
}
