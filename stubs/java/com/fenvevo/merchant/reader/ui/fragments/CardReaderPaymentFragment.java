// Stand-in for the card-reader SDK piece CardReaderPaymentFragment (base of the payment screens; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.ui.fragments;

import androidx.fragment.app.Fragment;

public abstract class CardReaderPaymentFragment extends Fragment {
    public abstract String getTitle();
}
