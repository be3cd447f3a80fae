/*
 * Builds the catalogue of slide transitions that the app offers, as a list of Transition objects.
 * Each entry pairs a ListConstants id with a string resource for its label and a drawable resource
 * for its icon. Some entries also carry direction or appear/disappear variants added as
 * SubTransition children. getTransitions creates the whole list from scratch on every call, and
 * getRandTransitions filters that same list down to the entries whose isShowInRand() is true.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.data;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.SubTransition;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition;

import java.util.ArrayList;

public class TransitionsData {
    
    /**
     * Returns a new ArrayList of 29 entries in the exact order of the add calls below, so
     * reordering those calls reorders the result. Ten entries get sub-transitions: pyramid, the
     * slip-off page and one-by-one slide get four each, cube gets one, and the other six get two
     * each.
     */
    public static ArrayList<Transition> getTransitions(){
        ArrayList<Transition> list = new ArrayList<>();


        // This entry and the last eleven listed pass false as a fourth constructor argument, while
        // every other entry uses the three-argument constructor.
        Transition rand = new Transition(ListConstants.TRANSITION_RAND, R.string.transition_rand, R.drawable.ic_random,false);
        // The list receives a Transition built from the local instance through the one-argument
        // constructor, not the local instance itself; every entry below follows the same pattern.
        list.add(new Transition(rand));

        Transition heart = new Transition(ListConstants.TRANSITION_HEART_APPEAR, R.string.transition_heart, R.drawable.ic_heart);
        list.add(new Transition(heart));


        Transition Pages = new Transition(ListConstants.TRANSITION_PAGE_TURNING, R.string.transition_pages, R.drawable.ic_pagebook);
        list.add(new Transition(Pages));

        Transition trChanging = new Transition(ListConstants.TRANSITION_CHANGE_TRANSPARENCY, R.string.transition_change_transparency, R.drawable.ic_transparency);
        list.add(new Transition(trChanging));

        Transition radialtr = new Transition(ListConstants.TRANSITION_RADIAL_TRANSPARENCY, R.string.transition_radial_transparency, R.drawable.ic_transparencycircle);
        list.add(new Transition(radialtr));

        Transition lineartr = new Transition(ListConstants.TRANSITION_LINEAR_TRANSPARENCY, R.string.transition_linear_transparency, R.drawable.ic_transparencyline);
        list.add(new Transition(lineartr));


        // For a transition with variants, the parent's own id is the id of its first SubTransition
        // (here the left pyramid), so the parent id and the first variant point at the same
        // effect.
        Transition pyramid = new Transition(ListConstants.TRANSITION_PYRAMID_LEFT, R.string.transition_pyramid, R.drawable.ic_pyramid);

        SubTransition pyramidL = new SubTransition(ListConstants.TRANSITION_PYRAMID_LEFT, ListConstants.TYPE_SUB_TRANSITION.TO_LEFT);
        SubTransition pyramidR = new SubTransition(ListConstants.TRANSITION_PYRAMID_RIGHT, ListConstants.TYPE_SUB_TRANSITION.TO_RIGHT);
        SubTransition pyramidT = new SubTransition(ListConstants.TRANSITION_PYRAMID_TOP, ListConstants.TYPE_SUB_TRANSITION.TO_TOP);
        SubTransition pyramidB = new SubTransition(ListConstants.TRANSITION_PYRAMID_BOTTOM, ListConstants.TYPE_SUB_TRANSITION.TO_BOTTOM);

        // The four variants are attached before the parent is passed to the constructor on the add
        // line, so they are present on the Transition that goes into the list.
        pyramid.addSubTransiton(pyramidL);
        pyramid.addSubTransiton(pyramidR);
        pyramid.addSubTransiton(pyramidT);
        pyramid.addSubTransiton(pyramidB);

        list.add(new Transition(pyramid));



        Transition changePhoto = new Transition(ListConstants.TRANSITION_CHANGE_PHOTO_LEFT, R.string.transition_change_photo, R.drawable.ic_photochange);

        SubTransition changePhotoL = new SubTransition(ListConstants.TRANSITION_CHANGE_PHOTO_LEFT, ListConstants.TYPE_SUB_TRANSITION.TO_LEFT);
        SubTransition changePhotoR = new SubTransition(ListConstants.TRANSITION_CHANGE_PHOTO_RIGHT, ListConstants.TYPE_SUB_TRANSITION.TO_RIGHT);

        changePhoto.addSubTransiton(changePhotoL);
        changePhoto.addSubTransiton(changePhotoR);
        list.add(new Transition(changePhoto));


        // Uses the FRAGMET spelling of the ListConstants names, which must match those constants
        // exactly.
        Transition fragmentTurning = new Transition(ListConstants.TRANSITION_FRAGMET_TURNING_LEFT, R.string.transition_turning_fragment, R.drawable.ic_jalousie);

        SubTransition turnL = new SubTransition(ListConstants.TRANSITION_FRAGMET_TURNING_LEFT, ListConstants.TYPE_SUB_TRANSITION.TO_LEFT);
        SubTransition turnR = new SubTransition(ListConstants.TRANSITION_FRAGMET_TURNING_RIGHT, ListConstants.TYPE_SUB_TRANSITION.TO_RIGHT);

        fragmentTurning.addSubTransiton(turnL);
        fragmentTurning.addSubTransiton(turnR);
        list.add(new Transition(fragmentTurning));


        Transition rects = new Transition(ListConstants.TRANSITION_APPEAR_RECTS, R.string.transition_appear_rect, R.drawable.ic_mosaic);
        list.add(new Transition(rects));

        
        Transition transirionPage = new Transition(ListConstants.TRANSITION_TO_LEFT, R.string.transition_transition, R.drawable.ic_slip_off);

        SubTransition toLt = new SubTransition(ListConstants.TRANSITION_TO_LEFT, ListConstants.TYPE_SUB_TRANSITION.TO_LEFT);
        SubTransition toRt = new SubTransition(ListConstants.TRANSITION_TO_RIGHT, ListConstants.TYPE_SUB_TRANSITION.TO_RIGHT);
        // Each variant pairs its own effect id with a TYPE_SUB_TRANSITION value, and these
        // pairings are set here one by one, so changing a direction means editing the matching
        // line.
        SubTransition toTpt = new SubTransition(ListConstants.TRANSITION_TO_TOP, ListConstants.TYPE_SUB_TRANSITION.TO_BOTTOM);
        SubTransition toBmt = new SubTransition(ListConstants.TRANSITION_TO_BOTTOM, ListConstants.TYPE_SUB_TRANSITION.TO_TOP);

        transirionPage.addSubTransiton(toLt);
        transirionPage.addSubTransiton(toRt);
        transirionPage.addSubTransiton(toTpt);
        transirionPage.addSubTransiton(toBmt);

        list.add(new Transition(transirionPage));



        Transition slide = new Transition(ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_LEFT, R.string.transition_slide, R.drawable.ic_svift);

        SubTransition slideOnebyOneTL = new SubTransition(ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_LEFT, ListConstants.TYPE_SUB_TRANSITION.TO_LEFT);
        SubTransition slideOnebyOneTR = new SubTransition(ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_RIGHT, ListConstants.TYPE_SUB_TRANSITION.TO_RIGHT);
        SubTransition slideOnebyOneTT = new SubTransition(ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_TOP, ListConstants.TYPE_SUB_TRANSITION.TO_BOTTOM);
        SubTransition slideOnebyOneTB = new SubTransition(ListConstants.TRANSITION_SLIDE_ONE_BY_ONE_TO_BOTTOM, ListConstants.TYPE_SUB_TRANSITION.TO_TOP);

        slide.addSubTransiton(slideOnebyOneTL);
        slide.addSubTransiton(slideOnebyOneTR);
        slide.addSubTransiton(slideOnebyOneTT);
        slide.addSubTransiton(slideOnebyOneTB);

        list.add(new Transition(slide));



        Transition turning = new Transition(ListConstants.TRANSITION_TURNING_LEFT, R.string.transition_turning, R.drawable.ic_turn);

        SubTransition turningLt = new SubTransition(ListConstants.TRANSITION_TURNING_LEFT, ListConstants.TYPE_SUB_TRANSITION.TO_LEFT);
        SubTransition turningRt = new SubTransition(ListConstants.TRANSITION_TURNING_RIGHT, ListConstants.TYPE_SUB_TRANSITION.TO_RIGHT);

        turning.addSubTransiton(turningLt);
        turning.addSubTransiton(turningRt);

        list.add(new Transition(turning));

        // Cube has a single left variant, so it carries one SubTransition instead of a set of
        // directions.
        Transition cube = new Transition(ListConstants.TRANSITION_CUBE_LEFT, R.string.transition_cube, R.drawable.ic_cube);

        SubTransition cubeL = new SubTransition(ListConstants.TRANSITION_CUBE_LEFT, ListConstants.TYPE_SUB_TRANSITION.TO_LEFT);

        cube.addSubTransiton(cubeL);

        list.add(new Transition(cube));




        Transition gallery = new Transition(ListConstants.TRANSITION_GALLERY_LEFT, R.string.transition_gallery, R.drawable.ic_gallery);

        SubTransition galleryLt = new SubTransition(ListConstants.TRANSITION_GALLERY_LEFT, ListConstants.TYPE_SUB_TRANSITION.TO_LEFT);
        SubTransition galleryRt = new SubTransition(ListConstants.TRANSITION_GALLERY_RIGHT, ListConstants.TYPE_SUB_TRANSITION.TO_RIGHT);

        gallery.addSubTransiton(galleryLt);
        gallery.addSubTransiton(galleryRt);
        list.add(new Transition(gallery));


        
        Transition slideBar = new Transition(ListConstants.TRANSITION_SLIDE_BAR_UP, R.string.transition_slide_bar, R.drawable.ic_strips);

        // Sub-transition types are chosen per line here as well: the up bar is paired with
        // TO_BOTTOM and the down bar with TO_TOP.
        SubTransition upBar = new SubTransition(ListConstants.TRANSITION_SLIDE_BAR_UP, ListConstants.TYPE_SUB_TRANSITION.TO_BOTTOM);
        SubTransition downBar = new SubTransition(ListConstants.TRANSITION_SLIDE_BAR_DOWN, ListConstants.TYPE_SUB_TRANSITION.TO_TOP);

        slideBar.addSubTransiton(upBar);
        slideBar.addSubTransiton(downBar);
        list.add(new Transition(slideBar));
        
        
        
        // Circle's variants use the APPEAR and DISAPPEAR types rather than directional ones; the
        // parent id equals the appear variant's id.
        Transition circle = new Transition(ListConstants.TRANSITION_CIRCLE_APPEAR, R.string.transition_circle, R.drawable.ic_circle);
        
        SubTransition circlein = new SubTransition(ListConstants.TRANSITION_CIRCLE_APPEAR, ListConstants.TYPE_SUB_TRANSITION.APPEAR);
        SubTransition circleout = new SubTransition(ListConstants.TRANSITION_CIRCLE_DISAPPEAR, ListConstants.TYPE_SUB_TRANSITION.DISAPPEAR);

        circle.addSubTransiton(circlein);
        circle.addSubTransiton(circleout);
        list.add(new Transition(circle));

        Transition star = new Transition(ListConstants.TRANSITION_STAR, R.string.transition_star, R.drawable.stars);
        list.add(new Transition(star));

        Transition lips = new Transition(ListConstants.TRANSITION_LIPS, R.string.transition_lips, R.drawable.lips);
        list.add(new Transition(lips));

        Transition snowflake = new Transition(ListConstants.TRANSITION_SNOWFLAKE1, R.string.transition_snowflake, R.drawable.snowflake2, false);
        list.add(new Transition(snowflake));

        // Both snowflake entries share the transition_snowflake label and differ in effect id and
        // drawable, so only the icon tells them apart in any list that shows label and icon.
        Transition snowflake2 = new Transition(ListConstants.TRANSITION_SNOWFLAKE2, R.string.transition_snowflake, R.drawable.snowflake1, false);
        list.add(new Transition(snowflake2));

        Transition tree = new Transition(ListConstants.TRANSITION_TREE, R.string.transition_tree, R.drawable.tree, false);
        list.add(new Transition(tree));

        Transition fireheart = new Transition(ListConstants.TRANSITION_BURNING_HEART, R.string.transition_burning_heart, R.drawable.fire_heart, false);
        list.add(new Transition(fireheart));

        Transition pulse = new Transition(ListConstants.TRANSITION_PULSATION, R.string.transition_pulsation, R.drawable.pulse_heart, false);
        list.add(new Transition(pulse));

        // Reuses the transition_heart label already used by the heart entry, paired with its own
        // effect id and the arrow_heart drawable.
        Transition arrowheart = new Transition(ListConstants.TRANSITION_LOVE_4, R.string.transition_heart, R.drawable.arrow_heart, false);
        list.add(new Transition(arrowheart));

        Transition kupidon = new Transition(ListConstants.TRANSITION_KUPIDON, R.string.transition_kupidon, R.drawable.cupid, false);
        list.add(new Transition(kupidon));

        Transition easterEgg = new Transition(ListConstants.TRANSITION_EASTER, R.string.transition_easter, R.drawable.egg, false);
        list.add(new Transition(easterEgg));

        Transition rabbit = new Transition(ListConstants.TRANSITION_RABBIT, R.string.transition_rabbit, R.drawable.rabbit, false);
        list.add(new Transition(rabbit));

        Transition rose = new Transition(ListConstants.TRANSITION_ROSE, R.string.transition_rose, R.drawable.form_rose, false);
        list.add(new Transition(rose));



        return list;
    }
    
    
    /**
     * Keeps only the entries for which isShowInRand() returns true, in catalogue order; for
     * example, if that holds for k of the 29 entries, the result has k elements in the same
     * relative order.
     */
    public static ArrayList<Transition> getRandTransitions(){
        ArrayList<Transition> list = new ArrayList<>();
        // Calls getTransitions again, so the candidates are freshly built by this call and share
        // no list with earlier results of getTransitions.
        ArrayList<Transition> availableRand = getTransitions();

        for(Transition tr:availableRand){
            if(tr.isShowInRand()){
                list.add(tr);
            }
        }
        return list;
    }
}
