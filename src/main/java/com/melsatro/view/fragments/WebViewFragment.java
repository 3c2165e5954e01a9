/*
 * Loads the page named by the "url" argument into a WebView with JavaScript enabled.
 */
package com.melsatro.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsatro.R;
import com.melsatro.navigation.SimpleFlow;

public class WebViewFragment extends BaseFragment<SimpleFlow> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        final WebView webView = view.findViewById(R.id.web_view);

        webView.loadUrl(getArguments().getString("url"));
        webView.getSettings().setJavaScriptEnabled(true);


        // A plain WebViewClient makes links followed inside the page load in this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());

        return view;

    }

}
