/*
 * Popup bubble offering nine weather choices. Each time it is about to show, goingToShow wires
 * every button to pass its Weather code and drawable id to the registered EventHandler and then
 * close the bubble. show() moves the requested position up and left by small dp gaps before the
 * base class displays it. The body is a 155 dp square, filled from lay_weather_bubble.
 */
package com.velsadex.qdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

public class WeatherBubble extends SBubbleBase {
    private static final String TAG = "WeatherBubble";
    private static final boolean DEBUG = false;

    private static void log(String msg) {}

    /**
     * Offsets subtracted from the requested position in show(): 5 dp horizontally and 2 dp
     * vertically.
     */
    private static final int GAP_X_IN_DP = 5;
    private static final int GAP_Y_IN_DP = 2;

    public WeatherBubble(Context context) {
        this(context, null, 0);
    }

    public WeatherBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeatherBubble(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.lay_weather_bubble;
    }

    @Override
    protected BodyParams getBodyParams() {
        BodyParams params = new BodyParams();
        // Both sides are 155 dp, converted to pixels for the current screen.
        params.width = SScreen.dp2Px(155);
        params.height = SScreen.dp2Px(155);
        return params;
    }

    @Override
    protected void goingToShow() {
        // Listeners are set again on every show, replacing the earlier ones. Weather.NONE has no
        // button here, so a choice never reports code 0.
        findViewById(R.id.sib_wtb_sunny).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a handler the click still closes the bubble.
                if (mEventHandler != null) mEventHandler.onItemClick(Weather.SUNNY, R.drawable.img_weather_sunny);
                hide();
            }
        });
        findViewById(R.id.sib_wtb_fine).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) mEventHandler.onItemClick(Weather.FINE, R.drawable.img_weather_fine);
                hide();
            }
        });
        findViewById(R.id.sib_wtb_cloudy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) mEventHandler.onItemClick(Weather.CLOUDY, R.drawable.img_weather_cloudy);
                hide();
            }
        });
        findViewById(R.id.sib_wtb_rainy_s).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) mEventHandler.onItemClick(Weather.RAINY_S, R.drawable.img_weather_rainy_s);
                hide();
            }
        });
        findViewById(R.id.sib_wtb_snow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) mEventHandler.onItemClick(Weather.SNOW, R.drawable.img_weather_snow);
                hide();
            }
        });
        findViewById(R.id.sib_wtb_thunder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) mEventHandler.onItemClick(Weather.THUNDER, R.drawable.img_weather_thunder);
                hide();
            }
        });
        findViewById(R.id.sib_wtb_rainy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) mEventHandler.onItemClick(Weather.RAINY, R.drawable.img_weather_rainy);
                hide();
            }
        });
        findViewById(R.id.sib_wtb_fog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) mEventHandler.onItemClick(Weather.FOG, R.drawable.img_weather_fog);
                hide();
            }
        });
        findViewById(R.id.sib_wtb_shower).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) mEventHandler.onItemClick(Weather.SHOWER, R.drawable.img_weather_shower);
                hide();
            }
        });
    }

    @Override
    protected void goingToHide() {

    }

    @Override
    public void show(View targetView, float xInRoot, float yInRoot) {
        // Shifts the anchor 5 dp left and 2 dp up; at 3 pixels per dp, a request at (300, 300)
        // becomes (285, 294).
        super.show(targetView, xInRoot - SScreen.dpToPx(GAP_X_IN_DP), yInRoot - SScreen.dpToPx(GAP_Y_IN_DP));
    }

    public interface EventHandler {
        /**
         * index is a Weather code and imgId is its drawable, the same pair that Weather's drawable
         * table gives for that code.
         */
        void onItemClick(int index, int imgId);
    }

    private EventHandler mEventHandler;
    public void setEventHandler(EventHandler eventHandler) {
        // The handler is read at click time, so it can be set before or after show, and passing
        // null makes clicks only close the bubble.
        mEventHandler = eventHandler;
    }
}
