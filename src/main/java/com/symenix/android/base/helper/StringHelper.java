/*
 * Joins an array of values into one comma separated string of their String forms; a null element
 * appends "null" and a null or empty array gives "".
 */
package com.symenix.android.base.helper;

public class StringHelper
{
    /**
     * Joins the values with "," and no spaces, e.g. {1, 2, 3} gives "1,2,3".
     */
    public static String getCSV(Object[] values)
    {
        StringBuilder sb = new StringBuilder();

        if (values != null)
        {
            for (int i = 0; i < values.length; i++)
            {
                if (i > 0)
                    sb.append(",");
                sb.append(values[i]);
            }
        }

        return sb.toString();
    }
}
