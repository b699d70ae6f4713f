/*
 * Chooses which accessory icon to show in an ImageView based on a partially typed card number. On
 * construction it gets its ImageLoader by injection and maps each accessory that has
 * multi-resolution images to one URL for the current screen. It then shows the default accessory,
 * which is the one without a regex. Each call to updateDrawableForInput picks a matching accessory
 * or falls back to the default, and loads that icon's URL.
 */
package com.fenvevo.merchant.reader.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.serverdriven.model.Accessory;
import com.fenvevo.merchant.reader.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.inject.Inject;

public class CardIconUpdater {

    private final List<Accessory> mAccessories;

    private final Context mContext;

    private final ImageView mImageView;

    /**
     * Keys follow Accessory.equals, which compares image, image data and regex. Accessories equal
     * on those fields share one entry, and the later URL replaces the earlier one.
     */
    private Map<Accessory, String> mAccessoryIcons;

    /**
     * This is the last listed accessory that has images but no regex. It stays null if there is
     * none, and then nothing is shown at start.
     */
    private Accessory mDefaultAccessory;

    @Inject
    ImageLoader mImageLoader;

    public CardIconUpdater(Context context, ImageView imageView, List<Accessory> accessories) {
        // Injection must come first, because populateIconView uses mImageLoader.
        ReaderModuleCoreState.Instance().inject(this);

        mAccessories = accessories;
        mContext = context;
        mImageView = imageView;

        populateIconView();
    }

    private void populateIconView() {
        decodeDrawable();
        setAccessoryIcon(mDefaultAccessory);
    }

    /**
     * Map each accessory to its icon URL for this screen; the one without a regex becomes the default.
     */
    private void decodeDrawable() {
        mAccessoryIcons = new HashMap<>();
        for (Accessory accessory : mAccessories) {
            if (accessory.getImageMultiRes() == null) {
                // An accessory without multi-resolution images gets no map entry, so it is never
                // displayed and cannot become the default.
                continue;
            }
            mAccessoryIcons.put(accessory, getIconUrl(accessory.getImageMultiRes()));
            if (accessory.getRegex() == null) {
                mDefaultAccessory = accessory;
            }
        }
    }

    private String getIconUrl(Map<String, String> imageMultiRes) {
        return BitmapUtils.getImageUrlForScreenConfiguration(mContext, imageMultiRes);
    }

    /**
     * Find the image to display for the partial card number (if applicable).
     *
     * @param inputCardNumber String for the card number typed
     */
    public void updateDrawableForInput(final String inputCardNumber) {
        Accessory accessory = mDefaultAccessory;
        // The loop does not stop at the first match, so the last matching accessory in list order
        // wins. For example, with "4111" and patterns "^4" then "^41", the second is chosen.
        // find() matches anywhere in the input unless the pattern is anchored.
        for (final Accessory candidate : mAccessories) {
            if (candidate.getRegexPattern() != null) {
                final Matcher cardMatcher = candidate.getRegexPattern().matcher(inputCardNumber);
                if (cardMatcher.find()) {
                    accessory = candidate;
                }
            }
        }

        setAccessoryIcon(accessory);
    }

    private void setAccessoryIcon(Accessory accessory) {
        // If the accessory is null or has no icon entry, nothing changes, so the view keeps
        // whatever it showed before.
        if (accessory != null && mAccessoryIcons.containsKey(accessory)) {
            mImageView.setVisibility(View.VISIBLE);
            String iconUrl = mAccessoryIcons.get(accessory);
            // Only URLs that start with "http" are loaded. For other values the view is made
            // visible but no image is loaded.
            if (iconUrl != null && iconUrl.startsWith("http")) {
                mImageLoader.displayImage(iconUrl, mImageView);
            }
        }
    }
}
