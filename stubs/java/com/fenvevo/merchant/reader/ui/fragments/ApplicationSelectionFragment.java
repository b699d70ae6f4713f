// Stand-in for the card-reader SDK piece ApplicationSelectionFragment (card application choice screen; the SDK's rest can't be had): holds its arguments only.
package com.fenvevo.merchant.reader.ui.fragments;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public class ApplicationSelectionFragment extends Fragment {
    Screen mScreenData;
}
