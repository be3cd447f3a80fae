/*
 * Describes one selectable transition: an id, two integer resource values, a flag for whether it
 * may be picked at random, and an ordered list of sub-transitions filled later through
 * addSubTransiton. All three constructors start from the empty list created at field declaration,
 * so the clear() calls there find nothing to remove. The copy constructor gives the new object its
 * own list holding the same SubTransition objects. getStringForFirebase turns the id into a fixed
 * English label by checking it against the ListConstants transition ids.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;

import java.util.ArrayList;

public class Transition {

    private int mId;
    private int mRecourceString;
    private int mImageResource;
    /**
     * Starts as true, so the three-argument constructor leaves every transition eligible for
     * random choice; only the four-argument constructor or setShowInRand can turn it off.
     */
    private boolean mShowInRand = true;

    /**
     * Created empty for every instance before any constructor body runs; entries are kept in the
     * order they were added.
     */
    private ArrayList<SubTransition> mSubTransitions = new ArrayList<>();


    public Transition(int id, int recourceString, int imageResource) {

        mSubTransitions.clear();
        this.mId = id;
        this.mRecourceString = recourceString;
        this.mImageResource = imageResource;
    }

    public Transition(int id, int recourceString, int imageResource, boolean showInRand) {

        mSubTransitions.clear();
        this.mId = id;
        this.mRecourceString = recourceString;
        this.mImageResource = imageResource;
        this.mShowInRand = showInRand;
    }

    /**
     * Copies every field of tr, including the random-choice flag and the sub-transition entries.
     */
    public Transition(Transition tr) {

        mSubTransitions.clear();
        // Only the element references are copied into this object's own list, so a later
        // addSubTransiton on either the copy or tr leaves the other's list unchanged.
        mSubTransitions.addAll(tr.getSubTransitions());
        this.mId = tr.getId();
        this.mRecourceString = tr.getRecourceString();
        this.mImageResource = tr.getImageResource();
        this.mShowInRand = tr.isShowInRand();
    }

    /**
     * Appends to the end of the list without checking for null or for an entry already present.
     */
    public void addSubTransiton(SubTransition subTr) {
        mSubTransitions.add(subTr);
    }

    public int getId() {
        return mId;
    }

    public int getRecourceString() {
        return mRecourceString;
    }

    public int getImageResource() {
        return mImageResource;
    }

    /**
     * Returns the internal list itself, not a copy, so a caller who adds or removes entries
     * changes this transition's sub-transitions.
     */
    public ArrayList<SubTransition> getSubTransitions() {
        return mSubTransitions;
    }

    /**
     * Tests mId against each listed id in turn and returns the label of the first match. If two
     * constants had the same value, the earlier branch would win. The labels are literal strings,
     * so they do not follow the device language.
     */
    public String getStringForFirebase() {

        //~TRANSITION_HEART_APPEAR~
        if (mId == ListConstants.TRANSITION_HEART_APPEAR) {
            return "Heart";
        }
        // ~TRANSITION_PAGE_TURNING~
        else if (mId == ListConstants.TRANSITION_PAGE_TURNING) {
            return "Page flip";
        }
        // ~TRANSITION_CHANGE_TRANSPARENCY~
        else if (mId == ListConstants.TRANSITION_CHANGE_TRANSPARENCY) {
            return "change transparency";
        }
        // ~TRANSITION_RADIAL_TRANSPARENCY~
        else if (mId == ListConstants.TRANSITION_RADIAL_TRANSPARENCY) {
            return "Radial Transparency";
        }
        // ~TRANSITION_LINEAR_TRANSPARENCY~
        else if (mId == ListConstants.TRANSITION_LINEAR_TRANSPARENCY) {
            return "Horizontal transparency";
        }
        // ~TRANSITION_TO_LEFT~
        else if (mId == ListConstants.TRANSITION_TO_LEFT) {
            return "Transition";
        }
        // ~TRANSITION_SLIDE_ONE_BY_ONE_TO_LEFT~
        else if (mId == ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_LEFT) {
            return "Slide";
        }
        // ~TRANSITION_TURNING_LEFT~
        else if (mId == ListConstants.TRANSITION_TURNING_LEFT) {
            return "Turn";
        }
        // ~TRANSITION_FRAGMET_TURNING_LEFT~
        else if (mId == ListConstants.TRANSITION_FRAGMET_TURNING_LEFT) {
            return "Jalousie";
        }
        // ~TRANSITION_CUBE_LEFT~
        else if (mId == ListConstants.TRANSITION_CUBE_LEFT) {
            return "Cube";
        }
        // ~TRANSITION_PYRAMID_LEFT~
        else if (mId == ListConstants.TRANSITION_PYRAMID_LEFT) {
            return "Full cube";
        }
        // ~TRANSITION_GALLERY_LEFT~
        else if (mId == ListConstants.TRANSITION_GALLERY_LEFT) {
            return "Gallery";
        }
        // ~TRANSITION_CHANGE_PHOTO_LEFT~
        else if (mId == ListConstants.TRANSITION_CHANGE_PHOTO_LEFT) {
            return "Change photo";
        }
        // ~TRANSITION_SLIDE_BAR_UP~
        else if (mId == ListConstants.TRANSITION_SLIDE_BAR_UP) {
            return "Vertical Strips";
        }
        // ~TRANSITION_CIRCLE_APPEAR~
        else if (mId == ListConstants.TRANSITION_CIRCLE_APPEAR) {
            return "circle";
        }
        // ~TRANSITION_APPEAR_RECTS~
        else if (mId == ListConstants.TRANSITION_APPEAR_RECTS) {
            return "Mosaic";
        }
        // ~TRANSITION_STAR~
        else if (mId == ListConstants.TRANSITION_STAR) {
            return "Star";
        }
        // ~TRANSITION_LIPS~
        else if (mId == ListConstants.TRANSITION_LIPS) {
            return "Lips";
        }
        // ~TRANSITION_TREE~
        else if (mId == ListConstants.TRANSITION_TREE) {
            return "Elka";
        }
        // ~TRANSITION_SNOWFLAKE1~
        else if (mId == ListConstants.TRANSITION_SNOWFLAKE1) {
            return "Snowflake1";
        }
        // ~TRANSITION_SNOWFLAKE2~
        else if (mId == ListConstants.TRANSITION_SNOWFLAKE2) {
            return "Snowflake2";
        }
        // ~TRANSITION_KUPIDON~
        else if (mId == ListConstants.TRANSITION_KUPIDON) {
            return "Kupidon";
        }
        // ~TRANSITION_LOVE_4~
        else if (mId == ListConstants.TRANSITION_LOVE_4) {
            return "Love_4";
        }
        // ~TRANSITION_ROSE~
        else if (mId == ListConstants.TRANSITION_ROSE) {
            return "Rose";
        }
        // ~TRANSITION_BURNING_HEART~
        else if (mId == ListConstants.TRANSITION_BURNING_HEART) {
            return "Heart in fire";
        }
        // ~TRANSITION_PULSATION~
        else if (mId == ListConstants.TRANSITION_PULSATION) {
            return "Pulsation";
        }
        // ~TRANSITION_RABBIT~
        else if (mId == ListConstants.TRANSITION_RABBIT) {
            return "Rabbit";
        }
        // ~TRANSITION_EASTER~
        else if (mId == ListConstants.TRANSITION_EASTER) {
            return "Easter";
        }
        // Reached for any id not named above, so an unknown or newly added transition id still
        // yields a non-null label.
        return "Empty";
    }

    public boolean isShowInRand() {
        return mShowInRand;
    }

    public void setShowInRand(boolean mShowInRand) {
        this.mShowInRand = mShowInRand;
    }
}
