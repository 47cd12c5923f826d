/*
 * Settings for a scratch game: the reveal percent, the finger size, and the scratch surface image,
 * given as either a URL or a Drawable, plus a list of ScratchGame entries. The constructors chain:
 * each one sets the percent and finger size through the two-int constructor, then adds at most one
 * image source. Every field can also be changed through setters after construction.
 */
package il.co.calrivia.mcdonalds.data;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ScratchData {

    private int scratchGamePercent;
    private int scratchFingerSize;
    private String scratchUrlImage;
    private Drawable scratchDrawable;
    /**
     * Starts as an empty list, so getScratchGames and hasScratchGames work before any list is set.
     */
    private List<ScratchGame> scratchGames = new ArrayList<>();

    public ScratchData() {

    }

    public ScratchData(int scratchGamePercent, int scratchFingerSize) {
        this();
        this.scratchGamePercent = scratchGamePercent;
        this.scratchFingerSize = scratchFingerSize;
    }

    /**
     * Sets only the URL; scratchDrawable stays null.
     */
    public ScratchData(String scratchUrlImage, int scratchGamePercent, int scratchFingerSize) {
        this(scratchGamePercent, scratchFingerSize);
        this.scratchUrlImage = scratchUrlImage;
    }

    /**
     * Sets only the Drawable; scratchUrlImage stays null.
     */
    public ScratchData(Drawable scratchDrawable, int scratchGamePercent, int scratchFingerSize) {
        this(scratchGamePercent, scratchFingerSize);
        this.scratchDrawable = scratchDrawable;
    }

    public String getScratchUrlImage() {
        return scratchUrlImage;
    }

    public void setScratchUrlImage(String scratchUrlImage) {
        this.scratchUrlImage = scratchUrlImage;
    }

    public Drawable getScratchDrawable() {
        return scratchDrawable;
    }

    public void setScratchDrawable(Drawable scratchDrawable) {
        this.scratchDrawable = scratchDrawable;
    }

    public int getScratchGamePercent() {
        return scratchGamePercent;
    }

    public void setScratchGamePercent(int scratchGamePercent) {
        this.scratchGamePercent = scratchGamePercent;
    }

    public int getScratchFingerSize() {
        return scratchFingerSize;
    }

    public void setScratchFingerSize(int scratchFingerSize) {
        this.scratchFingerSize = scratchFingerSize;
    }

    public List<ScratchGame> getScratchGames() {
        return scratchGames;
    }

    /**
     * The given list replaces the current one by reference. Passing null makes hasScratchGames
     * throw a NullPointerException.
     */
    public void setScratchGames(List<ScratchGame> scratchGames) {
        this.scratchGames = scratchGames;
    }

    /**
     * False until setScratchGames gives a list with games, since the list starts empty.
     */
    public boolean hasScratchGames() {
        return !getScratchGames().isEmpty();
    }
}
