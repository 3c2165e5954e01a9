/*
 * Help menu screen. Four buttons each log an analytics event and push a new fragment onto the
 * flow: onboarding with no title, and recommendations, FAQs and terms with their titles. The
 * contact button opens a WhatsApp send link built from a resource number. clickToCall checks the
 * CALL_PHONE permission and places the call if it is granted; otherwise it requests the permission
 * with code 101. onRequestPermissionsResult runs clickToCall again once that permission is
 * granted. The footer shows the app version.
 */
package com.melsatro.view.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melsatro.R;
import com.melsatro.navigation.SimpleFlow;
import com.melsatro.utils.AnalyticsLog;

public class HelpFragment extends BaseFragment<SimpleFlow> {
	/**
	 * Button references are kept only to attach click listeners in onCreateView.
	 */
	private Button _onboarding;
    private Button _recomendations;
    private Button _faqs;
    private Button _tyc;
    private Button _clickToCall;

    /**
     * Request code of the call permission asked for in clickToCall, whose result is handled
     * below.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE = 101;
	/**
	 * Empty public constructor, which the system uses when it recreates the fragment.
	 */
	public HelpFragment(){
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        _onboarding = v.findViewById(R.id.help_wizard);
        _onboarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToOnboarding();
            }
        });
        _recomendations = v.findViewById(R.id.help_recomendations);
        _recomendations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRecomendations();
            }
        });
        _faqs = v.findViewById(R.id.help_faqs);
        _faqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFAQs();
            }
        });
        _tyc = v.findViewById(R.id.help_tyc);
        _tyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTyc();
            }
        });
        _clickToCall = v.findViewById(R.id.help_click_to_call);
        _clickToCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button opens WhatsApp; clickToCall is reached only through the permission
                // result.
                clickToWhatsapp();
            }
        });
        TextView footer = v.findViewById(R.id.help_footer);
        // The help_footer string takes the app version string as its format argument.
        footer.setText(String.format(getString(R.string.help_footer), getString(R.string.app_version)));
        return v;
    }

    private void goToOnboarding() {
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_help_button_wizard), new Bundle());
        // Passes null as the title, unlike the other entries.
        _flow.go(new OnboardingFragment(), null);
    }

    private void goToRecomendations() {
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_help_button_advice), new Bundle());
        _flow.go(new RecomendationsFragment(), getString(R.string.recomendations_title));
    }

    private void goToFAQs() {
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_help_button_faqs), new Bundle());
        _flow.go(new FAQsFragment(), getString(R.string.faqs_title));
    }

    private void goToTyc() {
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_help_button_tyc), new Bundle());
        _flow.go(new TycFragment(), getString(R.string.tyc_title));
    }

    private void clickToCall() {
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_help_button_call_center), new Bundle());
        // The result is either granted or denied, and the switch handles both.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);
        switch (permissionCheck) {
            case PackageManager.PERMISSION_GRANTED:
                Intent call = new Intent(Intent.ACTION_CALL);
                // The number comes from resources and is prefixed with "tel:" for ACTION_CALL.
                call.setData(Uri.parse("tel:" + getString(R.string.help_click_to_call_number)));
                getActivity().startActivity(call);
                break;
            case PackageManager.PERMISSION_DENIED:
                // Asks with code 101; the grant is handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this.getActivity(), new String[] {Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE);
                break;
        }
    }

    private void clickToWhatsapp(){
        // Logs the same call-center event as clickToCall.
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_help_button_call_center), new Bundle());
        // The resource number is appended as the phone query parameter of the WhatsApp send
        // address.
        String url = "https://api.whatsapp.com/send?phone="+ getString(R.string.help_click_to_whatsapp_number);
        // ACTION_VIEW on the link lets the system pick an app that handles it.
        Intent call = new Intent(Intent.ACTION_VIEW);
        call.setData(Uri.parse(url));
        startActivity(call);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_CALL_PHONE:
                // Empty results, as after a cancelled request, count as a denial and do nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // clickToCall checks the permission again and logs its event a second time
                    // before calling.
                    clickToCall();
                }else{
                    return;
                }
                break;
        }
    }
}
