/*
 * Hint bubble whose whole body is one tap target; a tap notifies the registered handler and closes
 * the bubble. Its show() pushes the arrow indent further by a fixed dp amount before handing off
 * to SBubbleBase.
 */
package com.velsadex.qdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

public class NoDiaryHintBubble extends SBubbleBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "NoDiaryHintBubble";
    private static void log(String msg) {
        if (DEBUG) android.util.Log.i(TAG, msg);
    }

    /**
     * These two values are summed in show() to give a 23 dp extra arrow indent.
     */
    private static final int CENTER_GAP_IN_DP = 13;
    private static final int CAL_MARGIN_TOP_IN_DP = 10;

    public interface EventHandler {
        public void onClick();
    }

    public NoDiaryHintBubble(Context context) {
        this(context, null);
    }

    public NoDiaryHintBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoDiaryHintBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoDiaryHintBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.lay_no_diary_hint_bubble;
    }

    @Override
    protected BodyParams getBodyParams() {
        BodyParams bp = new BodyParams();
        // Fixed 185 x 80 dp body.
        bp.width = SScreen.dp2Px(185);
        bp.height = SScreen.dp2Px(80);
        return bp;
    }

    @Override
    protected void goingToShow() {
        // Wired before every show; the replaced listener does not accumulate. With no handler set,
        // a tap just hides.
        findViewById(R.id.sib_ndb_body).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventHandler != null)
                    mEventHandler.onClick();
                hide();
            }
        });
    }

    @Override
    protected void goingToHide() {

    }

    @Override
    public void show(View outerAnchor, float anchorXInScreen, float arrowXIndent) {
        // Adds 23 dp to the arrow indent and leaves the anchor x unchanged; for example, at
        // density 3 the indent grows by 69 px.
        super.show(outerAnchor, anchorXInScreen, arrowXIndent + SScreen.dpToPx(CENTER_GAP_IN_DP + CAL_MARGIN_TOP_IN_DP));
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private EventHandler mEventHandler;
}
