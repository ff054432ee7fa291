/*
 * Shows a coach seat layout, chosen from a spinner, by loading a bundled HTML page into a WebView
 * and then calling JavaScript functions in that page. The spinner's selection listener drives
 * loadWebView. Its page-loaded callback runs runJavascript, which hides a row and, once only,
 * highlights and scrolls to seats passed in the fragment arguments. onCreateView sets toPass and
 * firstSeatToPass, and runJavascript consumes them.
 */
package com.renlatro.trainreporter.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.adapters.SpinnerAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;

public class TrainSeatMapFragment extends BaseFragment {
    View fragmentView;

    Spinner mapSpinner;
    WebView webView;

    String toPass;
    String classToPass;
    String firstSeatToPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.f_trainseatmap, container, false);
        setNavigationId(0);
        setFragmentType(13);
        super.onCreate(savedInstanceState);

        mapSpinner = (Spinner) fragmentView.findViewById(R.id.spinner);
        webView = (WebView)fragmentView.findViewById(R.id.wvAbout);

        SpinnerAdapter adapater = new SpinnerAdapter(mActivity, R.layout.r_spinner, BaseApplication.getInstance().getSeatMaps());
        adapater.setDropDownViewResource(R.layout.spinner_row_item);
        mapSpinner.setAdapter(adapater);
        mapSpinner.setSelection(adapater.getPosition(FontUtils.getLocaleString(R.string.ga_tr_map_select_type,"ga_tr_map_select_type")));
        mapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l){
                loadWebView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // firstSeatToPass is "#" both when there are no arguments and when the bundle has no
        // "firstSeat" entry.
        Bundle bundle = getArguments();
        firstSeatToPass = "#";
        if(bundle != null) {
            classToPass = bundle.getString("classToPass");
            toPass = bundle.getString("toPass");
            firstSeatToPass = bundle.getString("firstSeat", firstSeatToPass);
        }
        // classToPass is translated through the application's seat map to a spinner label, and
        // selecting that label loads the matching page.
        if(!TextUtils.isEmpty(classToPass)) {
            mapSpinner.setSelection(adapater.getPosition(BaseApplication.getInstance().getSeatMap().get(classToPass)));
        }
        sendTrack();
        setNativeAdd(fragmentView);


        return fragmentView;
    }

    /**
     * Spinner positions 1 to 8 each load an asset page and show the WebView; any other position,
     * such as 0, leaves it hidden with nothing loaded. Position 3 reuses the sleeper page with
     * hideRow set to 1, so it gets hideLastRow(1) while the other layouts get 0.
     */
    private void loadWebView(){
        try {
            webView.setVisibility(View.GONE);
            String filename = null;
            int hideRow = 0;
            switch (mapSpinner.getSelectedItemPosition()){
                case 1:
                    filename = "file:///android_asset/seatmaps/sleeper.html";
                    webView.loadUrl(filename);
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    filename = "file:///android_asset/seatmaps/garibrath.html";
                    webView.loadUrl(filename);
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    filename = "file:///android_asset/seatmaps/sleeper.html";
                    hideRow = 1;
                    webView.loadUrl(filename);
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    filename = "file:///android_asset/seatmaps/secondac.html";
                    webView.loadUrl(filename);
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    filename = "file:///android_asset/seatmaps/shatabdiec.html";
                    webView.loadUrl(filename);
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    filename = "file:///android_asset/seatmaps/shatabdicc.html";
                    webView.loadUrl(filename);
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    filename = "file:///android_asset/seatmaps/shatabdiccnew.html";
                    webView.loadUrl(filename);
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    filename = "file:///android_asset/seatmaps/secondseating.html";
                    webView.loadUrl(filename);
                    webView.setVisibility(View.VISIBLE);
                    break;
            }
            final int lastRow = hideRow;
            // Long presses are consumed and haptic feedback is off, so pressing and holding on the
            // map does nothing.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webView.setLongClickable(false);
            webView.setHapticFeedbackEnabled(false);
            WebSettings webSettings = webView.getSettings();
            // JavaScript must be enabled for the javascript: URLs sent by runJavascript to run.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            // The callback fires when the page finishes loading, when the page's functions exist
            // and can be called. lastRow is copied into a final local so the callback can capture
            // it.
            webView.setWebViewClient(getWebClient(new IWebPageLoaded() {
                @Override
                public void onLoaded() {
                    runJavascript(lastRow);
                    dismissProgressDialog();
                }
            }));
        }catch (Exception e){
            logException(e);
        }
    }

    private void runJavascript(int lastRow){
        webView.loadUrl("javascript:hideLastRow(" +Integer.toString(lastRow)+")");
        // Seats are highlighted and scrolled to only once. Clearing toPass and restoring "#" means
        // later spinner changes show plain maps.
        if(!TextUtils.isEmpty(toPass)) {
            LogDebug("toPass: " + toPass);
            webView.loadUrl("javascript:highlightSeats('" + toPass + "')");
            webView.loadUrl("javascript:scrollToElement('" + firstSeatToPass+ "')");
            toPass = null;
            firstSeatToPass = "#";
        }
    }
}
