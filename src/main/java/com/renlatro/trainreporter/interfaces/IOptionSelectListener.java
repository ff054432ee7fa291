package com.renlatro.trainreporter.interfaces;

import com.renlatro.trainreporter.fragments.OptionsFragment;

/**
 * @purpose
 * This interface is for selection of option in option fragment.
 */
public interface IOptionSelectListener {
    /**
     * The sending OptionsFragment is passed with both codes, so one listener can serve several
     * fragments.
     */
    void onOptionSelect(int requestCode, int resultCode, OptionsFragment optionsFragment);
}
