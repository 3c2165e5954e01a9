/*
 * Shows recommendations as HTML with tappable links, loading the text through BusinessModel on
 * first display and keeping it in the saved state afterwards. onCreateView restores cached content
 * from the bundle, and only when none is cached does getRecomendationsText start a request. The
 * request shows the flow's progress indicator and hides it again on success and on error. A null
 * response or an error puts a fixed error string in the view and leaves the content null, so the
 * next recreation requests the text again.
 */
package com.melsatro.view.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melsatro.R;
import com.melsatro.entities.TextosAuxiliares;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.SimpleFlow;

public class RecomendationsFragment extends BaseFragment<SimpleFlow> {

    TextView _recomendationsTxt;

    private String _recomendationsContent;

    @Override
    public void onSaveInstanceState(Bundle outState){
        // A null content is saved too; on restore it reads back as null and triggers a new
        // request.
        outState.putString("recomendationsText", _recomendationsContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recomendations, container, false);

        _recomendationsTxt = view.findViewById(R.id.recomendations_text);
        // LinkMovementMethod lets links in the rendered HTML respond to taps.
        _recomendationsTxt.setMovementMethod(LinkMovementMethod.getInstance());

        if ((savedInstanceState != null) && savedInstanceState.containsKey("recomendationsText")) {
            _recomendationsContent = savedInstanceState.getString("recomendationsText");
        }

        // Cached content is rendered directly, with no request.
        if (_recomendationsContent == null)
            getRecomendationsText();
        else
            _recomendationsTxt.setText(Html.fromHtml(_recomendationsContent));

        return view;

    }

    /*****************
     * Web Requests
     ****************/

    private void getRecomendationsText() {
        // The activity is captured before the request, so the callbacks can reach string resources
        // when it returns.
        final FragmentActivity activity = getActivity();
        _flow.showProgress(true);

        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).getRecomendations(new ModelServiceResponse<TextosAuxiliares>() {
            @Override
            public void onSuccess(TextosAuxiliares response) {

                if (response != null) {
                    // The raw HTML is cached in the field, so onSaveInstanceState can keep it and
                    // a recreation skips the request.
                    _recomendationsContent = response.getAuxiliar();
                    _recomendationsTxt.setText(Html.fromHtml(_recomendationsContent));
                } else {
                    _recomendationsTxt.setText(activity.getResources().getString(R.string.faqs_error_text));
                }
                _flow.showProgress(false);
            }

            @Override
            public void onError(String error) {
                _recomendationsTxt.setText(activity.getResources().getString(R.string.faqs_error_text));
                _flow.showProgress(false);
            }
        });
    }
}
