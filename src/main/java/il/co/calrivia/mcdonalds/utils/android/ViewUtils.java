/*
 * View helpers for fade and press animations, HTML snippets for grey sub-item lists and image
 * pages, WebView loading, screen hit-testing and cached sub-item text. setClickAnimation attaches
 * a touch listener that plays the two private scale animations built by scaleIn. fillSubitemsView
 * builds HTML from an item's sub-items and stores the parsed result in a map the caller supplies,
 * so each item is parsed only once.
 */
package il.co.calrivia.mcdonalds.utils.android;

import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.interfaces.ISubItem;

import java.util.HashMap;
import java.util.List;

public class ViewUtils {

    public static void fadeIn(View view) {
        // Alpha goes from 0 to 1 over 500 ms, slowing toward the end; fadeOut mirrors it from 1 to
        // 0.
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(500);
        view.startAnimation(fadeInAnimation);
    }

    public static void fadeOut(View view) {
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setDuration(500);
        view.startAnimation(fadeOutAnimation);
    }

    /**
     * Scales the view down on press and back up on release or cancel, and
     * returning false lets the click handling still run.
     */
    public static void setClickAnimation(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ScaleAnimation scale = getZoomOutAnimation();
                        view.startAnimation(scale);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ScaleAnimation scale = getZoomInAnimation();
                        view.startAnimation(scale);
                        break;
                    }
                }
                return false;
            }
        });
    }

    private static ScaleAnimation getZoomInAnimation() {
        // Runs from 0.9 back to 1.0 and is played on release or cancel.
        return scaleIn(1.0f, 0.9f, 0.5f);
    }

    private static ScaleAnimation scaleIn(float aF, float bF, float pivotX) {
        // Scales both axes from bF to aF around the view's centre, a pivot of 0.5 relative to
        // itself. fillAfter keeps the end scale after the 10 ms run, so a pressed view stays
        // shrunk until the release animation plays.
        ScaleAnimation scale = new ScaleAnimation(bF, aF, bF, aF, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotX);
        scale.setDuration(10);
        scale.setFillAfter(true);
        return scale;
    }

    private static ScaleAnimation getZoomOutAnimation() {
        // Runs from 1.0 down to 0.9 and is played on press.
        return scaleIn(0.9f, 1.0f, 0.5f);
    }

    public static String setGreyColorToText(List<String> subitemsTitles) {
        // Example: ["a","b"] gives <font color="#9A9A9A">(a)<br>(b)</font>. A break follows each
        // title whose text differs from the last title, and an empty list gives an empty string.
        if (subitemsTitles.isEmpty()) {
            return "";
        }
        String toRetrun = "<font color=\"#9A9A9A\">";
        for (String str : subitemsTitles) {
            toRetrun += "(" + str + ")";
            if (!subitemsTitles.get(subitemsTitles.size() - 1).equals(str))
                toRetrun += "<br>";
        }
        toRetrun += "</font>";
        return toRetrun;
    }

    public static String getImageHtml(String imgUrl){
        // The viewport is fixed at scale 1, and the image is stretched to 100% of the page's width
        // and height.
        return  "<html><head><title></title><meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1\" /></head><body style=\"padding: 0px;margin: 0px;\"><img src=\"" + imgUrl +"\" height=\"100%\" width=\"100%\" padding=\"0px\" margin=\"10px\" display=\"block\"/></body></html>";
    }

    public static boolean isUrlImage(String url){
        // Matches the extension text anywhere in the lower-cased URL, not only at its end.
        return url.toLowerCase().contains("png") || url.toLowerCase().contains("jpeg") ||url.toLowerCase().contains("jpg") || url.toLowerCase().contains("gif");
    }

    public static void loadImageUrl(WebView wv, String url){
        if(isUrlImage(url)){
            // Image URLs are wrapped in the HTML page so they fill the WebView; other URLs load as
            // they are.
            wv.loadData(getImageHtml(url), "text/html; charset=UTF-8", null);
        }else{
            wv.loadUrl(url);
        }
    }

    public static boolean isViewContains(View view, int rx, int ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        // Both positions are screen coordinates, and the edges count as inside. Example: a view at
        // (100,200) sized 50 by 40 accepts x from 100 to 150 and y from 200 to 240.
        if (rx < x || rx > x + w || ry < y || ry > y + h) {
            return false;
        }
        return true;
    }

    public static void fillSubitemsView(TextView tvSubTitle, ISubItem favoriteItem, HashMap<ISubItem,Spanned> subItemMap ) {
        // Each item is parsed once: a Spanned already in the map is shown as is, without being
        // rebuilt from the item's current sub-items.
        if(subItemMap.containsKey(favoriteItem)){
            Spanned sp = subItemMap.get(favoriteItem);
            tvSubTitle.setText(sp);
            return;
        }
        List<ISubItem> subitems = favoriteItem.getISubItems();
        // The subtitle HTML comes first, followed by a break when it is non-empty.
        String txt = favoriteItem.getSubTitleAsHTML() + "";
        if(!txt.isEmpty()){
            txt += "<br>";
        }
        for (ISubItem subitem : subitems) {
            txt +=  subitem.getTitle();
            // Extra titles go on their own line, and the indexOf check keeps a break off the last
            // sub-item.
            if(!subitem.getExtraTitle().isEmpty()){
                txt += "<br>";
                txt += subitem.getExtraTitle();
            }
            if(subitems.indexOf(subitem) != subitems.size() -1){
                txt += "<br>";
            }
        }
        Spanned spanned = Html.fromHtml(txt);
        subItemMap.put(favoriteItem,spanned);
        tvSubTitle.setText(spanned);
    }
}
