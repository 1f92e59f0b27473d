/*
 * Test helpers that find a view by its exact text with a depth-first search and click it as a user
 * would.
 */
package com.belvofen.fulcrum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds views by the text a user reads on them. */
public final class FindText
{
    private FindText()
    {
    }

    /** The first view under root whose text is text, or null. */
    public static <T extends View> T in(View root, String text)
    {
        // contentEquals compares against the CharSequence itself, so styled or spanned text
        // matches by its characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                final View found = in(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return (T) found;
            }
        return null;
    }

    /** Taps text under root as a finger would: the click goes to the nearest view, from the text up, that listens. */
    public static void tap(View root, String text)
    {
        View view = in(root, text);
        // Climbs parents from the matched text until one has a click listener, e.g. a clickable
        // row whose label is a plain TextView.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }
}
