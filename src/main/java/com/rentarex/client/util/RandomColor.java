/*
 * An endless iterator over a fixed palette of ten ARGB colors. next returns them in array order
 * and wraps to the first after the tenth. hasNext is always true, so a for-each loop over it never
 * ends.
 */
package com.rentarex.client.util;

import java.util.Iterator;

public class RandomColor implements Iterator<Integer>
{
    /**
     * The array is static and shared, but each instance keeps its own position in it.
     */
    private static int[] mColors = {0xff54d3f2,
                                    0xff2ebde0,
                                    0xfffa8fa7,
                                    0xffe095c5,
                                    0xfff8a57c,
                                    0xfff67e43,
                                    0xfff7d972,
                                    0xfff0c42e,                     
                                    0xff8bd168,              
                                    0xff7cc459,};             
    private int curIndex = 0;

    @Override
    public boolean hasNext()
    {
        return true;
    }

    @Override
    public Integer next()
    {
        int color = mColors[curIndex++];
        // Wrapping right after the increment keeps curIndex within 0 to 9 between calls.
        if (mColors.length == curIndex){curIndex = 0;}
        return color;
    }

    @Override
    public void remove()
    {
    }
}
