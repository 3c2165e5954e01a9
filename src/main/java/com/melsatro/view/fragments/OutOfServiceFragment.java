/*
 * Shows a sale-status screen with a title, a detail text and an optional redirect button that
 * opens a URL in an external viewer. onCreateView first takes its values from the "appSaleStatus"
 * Parcelable argument, then lets any saved-instance values replace them. onSaveInstanceState
 * writes the same four fields back under the same keys, so a recreated fragment shows what it
 * showed before. Back presses map to the Nothing action on this screen.
 */
package com.melsatro.view.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.entities.AppSaleStatus;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.navigation.NavigationManager;
import com.melsatro.utils.TextUtils;
import com.melsatro.utils.UIUtils;

public class OutOfServiceFragment extends BaseFragment<BuyFlow> {

    /**
     * A null field means no value is known; onSaveInstanceState skips null fields, so their keys
     * stay absent and a restore keeps the argument value.
     */
    private String message, detail;
    private Boolean buttonVisible;
    private String buttonURL;

    @Override
    public void onSaveInstanceState(Bundle outState){
        if(message != null)
            outState.putString("message", message);
        if(detail != null)
            outState.putString("detail", detail);
        if(buttonVisible != null)
            outState.putBoolean("buttonVisible", buttonVisible);
        if(buttonURL != null)
            outState.putString("buttonURL", buttonURL);
        super.onSaveInstanceState(outState);
    }

    @Override
    public NavigationManager.BackAction onBackAction(){
        return NavigationManager.BackAction.Nothing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_outofservice,null);
        TextView titleText = view.findViewById(R.id.outofservice_title);
        TextView detailText = view.findViewById(R.id.outofservice_detail);
        Button button = view.findViewById(R.id.outofservice_button);

        if(getArguments() != null && getArguments().containsKey("appSaleStatus")) {
            AppSaleStatus status = getArguments().getParcelable("appSaleStatus");
            if(status != null) {
                message = status.getTitle();
                detail = status.getMessage();
                buttonVisible = status.getRedirectEnabled();
                buttonURL = status.getRedirectURL();
            }
        }

        // Saved state is read after the arguments, so after recreation any value the fragment
        // saved wins over the original argument.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("message"))
                message = savedInstanceState.getString("message");
            if(savedInstanceState.containsKey("detail"))
                detail = savedInstanceState.getString("detail");
            if(savedInstanceState.containsKey("buttonVisible"))
                buttonVisible = savedInstanceState.getBoolean("buttonVisible");
            if(savedInstanceState.containsKey("buttonURL"))
                buttonURL = savedInstanceState.getString("buttonURL");
        }

        // The button counts as visible only when the flag is true and the URL is non-empty; for
        // example, flag true with URL "" gives false. The combined result is stored back into the
        // field, so a later save keeps it.
        buttonVisible = buttonVisible != null && buttonVisible && !TextUtils.isNullOrEmpty(buttonURL);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        button.setVisibility(buttonVisible ? View.VISIBLE : View.INVISIBLE);

        if(message != null)
            titleText.setText(message);
        if(detail != null)
            detailText.setText(detail);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!buttonURL.startsWith("http://") && !buttonURL.startsWith("https://")){
                    buttonURL = "http://" + buttonURL;
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonURL));
                startActivity(i);

            }
        });

        // Closes any open soft keyboard when the view is built.
        UIUtils.hideSoftKeyboard(getActivity());

        return view;
    }
}
