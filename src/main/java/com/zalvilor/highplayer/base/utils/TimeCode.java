/*
 * Converts a timestamp string in one of three fixed layouts into the milliseconds held in the
 * public field; an unrecognised mode leaves the field at 0.
 */
package com.zalvilor.highplayer.base.utils;

/**
 * Parses a time string in the given mode into milliseconds.
 *
 */
public class TimeCode {

    public int milliseconds;

    protected TimeCode(String mode, String str) {
        // Fields are read at fixed character positions, so "01:02:03,456" gives 3600000 + 120000 +
        // 3000 + 456 = 3723456, and shorter input throws StringIndexOutOfBoundsException.
        if (mode.equalsIgnoreCase("hh:mm:ss,ms")) {
            milliseconds = Integer.parseInt(str.substring(0, 2)) * 3600000
                    + Integer.parseInt(str.substring(3, 5)) * 60000
                    + Integer.parseInt(str.substring(6, 8)) * 1000 + Integer.parseInt(str.substring(9,
                            12));

        } else if (mode.equalsIgnoreCase("h:mm:ss.cs")) {
            milliseconds = Integer.parseInt(str.substring(0, 1)) * 3600000
                    + Integer.parseInt(str.substring(2, 4)) * 60000
                    + Integer.parseInt(str.substring(5, 7)) * 1000
                    + Integer.parseInt(str.substring(8, 10)) * 10;

        } else if (mode.equalsIgnoreCase("h:m:s:f/fps")) {

            // Frames are turned into time with the rate after the slash: "0:0:1:12/25" gives 12 *
            // 1000 / 25 = 480 plus 1000, so 1480 ms.
            String[] arrTemp = str.split("/");
            float fps = Float.parseFloat(arrTemp[1]);

            String[] arrTime = arrTemp[0].split(":");
            int h = Integer.parseInt(arrTime[0]);
            int m = Integer.parseInt(arrTime[1]);
            int s = Integer.parseInt(arrTime[2]);
            int f = Integer.parseInt(arrTime[3]);

            milliseconds = (int) ((f * 1000) / fps) + s * 1000 + m * 60000 + h * 3600000;
        }

    }
}
