/*
 * Maps a string's first character to one entry of a fixed list of hex color strings, clamping the
 * index so that every character yields a color.
 */
package com.fensano.zainar.util;

public class ColorUtil {

    private static String[] colors = new String[] {"#e55b86", "#ee796c", "#f9ac1c",
            "#4ec08e", "#74bde1", "#FF83FA", "#CDCDB4", "#FFA07A", "#FA8072",
            "#EEB422", "#EE9A00", "#CDAF95", "#B4EEB4", "#B4CDCD", "#EE7600", "#EE6AA7",
            "#CD6090", "#FA8072", "#FFE4C4", "#FFD700", "#FFE7BA", "#DBDBDB", "#CD950C",
            "#C1FFC1", "#CAE1FF", "#7ed2d5", "#7ed2d5"};

    public static String getBackgroundColor(String str) {
        // The offset is counted from 'A' (65), so "Bob" gives 1, the second color, while lowercase
        // "bob" gives 33 and is clamped to the last index, 26; an empty string throws.
        int index = str.charAt(0) - 65;
        index = index < 0 ? 0 : index;
        index = index >= colors.length ? colors.length - 1 : index;
        return colors[index];
    }
}
