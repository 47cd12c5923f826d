/*
 * Lets a SpannableString pass through a Parcel by writing it as an HTML string and parsing that
 * string back into a new SpannableString when read. The round trip keeps only the styling that
 * Html can express as markup, so the restored text may lose spans.
 */
package il.co.calrivia.mcdonalds.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;

public class SpannableWrapper implements Parcelable {
    /**
     * transient affects only Java serialization; Parcel transport goes through writeToParcel and
     * CREATOR.
     */
    private transient SpannableString spannableString;

    public SpannableWrapper(SpannableString spannableString) {
        this.spannableString = spannableString;
    }

    public SpannableString getSpannableString() {
        return spannableString;
    }

    public void setSpannableString(SpannableString spannableString) {
        this.spannableString = spannableString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes exactly one string, which createFromParcel must read back in the same order.
        out.writeString(Html.toHtml(spannableString));
    }

    public static final Creator<SpannableWrapper> CREATOR = new Creator<SpannableWrapper>() {
        @Override
        public SpannableWrapper createFromParcel(Parcel in) {
            String htmlString = in.readString();
            // Html.fromHtml returns a Spanned, which is copied into a new SpannableString to match
            // the wrapper's field type.
            SpannableString spannable = new SpannableString(Html.fromHtml(htmlString));
            return new SpannableWrapper(spannable);
        }

        @Override
        public SpannableWrapper[] newArray(int size) {
            return new SpannableWrapper[size];
        }
    };
}
