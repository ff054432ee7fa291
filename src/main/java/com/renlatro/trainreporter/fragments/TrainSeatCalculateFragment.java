/*
 * Checks a seat number against the coach type picked in the spinner, then shows that seat on a
 * bundled HTML seat map. The search card checks the input, and getSeatNumberWarning checks the
 * seat's range for the picked spinner position. loadWebView then loads the matching asset page and
 * sets a client whose page-loaded callback calls runJavascript. That call hides the last row when
 * flagged, then highlights and scrolls to the seat. seatQuery and seatNumber carry the seat from
 * the click handler to runJavascript.
 */
package com.renlatro.trainreporter.fragments;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.adapters.SpinnerAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;

public class TrainSeatCalculateFragment extends BaseFragment
{
    Spinner seatMapSpinner;
    EditText seatNumberInput;
    CardView searchCard;
    View rootView;
    WebView webView;
    String seatQuery;
    String seatNumber;

    /**
     * Returns an empty string when the seat lies in the range for the picked coach, or a localized
     * message holding both bounds otherwise. For example, position 2 with seat 90 gives the range
     * 1 to 81 and a warning. Positions 4 and 5 share 1 to 46, and any position not listed gets 0
     * to 0.
     */
    private String getSeatNumberWarning(int seatMapPosition,int num)
    {
        String warning;
        int startNumber=0,endNumber=0;
        switch (seatMapPosition)
        {
            case 1:
                startNumber=1;
                endNumber=72;
                break;
            case 2:
                startNumber=1;
                endNumber=81;
                break;
            case 3:
                startNumber=1;
                endNumber=64;
                break;
            case 4:
            case 5:
                startNumber=1;
                endNumber=46;
                break;
            case 6:
                startNumber=1;
                endNumber=66;
                break;
            case 7:
                startNumber=1;
                endNumber=75;
                break;
            case 8:
                startNumber=1;
                endNumber=108;
                break;
            default:
                startNumber=0;
                endNumber=0;
                break;
        }

        if (inRange(num,startNumber,endNumber))
        {
            warning = "";
        }
        else
        {
            // Fills startNumber and then endNumber into the localized validation message.
            warning = String.format(FontUtils.getLocaleString(R.string.ga_message_error_seat_number_validation, "ga_message_error_seat_number_validation"),startNumber,endNumber);
        }
        return warning;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView=inflater.inflate(R.layout.f_trainseatcalculate, container, false);
        setNavigationId(0);
        setFragmentType(16);

        super.onCreate(savedInstanceState);

        seatMapSpinner=(Spinner)rootView.findViewById(R.id.spinner);
        webView=(WebView)rootView.findViewById(R.id.wvAbout);
        SpinnerAdapter dataAdapter = new SpinnerAdapter(mActivity, R.layout.r_spinner,BaseApplication.getInstance().getSeatMaps());
        dataAdapter.setDropDownViewResource(R.layout.spinner_row_item);
        seatMapSpinner.setAdapter(dataAdapter);
        // Starts on the entry whose text matches the localized select-type prompt; the search
        // treats any position below 1 as no coach chosen.
        int defaultTypePosition = dataAdapter.getPosition(FontUtils.getLocaleString(R.string.ga_tr_map_select_type, "ga_tr_map_select_type"));
        seatMapSpinner.setSelection(defaultTypePosition);
        seatNumberInput =(EditText)rootView.findViewById(R.id.etSeatNumber);
        searchCard=(CardView)rootView.findViewById(R.id.btnSearch);
        searchCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hides any earlier map at the start of every search, so a failed check leaves
                // nothing stale on screen.
                webView.setVisibility(View.GONE);
                seatQuery=seatNumberInput.getText().toString();

                if(TextUtils.isEmpty(seatQuery) || seatMapSpinner.getSelectedItemPosition()<1)
                {
                    showWarning(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries, "ga_message_error_fill_all_entries"));
                    return;
                }

                // Integer.parseInt accepts only an int in range; other text such as "12a" counts as
                // seat 0, which no coach has.
                int seat;
                try
                {
                    seat=Integer.parseInt(seatQuery);
                }
                catch (NumberFormatException e)
                {
                    seat=0;
                }
                // For example, position 1 allows seats 1 to 72, so "75" returns a warning and
                // stops here.
                String message=getSeatNumberWarning(seatMapSpinner.getSelectedItemPosition(),seat);
                if(!TextUtils.isEmpty(message))
                {
                    showWarning(message);
                    return;
                }

                hideSoftKeyboard();
                // Keeps the bare number for the scroll target, while highlightSeats gets a
                // prefixed form, e.g. "023" gives "23" and "P,23".
                seatNumber=Integer.toString(seat);
                seatQuery="P,"+seatNumber;
                loadWebView();
            }
        });
        sendTrack();

        setNativeAdd(rootView);

        return rootView;
    }

    /**
     * Maps the spinner position to an asset page. Positions 1 and 3 both use sleeper.html, and
     * only position 3 sets the hide-last-row flag, matching its smaller 1 to 64 range. Positions
     * outside 1 to 8 load nothing and keep the view hidden.
     */
    private void loadWebView()
    {
        try
        {
            webView.setVisibility(View.GONE);
            int hideLastRow=0;
            switch (seatMapSpinner.getSelectedItemPosition())
            {
                case 1:

                    webView.loadUrl("file:///android_asset/seatmaps/sleeper.html");
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 2:

                    webView.loadUrl("file:///android_asset/seatmaps/garibrath.html");
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 3:

                    hideLastRow=1;
                    webView.loadUrl("file:///android_asset/seatmaps/sleeper.html");
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 4:

                    webView.loadUrl("file:///android_asset/seatmaps/secondac.html");
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 5:

                    webView.loadUrl("file:///android_asset/seatmaps/shatabdiec.html");
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 6:

                    webView.loadUrl("file:///android_asset/seatmaps/shatabdicc.html");
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 7:

                    webView.loadUrl("file:///android_asset/seatmaps/shatabdiccnew.html");
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    webView.loadUrl("file:///android_asset/seatmaps/secondseating.html");
                    webView.setVisibility(View.VISIBLE);
                    break;
            }
            // Consuming the long press, together with the two settings below, makes a long press
            // on the map do nothing.
            webView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    return true;
                }
            });
            webView.setLongClickable(false);
            webView.setHapticFeedbackEnabled(false);
            WebSettings webSettings= webView.getSettings();
            // JavaScript must be on because runJavascript calls the page's functions through
            // javascript: URLs.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Copied into a final local so the anonymous callback can read the flag.
            final int rowFlag=hideLastRow;
            webView.setWebViewClient(getWebClient(new IWebPageLoaded()
            {
                @Override
                public void onLoaded()
                {
                    runJavascript(rowFlag);
                    dismissProgressDialog();
                }
            }));

        }
        catch (Exception e)
        {
            // Any exception while choosing or setting up the page is only logged.
            logException(e);
        }

    }

    /**
     * Always calls hideLastRow with 0 or 1. When a seat is pending, it passes the prefixed query,
     * e.g. "P,23", and scrolls to "seat_23". Clearing seatQuery afterward means a later page-load
     * callback only runs hideLastRow.
     */
    private void runJavascript(int row)
    {
        webView.loadUrl("javascript:hideLastRow("+Integer.toString(row)+")");
        if(!TextUtils.isEmpty(seatQuery))
        {
            LogDebug("toPass: "+seatQuery);
            webView.loadUrl("javascript:highlightSeats('" + seatQuery + "')");
            webView.loadUrl("javascript:scrollToElement('seat_"+seatNumber+"')");
            seatQuery=null;
        }
    }

    /**
     * Both bounds are inclusive, e.g. 72 is within 1 to 72, and 0 is not.
     */
    private boolean inRange(int value,int low,int high)
    {
        return ((value >= low) && (value <= high));
    }
}
