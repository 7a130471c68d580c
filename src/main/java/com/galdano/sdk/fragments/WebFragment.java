/*
 * Full-screen WebView page whose URL comes from the arguments set in newInstance. Back presses
 * first move back through the page's history. They fall through to BaseFragment's back-stack pop
 * only when the page has no earlier entry.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page; back goes back in the page's own history first. */
public class WebFragment extends BaseFragment {
    private WebView webView;

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("com.galdano.sdk.ARG_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("com.galdano.sdk.ARG_URL"));
        return webView;
    }

    @Override
    public boolean managedBackButton() {
        // webView is null until onCreateView runs.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.managedBackButton();
    }
}
