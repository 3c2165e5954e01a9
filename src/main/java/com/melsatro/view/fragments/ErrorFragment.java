/*
 * Error screen that shows a title and a detail text and offers a back button that cleans the
 * purchase flow with SERVICE_ERROR. The text can come from loadMessage, then the arguments, then
 * the saved state. Each later source overrides the earlier ones, and non-null values are saved
 * again for recreation.
 */
package com.melsatro.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.entities.enums.PurchaseFailedReasons;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.navigation.NavigationManager;
import com.melsatro.utils.UIUtils;

public class ErrorFragment extends BaseFragment<BuyFlow> {
    private String message;
    private String detail;

    /**
     * Chainable. Its values are used unless the arguments or the saved state hold the same keys.
     */
    public ErrorFragment loadMessage(String message, String detail){
        this.message = message;
        this.detail = detail;
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Only non-null values are saved, so a restore never overwrites text with null.
        if (message != null)
            outState.putString("message", message);
        if (detail != null)
            outState.putString("detail", detail);
        super.onSaveInstanceState(outState);
    }

    @Override
    public NavigationManager.BackAction onBackAction() {
        // The system back key does nothing here; leaving goes through the back button.
        return NavigationManager.BackAction.Nothing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not applied.
        View v = inflater.inflate(R.layout.fragment_error, null);
        TextView titleText = v.findViewById(R.id.error_title);
        TextView detailText = v.findViewById(R.id.error_detail);
        Button backButton = v.findViewById(R.id.error_back);
        if (this.getArguments() != null){
            if (this.getArguments().containsKey("message"))
                message = this.getArguments().getString("message");
            if (this.getArguments().containsKey("detail"))
                detail = this.getArguments().getString("detail");
        }
        // Saved state is read last and wins. Example: arguments message "A" and saved message "B"
        // show "B".
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("message"))
                message = savedInstanceState.getString("message");
            if (savedInstanceState.containsKey("detail"))
                detail = savedInstanceState.getString("detail");
        }
        // A null value keeps the text defined in the layout.
        if (message != null)
            titleText.setText(message);
        if (detail != null)
            detailText.setText(detail);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flow is cleaned with SERVICE_ERROR whatever message is shown.
                _flow.clean(PurchaseFailedReasons.SERVICE_ERROR);
            }
        });
        // Hides any keyboard left open by the previous screen.
        UIUtils.hideSoftKeyboard(getActivity());
        return v;
    }

}
