/*
 * Holds an integer id and a sub-transition type, both set once by the constructor and only read
 * back through the getters.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;

public class SubTransition {

    private int mId;
    private ListConstants.TYPE_SUB_TRANSITION mTypeTransition;


    public SubTransition(int id, ListConstants.TYPE_SUB_TRANSITION typeTransition) {
        this.mId = id;
        this.mTypeTransition = typeTransition;
    }


    public int getId() {
        return mId;
    }

    public ListConstants.TYPE_SUB_TRANSITION getTypeTransition() {
        return mTypeTransition;
    }

}
