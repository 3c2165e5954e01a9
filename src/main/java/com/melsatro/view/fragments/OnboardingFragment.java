/*
 * Shows one of five onboarding pages chosen by a step number, each page a separate fragment
 * instance. The step comes from the arguments, then saved state, and defaults to 1. Continue or a
 * left swipe opens a new fragment for the next step and a right swipe one for the previous step,
 * both through the flow. Skipping, or continuing from step 5, turns off the onboarding preference
 * and asks the activity to create the buy flow.
 */
package com.melsatro.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatro.MainActivity;
import com.melsatro.R;
import com.melsatro.db.StoredPreferences;
import com.melsatro.listener.OnSwipeTouchListener;
import com.melsatro.navigation.SimpleFlow;

/**
 * Fragmento utilizado para instruir acerca del uso de la app
 */

public class OnboardingFragment extends BaseFragment<SimpleFlow> {

    /**
     * Page number from 1 to 5; 0 means no step was given.
     */
    private int _step;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if(getArguments() != null){
            // getInt returns 0 when the key is missing, which onCreateView then turns into 1.
            _step = getArguments().getInt("onboarding_step");
        }

        if(savedInstanceState != null){
            // Saved state is read after the arguments, so it replaces them, and both are read
            // before super.onCreate.
            _step = savedInstanceState.getInt("onboarding_step");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("onboarding_step", _step);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state is read again here; otherwise a step still at 0 starts the onboarding at
        // page 1.
        if(savedInstanceState != null && savedInstanceState.containsKey("onboarding_step")){
            _step = savedInstanceState.getInt("onboarding_step");
        } else if (_step == 0){
            _step = 1;
        }

        View v = inflater.inflate(R.layout.fragment_onboarding, container, false);

        ImageView icon = v.findViewById(R.id.onboarding_step_icon);
        TextView title = v.findViewById(R.id.onboarding_step_title);
        TextView desc = v.findViewById(R.id.onboarding_step_description);
        Button skip = v.findViewById(R.id.onboarding_skip);
        Button next = v.findViewById(R.id.onboarding_continue);

        // Horizontal swipes page back and forward; vertical swipes do nothing.
        v.findViewById(R.id.onboarding_content).setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeTop() {}

            public void onSwipeRight() {
                onBack();
            }

            public void onSwipeLeft() {
                onContinue();
            }

            public void onSwipeBottom() {}

        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBuyFlow();
            }
        });

        // Each case sets the page's icon, title and description and marks its page indicator as
        // on; a step outside 1 to 5 leaves the layout defaults.
        switch(_step){
            case 1:
                icon.setImageResource(R.drawable.onboarding_step1);
                title.setText(R.string.onboarding_title_step1);
                desc.setText(R.string.onboarding_description_step1);
                v.findViewById(R.id.onboarding_page_1).setBackgroundResource(R.drawable.onboarding_page_on);
                break;

            case 2:
                icon.setImageResource(R.drawable.onboarding_step2);
                title.setText(R.string.onboarding_title_step2);
                desc.setText(R.string.onboarding_description_step2);
                v.findViewById(R.id.onboarding_page_2).setBackgroundResource(R.drawable.onboarding_page_on);
                break;

            case 3:
                icon.setImageResource(R.drawable.onboarding_step3);
                title.setText(R.string.onboarding_title_step3);
                desc.setText(R.string.onboarding_description_step3);
                v.findViewById(R.id.onboarding_page_3).setBackgroundResource(R.drawable.onboarding_page_on);
                break;

            case 4:
                icon.setImageResource(R.drawable.onboarding_step4);
                title.setText(R.string.onboarding_title_step4);
                desc.setText(R.string.onboarding_description_step4);
                v.findViewById(R.id.onboarding_page_4).setBackgroundResource(R.drawable.onboarding_page_on);
                break;

            case 5:
                icon.setImageResource(R.drawable.onboarding_step5);
                title.setText(R.string.onboarding_title_step5);
                desc.setText(R.string.onboarding_description_step5);
                v.findViewById(R.id.onboarding_page_5).setBackgroundResource(R.drawable.onboarding_page_on);
                break;
        }

        return v;
    }

    /**
     * Step 5 is the last one, so continuing from there leaves onboarding. Otherwise a new
     * fragment shows the next page; this one keeps its own step for going back to it.
     */
    private void onContinue(){
        if(_step == 5){
            gotoBuyFlow();
        } else {
            _flow.go(new OnboardingFragment(), null, _step + 1, true);
        }
    }

    private void onBack(){
        if(_step > 1){
            // Passes the previous step number; at step 1 there is nothing to go back to, so
            // nothing happens.
            _flow.go(new OnboardingFragment(), null, _step - 1, false);
        }
    }

    private void gotoBuyFlow(){
        // The preference is turned off before the buy flow starts, so onboarding is not shown
        // again; the activity must be a MainActivity.
        StoredPreferences storedPreferences = new StoredPreferences(getActivity());
        storedPreferences.setShowOnboarding(false);
        ((MainActivity)getActivity()).createBuyFlow();
    }

}
