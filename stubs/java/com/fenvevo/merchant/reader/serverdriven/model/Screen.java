// Stand-in for the card-reader SDK piece serverdriven Screen (a screen described by the SumUp service; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Screen implements Serializable {
    private final String mTitle;
    private final List<Section> mSections;
    private final Map<String, ButtonData> mButtons;

    public Screen(String title, List<Section> sections, Map<String, ButtonData> buttons) {
        mTitle = title;
        mSections = sections;
        mButtons = buttons;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<Section> getSections() {
        return mSections;
    }

    public ButtonData getButton(String ref) {
        return mButtons.get(ref);
    }
}
