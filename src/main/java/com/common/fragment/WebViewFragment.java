/*
 * Loads a page whose title and URL come from the fragment arguments and shows a loading HUD until
 * the page finishes, fails or the fragment pauses. Those three paths share the HUD field; each
 * dismisses it only while it is showing and then clears it, so a later path finds null and does
 * nothing. A load error shows an error toast and finishes the activity; back and up also finish
 * the activity.
 */
package com.common.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.dialog.AlertHUDView;
import com.common.widget.RentToast;

public class WebViewFragment extends BaseFragment {
    private static final String TITLE = "title";
    private static final String URL = "url";

    private AlertHUDView hud;
    private String title;
    private WebView webView;

    @SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        setHasOptionsMenu(true);

        webView = (WebView) view.findViewById(R.id.web_view);
        // JavaScript is enabled even when no arguments are given; without arguments nothing is
        // loaded and no HUD or title is set.
        webView.getSettings().setJavaScriptEnabled(true);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(TITLE);
            // The action bar title is set only when the host is a BaseActivity.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
            }
            hud = new AlertHUDView(getActivity(), getResources().getString(R.string.loading_object, title));
            hud.show();
            webView.setWebChromeClient(new WebChromeClient());

            //enable DOM storage for the webview
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // isAdded guards against callbacks that arrive after the fragment has left its
                    // activity, when getActivity would return null.
                    if (isAdded() && hud != null && hud.isShowing()) {
                        hud.dismiss();
                        hud = null;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The toast is built from the application context and does not auto-dismiss,
                    // so it can stay up after the activity finishes below.
                    if (isAdded()) {
                        if (hud != null && hud.isShowing()) {
                            hud.dismiss();
                            hud = null;
                        }

                        // Show toast message
                        RentToast.makeText(
                                getActivity().getApplicationContext(),
                                getResources().getString(R.string.error_loading_object, title),
                                RentToast.RentToastStyle.ERROR)
                                .setAutoDismiss(false)
                                .show();
                        //Close the activity
                        getActivity().finish();
                    }

                }

            });

            webView.loadUrl(args.getString(URL));

        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing dismisses and clears the HUD, so a page that finishes after the pause finds it
        // null and skips dismissal.
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
            hud = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back closes the whole activity rather than going back in the web view's history.
            case KeyEvent.KEYCODE_BACK:
                getActivity().finish();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                // Items other than up are left to the default fragment handling.
                return super.onOptionsItemSelected(item);
        }

    }
}
