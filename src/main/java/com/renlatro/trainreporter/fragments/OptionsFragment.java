/*
 * Shows a full-screen, transparent dialog of option cards chosen by a bitmask that the caller
 * passes in the arguments Bundle as "options", along with a row index as "position". Every card
 * starts hidden, and each set bit shows one card; the food-order card also needs the app setting
 * not to disable food ordering. A tapped card is mapped back to its single bit and reported, with
 * the position and this dialog, to the IOptionSelectListener, which must be set before the user
 * taps.
 */
package com.renlatro.trainreporter.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.interfaces.IOptionSelectListener;

public class OptionsFragment extends DialogFragment {

    IOptionSelectListener optionSelectListener;
    int position;
    /**
     * Card bits: 1 PNR status, 2 schedule, 4 train status, 8 seat, 16 TrainFair, 64 share as
     * email, 128 share as image, 256 food order.
     */
    private int options;

    public IOptionSelectListener getOptionSelectListener() {
        return optionSelectListener;
    }

    public void setOptionSelectListener(IOptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // The bundle must be non-null; a missing key reads as 0, so an absent "options" shows no
        // card at all.
        options = bundle.getInt("options");
        position = bundle.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.trainreporter_options, container);

        pnrStatusCard = (CardView) rootView.findViewById(R.id.llPNRStatus);
        trainScheduleCard = (CardView) rootView.findViewById(R.id.llTrainSchedule);
        trainStatusCard = (CardView) rootView.findViewById(R.id.llTrainStatus);
        trainSeatCard = (CardView) rootView.findViewById(R.id.llTrainSeat);
        trainFairCard = (CardView) rootView.findViewById(R.id.llTrainFair);
        shareAsImageCard = (CardView) rootView.findViewById(R.id.llShareAsImage);
        shareAsEmailCard = (CardView) rootView.findViewById(R.id.llShareAsEmail);
        orderFoodCard = (CardView) rootView.findViewById(R.id.llOrderFood);

        // Hiding first ensures only the flagged cards end up visible, whatever the layout's
        // default visibility is.
        hideAllCards();
        showEnabledCards();
        setCardClickListeners();

        // Removes the title, hides the status bar, and makes the window background transparent so
        // only the cards show, then applies the fade animation style.
        Dialog dialog = getDialog();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FadeInOutAnimation;
        dialog.show();
        return rootView;
    }

    void hideAllCards() {
        pnrStatusCard.setVisibility(View.GONE);
        trainScheduleCard.setVisibility(View.GONE);
        trainStatusCard.setVisibility(View.GONE);
        trainSeatCard.setVisibility(View.GONE);
        trainFairCard.setVisibility(View.GONE);
        shareAsImageCard.setVisibility(View.GONE);
        shareAsEmailCard.setVisibility(View.GONE);
        orderFoodCard.setVisibility(View.GONE);
    }

    void showEnabledCards() {
        // Example: options = 5 (1 | 4) shows only the PNR status and train status cards.
        if ((options & 1) == 1) {
            pnrStatusCard.setVisibility(View.VISIBLE);
        }
        if ((options & 2) == 2) {
            trainScheduleCard.setVisibility(View.VISIBLE);
        }
        if ((options & 4) == 4) {
            trainStatusCard.setVisibility(View.VISIBLE);
        }
        if ((options & 8) == 8) {
            trainSeatCard.setVisibility(View.VISIBLE);
        }
        if ((options & 16) == 16) {
            trainFairCard.setVisibility(View.VISIBLE);
        }
        if ((options & 64) == 64) {
            shareAsEmailCard.setVisibility(View.VISIBLE);
        }
        if ((options & 128) == 128) {
            shareAsImageCard.setVisibility(View.VISIBLE);
        }
        // The food card needs both bit 256 and the setting being off; the bit alone is not enough.
        if ((options & 256) == 256) {
            if (!BaseApplication.getInstance().getApplicationSettings().isDisableFoodOrdering())
                orderFoodCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A single listener serves every card; it reports the position given in the arguments, not
     * anything about the card.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int option = getOptionFlag(v.getId());
            // If no listener was set, getOptionSelectListener returns null and this call throws.
            getOptionSelectListener().onOptionSelect(position, option, OptionsFragment.this);
        }
    };
    CardView pnrStatusCard;
    CardView trainScheduleCard;
    CardView trainStatusCard;
    CardView trainSeatCard;
    CardView trainFairCard;
    CardView shareAsImageCard;
    CardView shareAsEmailCard;
    CardView orderFoodCard;
    View rootView;

    void setCardClickListeners() {
        pnrStatusCard.setOnClickListener(optionClickListener);
        trainScheduleCard.setOnClickListener(optionClickListener);
        trainStatusCard.setOnClickListener(optionClickListener);
        trainSeatCard.setOnClickListener(optionClickListener);
        trainFairCard.setOnClickListener(optionClickListener);
        shareAsImageCard.setOnClickListener(optionClickListener);
        shareAsEmailCard.setOnClickListener(optionClickListener);
        orderFoodCard.setOnClickListener(optionClickListener);
    }

    /**
     * Reverses showEnabledCards: each card id maps to the same single bit that makes it visible.
     */
    int getOptionFlag(int cardId) {
        switch (cardId) {
            case R.id.llPNRStatus:
                return 1;
            case R.id.llTrainSchedule:
                return 2;
            case R.id.llTrainStatus:
                return 4;
            case R.id.llTrainSeat:
                return 8;
            case R.id.llTrainFair:
                return 16;
            case R.id.llShareAsEmail:
                return 64;
            case R.id.llShareAsImage:
                return 128;
            case R.id.llOrderFood:
                return 256;
        }
        // Any other view id falls back to 1, the same value as the PNR status card.
        return 1;
    }
}
