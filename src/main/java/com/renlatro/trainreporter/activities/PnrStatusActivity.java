/*
 * Runs a PNR lookup inside a WebView and returns the outcome to the calling activity. The "url"
 * extra is loaded, and once a page containing it finishes, injected JavaScript fills in the "pnr"
 * extra, opens the captcha modal, and hooks jQuery's ajaxComplete to call back into
 * JavascriptInteraction. The user types a captcha expression, which Helpers.evaluate turns into a
 * number that is injected and submitted. ajaxDone parses the captcha endpoint's response into a
 * PnrStatusEvent, serializes it as JSON into the result intent, and finishes the activity.
 */
package com.renlatro.trainreporter.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.helpers.Json;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.common.BaseActivity;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.ir.api.PnrStatusApiResponse;
import com.renlatro.trainreporter.events.PnrStatusEvent;
import com.renlatro.trainreporter.responses.PNRStatusResponse;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.Locale;

public class PnrStatusActivity extends BaseActivity {

    /**
     * Read from the "pnr" and "url" intent extras in onCreate.
     */
    String pnrNumber;
    private String URL;
    private WebView webView;
    ImageButton captchaSubmitButton;
    AutoCompleteTextView captchaInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeDetails();

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.a_pnr_activity);
        setCoordinatorLayout((CoordinatorLayout) findViewById(R.id.coordinator_layout));

        pnrNumber = getIntent().getStringExtra("pnr");
        URL = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview);

        //Modifying Webview properties
        captchaSubmitButton = (ImageButton) findViewById(R.id.imbExp);
        captchaInput = (AutoCompleteTextView) findViewById(R.id.etExp);

        captchaSubmitButton.setImageDrawable(FontIconHelper.getFontDrawable(PnrStatusActivity.this, MaterialIcons.md_check_circle));
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled because every step of the flow is driven by
        // injected scripts and the page's jQuery.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setHapticFeedbackEnabled(false);
        webView.clearCache(true);

        captchaSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                // Lower-casing does not change the emptiness test. An empty input only shows a
                // notification and submits nothing.
                if(!TextUtils.isEmpty(captchaInput.getText().toString().toLowerCase(Locale.getDefault()))) {
                    // The typed expression is evaluated to an int. That value is written into
                    // inputCaptcha before submitPnrNo is clicked, so the submit carries the
                    // answer.
                    int answer = Helpers.evaluate((captchaInput.getText().toString()));
                    processJavascript("javascript:{document.getElementById('inputCaptcha').value  = '"+answer+"';}");
                    processJavascript("javascript:{document.getElementById('submitPnrNo').click();};");
                } else {
                    showTrainReporterNotification(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries, "ga_message_error_fill_all_entries"), true, 1);
                }
            }
        });

        webView.clearHistory();
        // The name "Interface" must match window.Interface in the ajaxComplete hook injected in
        // onPageFinished.
        webView.addJavascriptInterface(new JavascriptInteraction(this), "Interface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {
                    // A substring match, so any page whose URL contains the starting URL receives
                    // the injected scripts.
                    if (url.contains(URL)) {
                        CookieManager cookieManager = CookieManager.getInstance();
                        String cookie = cookieManager.getCookie(url);
                        logDebug(cookie);
                        // Escape the value so it stays inside the quoted JavaScript string
                        String pnrNumberValue = pnrNumber == null ? null
                                : pnrNumber.replace("\\", "\\\\").replace("'", "\\'");
                        // The interval fires after 500 ms. Its first run scrolls to and fills the
                        // PNR field, clears itself, and clicks modal1, so it runs only once.
                        processJavascript("javascript:{var loadPNRId =setInterval(loadPNR,500); function loadPNR(){document.getElementById('inputPnrNoDiv').scrollIntoView();document.getElementById('inputPnrNo').value  = '" + pnrNumberValue + "';clearInterval(loadPNRId);document.getElementById('modal1').click();}};");
                        // Every completed jQuery AJAX request on the page reports its status, body
                        // and URL to ajaxDone.
                        processJavascript("javascript:$(document).ajaxComplete(function (event, request, settings) { window.Interface.ajaxDone(request.status, request.responseText,settings.url); });");
                    }
                } catch (Exception e) {
                    logDebug(e);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true without loading anything stops the WebView from following
                // navigations the page starts. Explicit loadUrl calls are unaffected.
                return true;
            }
        });
        webView.loadUrl(URL);
    }

    /**
     * Uses evaluateJavascript on KitKat and later, ignoring its result. Earlier versions load the
     * script as a javascript: URL.
     */
    private void processJavascript(String JS) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(JS, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } else {
            webView.loadUrl(JS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bridge object exposed to the page's JavaScript, holding the activity so it can log and set
     * the result.
     */
    public static class JavascriptInteraction {
        private PnrStatusActivity baseActivity;

        JavascriptInteraction(PnrStatusActivity pnrStatusActivity) {
            this.baseActivity = pnrStatusActivity;
        }

        /**
         * Called from the page's JavaScript when an AJAX request completes.
         */
        @JavascriptInterface
        public void ajaxDone(String statusCode, String result, String url) {
            // Only responses from URLs containing "CommonCaptcha" are handled. All other AJAX
            // completions are ignored.
            if(url.contains("CommonCaptcha")) {
                baseActivity.logDebug(statusCode);
                baseActivity.logDebug(result);
                baseActivity.logDebug(url);
                PnrStatusApiResponse pnrStatusApiResponse;
                PNRStatusResponse response = null;
                boolean isError = true;
                PnrStatusEvent pnrStatusEvent = null;
                ErrorData errorData = new ErrorData();
                errorData.setErrorType(ErrorType.Specific);
                // The status arrives as a string from JavaScript, so it is compared against the
                // text "200".
                if(statusCode.equals("200")) {

                    try {
                        BackendResponse backendResponse = new BackendResponse(200, result);
                        pnrStatusApiResponse = backendResponse.getTypedObject(PnrStatusApiResponse.class);

                        // If parsing yields null, isError stays true with no message, and the
                        // generic error text is used.
                        if(pnrStatusApiResponse != null) {
                            response = pnrStatusApiResponse.convert();
                            if(response.IsSuccess) {
                                response.Data.PNRNumber = pnrStatusApiResponse.pnrNumber;
                                isError = false;
                            } else if(response.ErrorMessage.toLowerCase().contains("captcha")) {
                                return;
                            } else {
                                errorData.setMessage(response.ErrorMessage);
                                // Other failures count as errors only when the message contains
                                // "15 min". For example, "PNR not found" gives isError false, so
                                // the event carries the unsuccessful response and no error data.
                                isError = response.ErrorMessage.contains("15 min");
                            }
                        }

                        if(isError) {
                            // Helpers.getGenericErrorMessage builds the shown text from the
                            // message, which may still be null here.
                            errorData.setMessage(Helpers.getGenericErrorMessage(errorData.getMessage()));
                            pnrStatusEvent = new PnrStatusEvent(true, errorData, response);
                        } else {
                            pnrStatusEvent = new PnrStatusEvent(false, null, response);
                        }
                    }  catch (Exception e) {
                        // Any exception while parsing or converting produces a generic localized
                        // error with no response.
                        errorData.setMessage(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                        Helpers.logDebug(e);
                        baseActivity.logException(e);
                        pnrStatusEvent = new PnrStatusEvent(true, errorData, null);
                    }
                } else {
                    errorData.setMessage(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                    pnrStatusEvent = new PnrStatusEvent(true, errorData, null);
                }

                // The result code is always RESULT_OK. Success or failure travels inside the
                // serialized PnrStatusEvent under "result".
                Intent intent = new Intent();
                intent.putExtra("result", Json.serialize(pnrStatusEvent));
                baseActivity.setResult(Activity.RESULT_OK, intent);
                baseActivity.finish();
            }
        }
    }
}
