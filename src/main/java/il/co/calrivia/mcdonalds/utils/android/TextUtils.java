/*
 * Text helpers that fill bracketed placeholders in translated strings, underline a marked span,
 * and step an EditText's text size until the text fits its width.
 */
package il.co.calrivia.mcdonalds.utils.android;

import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.EditText;

public class TextUtils {

    /**
     * Each replacement fills the first remaining [..] placeholder, along with every copy of that
     * same placeholder. Example: "Hi [a], [b] left" with ("X","3") gives "Hi X, 3 left". An empty
     * replacement erases its placeholder.
     */
    public static String getTranslationWithReplace(String st, String... replaces) {
        for (int i = 0; i < replaces.length; i++) {
            if (st.contains("[") && st.contains("]")) {
                String substring = st.substring(st.indexOf("[") + 1, st.indexOf("]"));
                st = st.replace("[" + substring + "]", (replaces == null || replaces[i].isEmpty()) ? "" : replaces[i]);
            }
        }
        return st;
    }
    /**
     * Deletes the first start marker and then the next end marker, one character each, and
     * underlines the text between them. Example: "Tap <here> now" gives startInd 4, then endInd 8
     * after the first deletion, so "here" is underlined. Any exception, such as one from a missing
     * marker, returns the plain translation.
     */
    public static CharSequence paintTranslationSubstring(String translation, String start, String end) {
        try{
            SpannableStringBuilder spb = new SpannableStringBuilder(translation);
            if(start == null || start.isEmpty()){
                start = "<";
            }
            if(end == null || end.isEmpty()){
                end = ">";
            }
            int startInd = spb.toString().indexOf(start);
            spb.delete(startInd,startInd + 1);
            int endInd = spb.toString().indexOf(end);
            spb.delete(endInd,endInd + 1);
            spb.setSpan(new UnderlineSpan(),startInd,endInd,0);
            return spb;
        }catch (Exception e){
            return translation;
        }
    }
    public static void autoSizeText(CharSequence text, EditText textBox,Float defaultSize) {
        if (text == null || textBox == null) {
            return;
        }
        int width = textBox.getWidth();
        // Width is 0 before layout, and in that case the size is left alone.
        if (width > 0) {
            int textLength=(int)textBox.getPaint().measureText(text,0,text.length());

            if(textLength>width){
                // Shrinks one pixel at a time and stops at 12 px, even if the text still
                // overflows.
                while(textLength>width && defaultSize > 12)
                {
                    defaultSize = defaultSize - 1;
                    textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultSize);
                    textLength = (int)textBox.getPaint().measureText(text,0,text.length());
                }
            }else{
                Float sizeAsSP = textBox.getTextSize();
                // Grows back toward defaultSize in one-pixel steps while the text fits, never
                // going past defaultSize.
                while(textLength<= width && sizeAsSP < defaultSize ) {
                    sizeAsSP = sizeAsSP + 1 < defaultSize  ? sizeAsSP + 1 : defaultSize;
                    textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeAsSP);
                    textLength = (int)textBox.getPaint().measureText(text,0,text.length());
                }
            }
        }
    }
}
