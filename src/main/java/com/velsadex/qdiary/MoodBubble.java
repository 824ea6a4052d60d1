/*
 * Popup bubble that offers nine mood icons, every mood except NONE. Each time it is about to show,
 * it wires one click listener per icon. A click passes the mood constant and its drawable to the
 * registered EventHandler, then closes the bubble. Its show() shifts the anchor and arrow slightly
 * before handing off to SBubbleBase.
 */
package com.velsadex.qdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

public class MoodBubble extends SBubbleBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "MoodBubble";
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    /**
     * Offsets in dp that show() subtracts from the anchor x and from the arrow indent.
     */
    private static final int GAP_X_IN_DP = 5;
    private static final int GAP_Y_IN_DP = 2;

    /**
     * Receives both the Mood constant and its icon drawable, so the caller can display the icon
     * without calling Mood.showImage.
     */
    public interface EventHandler {
        public void onItemClick(int moodIndex, int iconResId);
    }

    public MoodBubble(Context context) {
        this(context, null);
    }

    public MoodBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoodBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MoodBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.lay_mood_bubble;
    }

    @Override
    protected BodyParams getBodyParams() {
        BodyParams bp = new BodyParams();
        // The body is a fixed 155 x 155 dp square sized to hold the nine icons.
        bp.width = SScreen.dp2Px(155);
        bp.height = SScreen.dp2Px(155);
        return bp;
    }

    @Override
    protected void goingToShow() {
        // Runs before every show. setOnClickListener replaces any earlier listener, so repeated
        // shows do not stack handlers. Each id must exist in lay_mood_bubble, otherwise
        // findViewById returns null here. Every listener notifies the handler, if one is set, and
        // then hides.
        findViewById(R.id.sib_mdb_devil).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onItemClick(Mood.DEVIL, R.drawable.img_mood_devil);
                hide();
            }
        });

        findViewById(R.id.sib_mdb_sad).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onItemClick(Mood.SAD, R.drawable.img_mood_sad);
                hide();
            }
        });

        findViewById(R.id.sib_mdb_daze).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onItemClick(Mood.DAZE, R.drawable.img_mood_daze);
                hide();
            }
        });

        findViewById(R.id.sib_mdb_smile).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onItemClick(Mood.SMILE, R.drawable.img_mood_smile);
                hide();
            }
        });

        findViewById(R.id.sib_mdb_cute).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onItemClick(Mood.CUTE, R.drawable.img_mood_cute);
                hide();
            }
        });

        findViewById(R.id.sib_mdb_laugh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onItemClick(Mood.LAUGH, R.drawable.img_mood_laugh);
                hide();
            }
        });

        findViewById(R.id.sib_mdb_cry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onItemClick(Mood.CRY, R.drawable.img_mood_cry);
                hide();
            }
        });

        findViewById(R.id.sib_mdb_yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onItemClick(Mood.YES, R.drawable.img_mood_yes);
                hide();
            }
        });

        findViewById(R.id.sib_mdb_sick).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onItemClick(Mood.SICK, R.drawable.img_mood_sick);
                hide();
            }
        });
    }

    @Override
    protected void goingToHide() {

    }

    @Override
    public void show(View outerAnchor, float anchorXInScreen, float arrowXIndent) {
        // Moves the anchor 5 dp left and reduces the arrow indent by 2 dp. For example, at density
        // 2 an anchor of 300 px becomes 290 and an indent of 40 px becomes 36.
        super.show(outerAnchor, anchorXInScreen - SScreen.dpToPx(GAP_X_IN_DP), arrowXIndent - SScreen.dpToPx(GAP_Y_IN_DP));
    }

    /**
     * May be null; a click then only hides the bubble.
     */
    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private EventHandler mEventHandler;
}
