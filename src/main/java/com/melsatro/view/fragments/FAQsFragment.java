/*
 * Shows the FAQ text as HTML with clickable links. The text is fetched once through BusinessModel
 * while the flow shows progress. It is cached in _faqsContent and saved under "faqsText", so a
 * recreated view reuses it without a new request. A failed fetch shows an error string that is not
 * cached, so the next view creation fetches again.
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

public class FAQsFragment extends BaseFragment<SimpleFlow> {
    TextView _faqsTxt;
    private String _faqsContent;

    public FAQsFragment(){}

    @Override
    public void onSaveInstanceState(Bundle outState){
        // This can be null when nothing has loaded yet; a later creation then fetches again.
        outState.putString("faqsText", _faqsContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_detail, container, false);
        _faqsTxt = v.findViewById(R.id.help_detail_text);
        // LinkMovementMethod makes links inside the HTML text clickable.
        _faqsTxt.setMovementMethod(LinkMovementMethod.getInstance());
        if (savedInstanceState != null && savedInstanceState.containsKey("faqsText")){
            _faqsContent = savedInstanceState.getString("faqsText");
        }

        // A fetch runs only when no cached or restored content exists.
        if (_faqsContent == null) {
            getFAQsText();
        }else{
            _faqsTxt.setText(Html.fromHtml(_faqsContent));
        }
        return v;
    }

    private void getFAQsText(){
        // The activity is captured when the request starts, and the error callback uses it for
        // resources.
        final FragmentActivity activity = getActivity();
        _flow.showProgress(true);
        BusinessModel.getInstance(_flow, getActivity().getBaseContext()).getFAQs(new ModelServiceResponse<TextosAuxiliares>() {
            @Override
            public void onSuccess(TextosAuxiliares textos) {
                // Cached here so later saves and view recreations reuse it.
                _faqsContent = textos.getAuxiliar();
                _faqsTxt.setText(Html.fromHtml(_faqsContent));
                _flow.showProgress(false);
            }

            @Override
            public void onError(String errorMessage) {
                // The error text is not stored in _faqsContent.
                _faqsTxt.setText(activity.getResources().getString(R.string.faqs_error_text));
                _flow.showProgress(false);
            }
        });

    }

}
