/*
 * Temporarily sets clipChildren on a view and every ViewGroup above it, then puts the saved values
 * back. setAncestralClipping records each group's previous setting from the view upward.
 * restoreAncestralClipping must later get the same view, an unchanged parent chain and that list,
 * because it pops values from the front in the same order.
 */
package fr.synonia.nrj.utils;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TransitionUtils {

    /**
     * NewApi is suppressed because getClipChildren needs API 18. Recursion stops at the first
     * parent that is not a ViewGroup, such as the window's view root.
     */
    @SuppressLint("NewApi")
    private static List<Boolean> saveAncestralClipping(@NonNull View view, boolean clipping, List<Boolean> clippingSavedStates){
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            clippingSavedStates.add(viewGroup.getClipChildren());
            viewGroup.setClipChildren(clipping);
        }

        ViewParent parent = view.getParent();
        if(parent != null && parent instanceof ViewGroup){
            saveAncestralClipping((ViewGroup)parent, clipping, clippingSavedStates);
        }
        return clippingSavedStates;
    }

    public static void restoreAncestralClipping(@NonNull View view, List<Boolean> clippingSavedStates){
        if(view instanceof ViewGroup){
            final ViewGroup viewGroup = (ViewGroup)view;
            // remove(0) consumes the list: for group A inside B inside C the list is [A, B, C],
            // and each level takes its own entry. A list shorter than the chain throws
            // IndexOutOfBoundsException.
            viewGroup.setClipChildren(clippingSavedStates.remove(0));
        }

        ViewParent parent = view.getParent();
        if(parent != null && parent instanceof ViewGroup){
            restoreAncestralClipping((ViewGroup)parent, clippingSavedStates);
        }
    }

    public static List<Boolean> setAncestralClipping(@NonNull View view, boolean clipping){
        return saveAncestralClipping(view, clipping, new ArrayList<Boolean>());
    }
}
