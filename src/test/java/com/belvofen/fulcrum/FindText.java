package com.belvofen.fulcrum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Finds views by the text a user reads on them. */
public final class FindText
{
    private FindText()
    {
    }

    /** The first view under root whose text is text, or null. */
    public static <T extends View> T in(View root, String text)
    {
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

    /** The row of list that shows text, or null. */
    public static View row(RecyclerView list, String text)
    {
        for (int i = 0; i < list.getChildCount(); i++)
            if (in(list.getChildAt(i), text) != null)
                return list.getChildAt(i);
        return null;
    }
}
