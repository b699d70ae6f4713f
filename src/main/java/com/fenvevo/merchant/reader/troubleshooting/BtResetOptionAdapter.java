/*
 * Shows a list of Bluetooth reset options in a RecyclerView. Each option is paired with a flag
 * that decides whether its checkmark is visible. Each row is an OptionView whose child views the
 * ViewHolder looks up by id. Binding fills a row and attaches a click handler that passes that
 * row's option to the Listener.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption;
import com.fenvevo.merchant.reader.ui.views.OptionView;

import java.util.List;

public class BtResetOptionAdapter extends RecyclerView.Adapter<BtResetOptionAdapter.ViewHolder> {

    private Listener mListener;
    /**
     * In each Pair, first is the option and second controls the checkmark. The adapter reads this
     * list but does not copy it.
     */
    private final List<Pair<BtResetOption, Boolean>> mOptions;

    public interface Listener {
        void onBtResetOptionSelected(BtResetOption option);
    }

    public BtResetOptionAdapter(List<Pair<BtResetOption, Boolean>> options, Listener listener) {
        mOptions = options;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Rows are built in code as OptionView, so the ids looked up in ViewHolder must exist
        // inside OptionView's own layout.
        return new ViewHolder(new OptionView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Pair<BtResetOption, Boolean> option = mOptions.get(position);
        // When an entry is null, the holder is left as it was, so a recycled row keeps showing its
        // previous content.
        if (option != null) {
            holder.bind(option, mListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return mOptions == null ? 0 : mOptions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mBtResetOptionImage;
        TextView mBtResetOptionName;
        ImageView mBtResetOptionCheckmark;

        public ViewHolder(final View itemView) {
            super(itemView);

            mBtResetOptionImage = itemView.findViewById(R.id.iv_option_image);
            mBtResetOptionName = itemView.findViewById(R.id.tv_option_name);
            mBtResetOptionCheckmark = itemView.findViewById(R.id.iv_option_checkmark);
        }

        public void bind(final Pair<BtResetOption, Boolean> option, final Listener listener) {
            final BtResetOption btResetOption = option.first;
            mBtResetOptionName.setText(btResetOption.getText());
            mBtResetOptionImage.setImageResource(btResetOption.getIcon());
            // INVISIBLE keeps the checkmark's space, so rows stay aligned. If second is null,
            // unboxing it throws NullPointerException.
            mBtResetOptionCheckmark.setVisibility(option.second ? View.VISIBLE : View.INVISIBLE);
            // The click handler is reset on every bind, so a recycled row always reports the
            // option it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onBtResetOptionSelected(btResetOption);
                }
            });
        }
    }
}
