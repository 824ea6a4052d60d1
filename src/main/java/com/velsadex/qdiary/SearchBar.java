/*
 * A search bar that slides in above a body view and holds either free text or a depoch selection,
 * which it shows through a date label instead of the editor. Text edits, the clear button and
 * setSearchDepoch all write the same two fields, mContent and mSearchDepoch, and then call
 * update() to pick the visible widgets and icon. show() and hide() each replace any running
 * AnimatorSet and move the bar and the body view together, so the body always stays one bar height
 * below the bar. Call setup() before the first show() so the body view is attached and both views
 * start at the hidden offset.
 */
package com.velsadex.qdiary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.STextEditor;

import java.util.ArrayList;
import java.util.Collection;

public class SearchBar extends LinearLayout {
    private static final String TAG = "SearchBar";
    private static final boolean DEBUG = false;

    /**
     * Bar height in dp: the hidden bar sits at minus this, and the body view is always offset by
     * plus this from the bar.
     */
    private static final int HEIGHT_IN_DP = 54;

    /**
     * Stays true until setupViews() has run once, so the layout listener wires the child views
     * exactly one time.
     */
    private boolean mLayoutPending;
    private MainActivity mHost;
    private View mViewBody;

    private EventHandler mEventHandler;

    private String mContent;
    /**
     * A positive value puts the bar in depoch mode; zero or less means plain text search.
     */
    private int mSearchDepoch;

    /**
     * Flips as soon as show() or hide() starts, not when its animation ends, so a repeated call
     * during the slide returns at once.
     */
    private boolean mIsShowing;
    private AnimatorSet mAnimatorSet;
    /**
     * Final translation of the running slide; the end listeners read it to snap both views exactly
     * onto it.
     */
    private float mTargetY;

    public interface EventHandler {
        void onContentChanged(String content);
        void onDepochClick();
    }

    public SearchBar(Context context){
        this(context, null, 0);
    }

    public SearchBar(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mContent = null;
        mSearchDepoch = 0;

        // The layout's children must exist before the width check, because setupViews() looks them
        // up by id.
        inflate(getContext(), R.layout.lay_search_bar, this);

        // Views are set up once the layout has a width
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        // The listener stays registered, but once mLayoutPending is false every later layout pass
        // does nothing.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending && (getWidth() > 0)) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });
    }

    private void setupViews() {
        SImageButton sibClear = findViewById(R.id.sbr_sib_clear);
        sibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        TextView tvSearch = findViewById(R.id.sbr_tv_search);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventHandler != null) mEventHandler.onDepochClick();
            }
        });

        STextEditor steSearch = findViewById(R.id.sbr_ste_search);
        steSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke stores the text, tells the handler and refreshes the clear
                // button's visibility.
                mContent = s.toString();
                if (mEventHandler != null) mEventHandler.onContentChanged(mContent);
                update();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        update();
    }

    public void setup(MainActivity host, View viewBody) {
        mHost = host;
        mViewBody = viewBody;

        // Parks the bar one bar height above its place and the body at zero; with dpToPx returning
        // 108 for 54 dp, the bar sits at -108 and the body at 0.
        resetTranslation(-SScreen.dpToPx(HEIGHT_IN_DP));
    }

    public boolean isEmpty() {
        // Empty only when there is no text and no positive depoch: ("", 0) gives true, (null, 3)
        // gives false, ("a", 0) gives false.
        return ((mContent == null) || mContent.isEmpty()) && (mSearchDepoch <= 0);
    }

    public String getContent() {
        return mContent;
    }

    /**
     * Switches to depoch mode and slides the bar in; the handler is not notified here.
     */
    public void setSearchDepoch(int depoch) {
        mSearchDepoch = depoch;
        update();
        show();
    }

    public void clear() {
        mContent = null;
        STextEditor steSearch = findViewById(R.id.sbr_ste_search);
        steSearch.setText("");

        // mContent is set to null before the handler call, so the handler receives null whatever
        // the text watcher stored during setText.
        mSearchDepoch = 0;
        if (mEventHandler != null) mEventHandler.onContentChanged(mContent);
        hide();
        update();
    }

    public void clearTextSearch() {
        mContent = null;
        STextEditor steSearch = findViewById(R.id.sbr_ste_search);
        steSearch.setText("");

        // While a depoch is selected, only the hidden editor text is reset; the bar stays shown
        // and the handler is not called.
        if (mSearchDepoch <= 0) {
            if (mEventHandler != null) mEventHandler.onContentChanged(mContent);
            hide();
            update();
        }
    }

    /**
     * Chooses the visible widgets from the two search fields: depoch mode hides the editor and
     * always shows the clear button, while text mode shows the clear button only when there is
     * text.
     */
    public void update() {
        STextEditor steSearch = findViewById(R.id.sbr_ste_search);
        TextView tvSearch = findViewById(R.id.sbr_tv_search);
        View sibClear = findViewById(R.id.sbr_sib_clear);

        int icoId;
        if (mSearchDepoch > 0) {
            steSearch.setVisibility(View.GONE);
            tvSearch.setVisibility(View.VISIBLE);
            sibClear.setVisibility(View.VISIBLE);

            tvSearch.setText(Record.getDepochString(mSearchDepoch));
            icoId = R.drawable.img_calendar;
        } else {
            steSearch.setVisibility(View.VISIBLE);
            tvSearch.setVisibility(View.GONE);
            icoId = R.drawable.img_search;

            if (mContent != null && !mContent.isEmpty()) {
                sibClear.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the button's space in the row.
                sibClear.setVisibility(View.INVISIBLE);
            }
        }

        ImageView ivIcon = findViewById(R.id.sbr_iv_icon);
        ivIcon.setImageResource(icoId);
    }

    public void release() {
        if (mAnimatorSet != null) {
            // Both views are snapped to the hidden offset before the set is cancelled, since after
            // cancelling no end listener will position them.
            resetTranslation(-SScreen.dpToPx(HEIGHT_IN_DP));
            // Without its listeners, the cancelled slide cannot snap the bar back afterwards.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    public void show() {
        if (mIsShowing) return;

        mIsShowing = true;
        // Listeners are removed before cancel() because cancelling fires onAnimationEnd, and the
        // old hide listener would make the bar INVISIBLE and snap it to the hidden offset.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        // The bar must be visible before the slide starts, or the animation would run unseen.
        setVisibility(View.VISIBLE);
        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animList = new ArrayList<>();

        ObjectAnimator oaTrsY = new ObjectAnimator();
        oaTrsY.setTarget(this);
        oaTrsY.setPropertyName("translationY");
        mTargetY = 0;
        // Starts from the current translation, so a show() that interrupts a hide halfway reverses
        // from there, for example from -54 up to 0.
        oaTrsY.setFloatValues(getTranslationY(), mTargetY);
        animList.add(oaTrsY);

        if (mViewBody != null) {
            ObjectAnimator oaTrsY2 = new ObjectAnimator();
            oaTrsY2.setTarget(mViewBody);
            oaTrsY2.setPropertyName("translationY");
            // The body target is the bar target plus one bar height: 0 + 108 puts the body at 108
            // when dpToPx gives 108.
            oaTrsY2.setFloatValues(mViewBody.getTranslationY(), mTargetY + SScreen.dpToPx(HEIGHT_IN_DP));
            animList.add(oaTrsY2);
        }

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(500);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Snaps both views onto the final target in case the animated values stop short of
                // it.
                setVisibility(View.VISIBLE);
                resetTranslation(mTargetY);
            }
        });

        mAnimatorSet.playTogether(animList);
        mAnimatorSet.start();
    }

    public void hide() {
        if (!mIsShowing) return;
        // The keyboard is closed before the bar slides out of view.
        closeSoftKeyboard();

        mIsShowing = false;
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animList = new ArrayList<>();

        ObjectAnimator oaTrsY = new ObjectAnimator();
        oaTrsY.setTarget(this);
        oaTrsY.setPropertyName("translationY");
        // The hidden target is minus one bar height, which puts the body's target at 0.
        mTargetY = -SScreen.dpToPx(HEIGHT_IN_DP);
        oaTrsY.setFloatValues(getTranslationY(), mTargetY);
        animList.add(oaTrsY);

        if (mViewBody != null) {
            ObjectAnimator oaTrsY2 = new ObjectAnimator();
            oaTrsY2.setTarget(mViewBody);
            oaTrsY2.setPropertyName("translationY");
            oaTrsY2.setFloatValues(mViewBody.getTranslationY(), mTargetY + SScreen.dpToPx(HEIGHT_IN_DP));
            animList.add(oaTrsY2);
        }

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        // The hide slide runs for 350 ms, shorter than the 500 ms show slide.
        mAnimatorSet.setDuration(350);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the slide-out the bar turns INVISIBLE and keeps its layout space.
                setVisibility(View.INVISIBLE);
                resetTranslation(mTargetY);
            }
        });

        mAnimatorSet.playTogether(animList);
        mAnimatorSet.start();
    }

    // The body view sits just below the bar
    private void resetTranslation(float y) {
        setTranslationY(y);
        if (mViewBody != null) {
            // With dpToPx giving 108: y = -108 puts the body at 0, and y = 0 puts it at 108.
            mViewBody.setTranslationY(y + SScreen.dpToPx(HEIGHT_IN_DP));
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Hides the soft keyboard through the editor view.
     */
    public void closeSoftKeyboard() {
        STextEditor steSearch = findViewById(R.id.sbr_ste_search);
        STextEditor.closeSoftKeyboard(steSearch);
    }

    /**
     * The handler may be null; every call site checks for that before calling it.
     */
    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private static void log(String msg) {
    }
}
