/*
 * Maps weather codes 0 to 9, named by the constants, to drawables, and sets the matching one on an
 * ImageView.
 */
package com.velsadex.qdiary;

import android.widget.ImageView;

public class Weather {
    private static final String TAG = "Weather";
    private static final boolean DEBUG = false;

    private static void log(String msg) {}

    public static int NONE = 0;
    public static int SUNNY = 1;
    public static int FINE = 2;
    public static int CLOUDY = 3;
    public static int RAINY_S = 4;
    public static int SNOW = 5;
    public static int THUNDER = 6;
    public static int RAINY = 7;
    public static int FOG = 8;
    public static int SHOWER = 9;

    public int index;

    public Weather() {
        index = 0;
    }

    public Weather(int imgIndex) {
        index = imgIndex;
    }

    /**
     * The order must match the codes, since entry n is drawn for code n; for example, 7 (RAINY)
     * gives img_weather_rainy and 0 gives the none image.
     */
    private final static int[] WEATHER_DRAWABLE_RES = {
            R.drawable.img_weather_none,
            R.drawable.img_weather_sunny,
            R.drawable.img_weather_fine,
            R.drawable.img_weather_cloudy,
            R.drawable.img_weather_rainy_s,
            R.drawable.img_weather_snow,
            R.drawable.img_weather_thunder,
            R.drawable.img_weather_rainy,
            R.drawable.img_weather_fog,
            R.drawable.img_weather_shower,
    };

    /**
     * Returns 10, one past the highest code.
     */
    public static int size() {
        return WEATHER_DRAWABLE_RES.length;
    }

    public static void showImage(ImageView img, int index) {
        // A null view or a code outside 0 to 9, such as -1 or 10, leaves the image unchanged.
        if (img != null && index >= 0 && index < WEATHER_DRAWABLE_RES.length) {
            img.setImageResource(WEATHER_DRAWABLE_RES[index]);
        }
    }
}
