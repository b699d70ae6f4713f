/*
 * Holds the image and card-number pattern data for one accessory card, with read-only public
 * getters and protected setters. The pattern text is compiled lazily on first request and cached
 * for later calls. Equality, hashing and the string form use only the image, image data and regex
 * fields, so instances with different multi-resolution maps still compare equal.
 */
package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Accessory card details.
 */
public class Accessory implements Serializable {

    private String mImage;
    private String mImageData;
    private Map<String, String> mImageMultiRes;
    private String mRegex;
    /**
     * Cache for the compiled form of mRegex, filled by getRegexPattern on first use.
     */
    private Pattern mRegexPattern;

    public String getImage() {
        return mImage;
    }

    public String getImageData() {
        return mImageData;
    }

    public String getRegex() {
        return mRegex;
    }

    public Map<String, String> getImageMultiRes() {
        return mImageMultiRes;
    }

    public Pattern getRegexPattern() {
        // Compiles only once, when a regex exists and nothing is cached. Returns null when mRegex
        // is null, and Pattern.compile throws PatternSyntaxException for invalid regex text.
        if (mRegex != null && mRegexPattern == null) {
            mRegexPattern = Pattern.compile(mRegex);
        }
        return mRegexPattern;
    }

    protected void setImage(String image) {
        mImage = image;
    }

    protected void setRegex(String regex) {
        mRegex = regex;
    }

    protected void setImageMultiRes(Map<String, String> imageMultiRes) {
        mImageMultiRes = imageMultiRes;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Accessory{");
        sb.append("image='").append(mImage).append('\'');
        sb.append(", imageData='").append(mImageData).append('\'');
        sb.append(", regex='").append(mRegex).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Accessory accessory = (Accessory) o;

        // Each field is compared null-safely: two nulls are equal, and a null never equals a
        // non-null value.
        if (mImage != null ? !mImage.equals(accessory.mImage) : accessory.mImage != null) {
            return false;
        }
        if (mImageData != null ? !mImageData.equals(accessory.mImageData) : accessory.mImageData != null) {
            return false;
        }
        return mRegex != null ? mRegex.equals(accessory.mRegex) : accessory.mRegex == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike. With all fields null
        // the result is 0.
        int result = mImage != null ? mImage.hashCode() : 0;
        result = 31 * result + (mImageData != null ? mImageData.hashCode() : 0);
        result = 31 * result + (mRegex != null ? mRegex.hashCode() : 0);
        return result;
    }
}
