/*
 * Maps EQ index bit values to their display string resources. buildIndexList checks the eleven
 * single-bit values from 1 through 1024 in ascending order and adds an EqIndex for each bit set in
 * flag, with its label read from context. getNameResId returns the string resource for one such
 * value.
 */
package app.equalizer;

import android.content.Context;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.model.EqIndex;

import java.util.ArrayList;

public class EqIndexHelper
{
    /**
     * Row order always follows bit order, not the order the bits were set in. Example: flag 529 is
     * 512 + 16 + 1, so the list holds indexes 1, 16 and 512 in that order. A flag of 0 yields an
     * empty list, and bits above 1024 are ignored.
     */
    public static ArrayList<EqIndex> buildIndexList(final Context context, final int flag)
    {
        ArrayList<EqIndex> items = new ArrayList<>();
        // Each test isolates one bit; any odd flag passes this first one.
        if ((flag & 1) == 1)
        {
            items.add(new EqIndex(1, context.getString(R.string.text_eq_index_eq_off)));
        }
        if ((flag & 2) == 2)
        {
            items.add(new EqIndex(2, context.getString(R.string.text_eq_index_customer_eq_1)));
        }
        if ((flag & 4) == 4)
        {
            items.add(new EqIndex(4, context.getString(R.string.text_eq_index_customer_eq_2)));
        }
        if ((flag & 8) == 8)
        {
            items.add(new EqIndex(8, context.getString(R.string.text_eq_index_customer_eq_3)));
        }
        if ((flag & 16) == 16)
        {
            items.add(new EqIndex(16, context.getString(R.string.text_eq_index_build_in_eq_1)));
        }
        if ((flag & 32) == 32)
        {
            items.add(new EqIndex(32, context.getString(R.string.text_eq_index_build_in_eq_2)));
        }
        if ((flag & 64) == 64)
        {
            items.add(new EqIndex(64, context.getString(R.string.text_eq_index_build_in_eq_3)));
        }
        if ((flag & 128) == 128)
        {
            items.add(new EqIndex(128, context.getString(R.string.text_eq_index_build_in_eq_4)));
        }
        if ((flag & 256) == 256)
        {
            items.add(new EqIndex(256, context.getString(R.string.text_eq_index_build_in_eq_5)));
        }
        if ((flag & 512) == 512)
        {
            items.add(new EqIndex(512, context.getString(R.string.text_eq_index_realtime_eq_1)));
        }
        if ((flag & 1024) == 1024)
        {
            items.add(new EqIndex(1024, context.getString(R.string.text_eq_index_realtime_eq_2)));
        }
        return items;
    }

    /**
     * Expects exactly one of the single-bit values that buildIndexList uses; a combined value such
     * as 3, as well as 0 or any negative number, goes to the default branch.
     */
    public static int getNameResId(int index)
    {
        switch (index)
        {
            case 1:
            {
                return R.string.text_eq_index_eq_off;
            }
            case 2:
            {
                return R.string.text_eq_index_customer_eq_1;
            }
            case 4:
            {
                return R.string.text_eq_index_customer_eq_2;
            }
            case 8:
            {
                return R.string.text_eq_index_customer_eq_3;
            }
            case 16:
            {
                return R.string.text_eq_index_build_in_eq_1;
            }
            case 32:
            {
                return R.string.text_eq_index_build_in_eq_2;
            }
            case 64:
            {
                return R.string.text_eq_index_build_in_eq_3;
            }
            case 128:
            {
                return R.string.text_eq_index_build_in_eq_4;
            }
            case 256:
            {
                return R.string.text_eq_index_build_in_eq_5;
            }
            case 512:
            {
                return R.string.text_eq_index_realtime_eq_1;
            }
            case 1024:
            {
                return R.string.text_eq_index_realtime_eq_2;
            }
            default:
            {
                // Falls back to the unknown-label resource rather than throwing an exception.
                return R.string.bbpro_lan_unknown;
            }
        }
    }

}
