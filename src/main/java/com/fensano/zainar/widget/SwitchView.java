/*
 * Toggle switch drawn entirely on a canvas. onSizeChanged derives the track path and knob geometry
 * from the view size, and onDraw paints the track, a white inner fill that scales away or back,
 * and the knob. Two counters, sAnim and bAnim, fall by one step per frame and keep the view
 * redrawing until both reach zero. A tap in ON or OFF moves to the intermediate ON2 or OFF2 and
 * asks the listener for a direction; the final ON or OFF only arrives through toggleSwitch, which
 * starts the animations.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchView extends View {
    /**
     * calcBTranslate picks its animation case from the numeric difference state minus lastState,
     * so changing these values changes which motion is drawn.
     */
    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_OFF2 = 2;
    public static final int STATE_SWITCH_ON = 4;
    public static final int STATE_SWITCH_ON2 = 3;

    /**
     * Ratio of the white inner fill to the track, leaving a border of bStrokeWidth around it.
     */
    private float sScale;
    /**
     * sAnim drives the track fill and bAnim the knob slide; each is set to 1 to start and falls by
     * 0.1 per frame, so an animation lasts about ten frames.
     */
    private float sAnim;
    private float bAnim;
    private float sTop, sLeft, sRight, sBottom;
    private float sWidth, sHeight, sCenterX, sCenterY, bWidth;
    private float bTop, bLeft, bRight, bBottom;
    private float bRadius, bOffset, bStrokeWidth;
    private float shadowHeight;
    /**
     * Knob left positions per state: OFF and OFF2 both sit at 0, ON at the far right, ON2 short of
     * it by bOffset.
     */
    private float bOffLeftX, bOn2LeftX, bOffLeftX2, bOnLeftX;
    private final Paint paint = new Paint();
    private final Path sPath = new Path();
    private final Path bPath = new Path();
    private final RectF bRectF = new RectF();
    private RadialGradient shadowGradient;
    private int mWidth, mHeight;
    private int state = STATE_SWITCH_OFF;
    /**
     * Previous state; together with state it selects the knob's start and end positions.
     */
    private int lastState = state;
    /**
     * The default listener confirms any request at once through the private toggleSwitch, so
     * without a custom listener a tap completes the toggle immediately.
     */
    private OnStateChangedListener listener = new OnStateChangedListener() {

        @Override
        public void toggleToOn(View view) {
            toggleSwitch(STATE_SWITCH_ON);

        }

        @Override
        public void toggleToOff(View view) {
            toggleSwitch(STATE_SWITCH_OFF);

        }

    };

    public SwitchView(final Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forces drawing into a software layer on API 11 and later, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= 11) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always 65% of the given width, whatever the height spec says; a width of 100
        // gives a height of 65.
        int height = (int) (width * 0.65f);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        sTop = 0;
        sLeft = 0;
        sRight = mWidth;
        // The track takes the top 91% of the height and the strip below, shadowHeight, leaves room
        // for the knob's downward shadow; with height 65, sBottom is 59.15 and shadowHeight 5.85.
        sBottom = mHeight * 0.91f;
        sWidth = sRight - sLeft;
        sHeight = sBottom - sTop;
        sCenterX = (sRight + sLeft) / 2;
        sCenterY = (sBottom + sTop) / 2;
        shadowHeight = mHeight - sBottom;

        bTop = 0;
        bLeft = 0;
        // The knob occupies a square as tall as the track.
        bRight = bBottom = sBottom;
        bWidth = bRight - bLeft;
        // Knob radius is 95% of half the track height, and the gap left on both sides becomes
        // bStrokeWidth; with sBottom 59.15 the radius is about 28.10, the stroke about 2.96 and
        // bOffset about 5.62.
        bRadius = (sBottom - sTop) / 2 * 0.95f;
        bOffset = bRadius * 0.2f;
        bStrokeWidth = ((sBottom - sTop) / 2 - bRadius) * 2;
        bOffLeftX2 = 0;
        bOffLeftX = 0;
        // ON2 stops bOffset short of the right end, so the knob stretched by bOffset in that state
        // still fits inside the track.
        bOn2LeftX = sWidth - bWidth - bOffset;
        bOnLeftX = sWidth - bWidth;
        // With the numbers above this is 1 - 2.96 / 59.15, about 0.95.
        sScale = 1 - bStrokeWidth / sHeight;

        // Track outline: a left half-circle from the square at the left edge and a right
        // half-circle from the square at the right edge, closed into a pill shape.
        final RectF sRectF = new RectF(sLeft, sTop, sBottom, sBottom);
        sPath.arcTo(sRectF, 90, 180);
        sRectF.left = sRight - sBottom;
        sRectF.right = sRight;
        sPath.arcTo(sRectF, 270, 180);
        sPath.close();

        bRectF.left = bLeft;
        bRectF.right = bRight;
        bRectF.top = bTop + bStrokeWidth / 2;
        bRectF.bottom = bBottom - bStrokeWidth / 2;

        // Shadow gradient centred in the knob square, running from black at the centre to colour
        // 0, which is fully transparent, at the knob's edge.
        shadowGradient = new RadialGradient(bWidth / 2, bWidth / 2, bWidth / 2, Color.BLACK, 0, Shader.TileMode.CLAMP);
    }

    /**
     * Builds the knob as a pill whose right half-circle is shifted right by bOffset times
     * offsetScale: 0 gives a circle, 1 stretches the knob by bOffset.
     */
    private void calcBPath(final float offsetScale) {
        bPath.reset();
        bRectF.left = bLeft + bStrokeWidth / 2;
        bRectF.right = bRight - bStrokeWidth / 2;
        bPath.arcTo(bRectF, 90, 180);
        bRectF.left = bLeft + bOffset * offsetScale + bStrokeWidth / 2;
        bRectF.right = bRight + bOffset * offsetScale - bStrokeWidth / 2;
        bPath.arcTo(bRectF, 270, 180);
        bPath.close();
    }

    // Horizontal position of the button for the transition from lastState to state.
    private float calcBTranslate(final float anim) {
        float mBLeftX = 0f;
        // Anim runs from 1 down to 0, so each formula gives the start position at 1 and the end at
        // 0. A tap from OFF gives OFF2 minus OFF = 1 and keeps the knob at 0; the later ON gives
        // ON minus OFF2 = 2 and slides it from 0 to bOnLeftX. A tap from ON gives -1 and moves it
        // from ON to ON2.
        final int which = state - lastState;
        switch (which) {
            // Settled state: ON and ON2 have fixed spots, any other state leaves the knob at 0.
            case 0: {
                if (state == STATE_SWITCH_ON) {
                    mBLeftX = bOnLeftX;
                } else if (state == STATE_SWITCH_ON2) {
                    mBLeftX = bOn2LeftX;
                }
                break;
            }
            case -3: {
                mBLeftX = bOffLeftX + (bOnLeftX - bOffLeftX) * anim;
                break;
            }
            case -2: {
                if (state == STATE_SWITCH_OFF) {
                    mBLeftX = bOffLeftX + (bOn2LeftX - bOffLeftX) * anim;
                } else if (state == STATE_SWITCH_OFF2) {
                    mBLeftX = bOffLeftX2 + (bOnLeftX - bOffLeftX2) * anim;
                }
                break;
            }
            case -1: {
                if (state == STATE_SWITCH_ON2) {
                    mBLeftX = bOn2LeftX + (bOnLeftX - bOn2LeftX) * anim;
                } else if (state == STATE_SWITCH_OFF) {
                    mBLeftX = bOffLeftX + (bOffLeftX2 - bOffLeftX) * anim;
                }
                break;
            }
            case 1: {
                if (state == STATE_SWITCH_OFF2) {
                    mBLeftX = bOffLeftX2 - (bOffLeftX2 - bOffLeftX) * anim;
                } else if (state == STATE_SWITCH_ON) {
                    mBLeftX = bOnLeftX - (bOnLeftX - bOn2LeftX) * anim;
                }
                break;
            }
            case 2: {
                if (state == STATE_SWITCH_ON) {
                    mBLeftX = bOnLeftX - (bOnLeftX - bOffLeftX2) * anim;
                } else if (state == STATE_SWITCH_ON) {
                    mBLeftX = bOn2LeftX - (bOn2LeftX - bOffLeftX) * anim;
                }
                break;
            }
            case 3: {
                mBLeftX = bOnLeftX - (bOnLeftX - bOffLeftX) * anim;
                break;
            }
        }
        // The result is relative to the OFF position; since bOffLeftX is 0 it equals the absolute
        // left.
        return mBLeftX - bOffLeftX;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        // ON and ON2 both count as on, so track and outline colours change only when the state
        // crosses between the on and off groups.
        boolean targetState = false;
        if (state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2) {
            targetState = true;
        }

        // ---------- Draw switch toggle background.

        final int cOff = 0xffe3e3e3;
        final int cOn = 0xff4bd763;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(targetState ? cOn : cOff);
        canvas.drawPath(sPath, paint);

        // Each frame steps both counters down and clamps them at 0; the invalidate at the end
        // keeps frames coming while either is above 0.
        sAnim -= 0.1f;
        sAnim = sAnim > 0 ? sAnim : 0;

        bAnim -= 0.1f;
        bAnim = bAnim > 0 ? bAnim : 0;

        // Turning on, the white fill shrinks from sScale to 0 while its pivot moves toward the
        // knob's on-side centre, revealing the on colour; turning off, it grows back from that
        // point.
        float scaleAnim = sScale * (targetState ? sAnim : 1 - sAnim);
        float translateAnim = (bOnLeftX + bRadius - sCenterX) * (targetState ? 1 - sAnim : sAnim);
        canvas.save();
        canvas.scale(scaleAnim, scaleAnim, sCenterX + translateAnim, sCenterY);
        paint.setColor(Color.WHITE);
        canvas.drawPath(sPath, paint);
        canvas.restore();
        // ---------- Draw switch toggle button.
        canvas.save();
        // The knob is first drawn shifted down by shadowHeight as its shadow, then moved back up
        // for its body.
        canvas.translate(calcBTranslate(bAnim), shadowHeight);
        float offsetAnim;
        boolean stateTemp = false;
        // In ON2 and OFF2, offsetAnim grows from 0 to 1 as bAnim falls, stretching the knob; in ON
        // and OFF it falls from bAnim to 0, shrinking the knob back to a circle.
        if (state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2) {
            stateTemp = true;
        }
        if (stateTemp) {
            offsetAnim = 1.0f - bAnim;
        } else {
            offsetAnim = bAnim;
        }
        calcBPath(offsetAnim);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff333333);
        // The radial gradient supplies the shadow's colour for this fill; it is cleared right
        // after so the body uses plain colours.
        paint.setShader(shadowGradient);
        canvas.drawPath(bPath, paint);
        paint.setShader(null);
        canvas.translate(0, -shadowHeight);
        // The body is drawn at 98% around the knob-square centre, so the shadow shows around its
        // edge.
        canvas.scale(0.98f, 0.98f, bWidth / 2, bWidth / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(bPath, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Outline width is half the gap between knob and track edge.
        paint.setStrokeWidth(bStrokeWidth * 0.5f);
        paint.setColor(targetState ? 0xff4ada60 : 0xffbfbfbf);
        canvas.drawPath(bPath, paint);

        canvas.restore();

        // Reset clears antialiasing and style too, which is why each frame sets them again at its
        // start.
        paint.reset();

        if (sAnim > 0 || bAnim > 0) {
            invalidate();
        }

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Taps are handled only in settled ON or OFF and while at least one counter is 0; in ON2
        // or OFF2 touches go straight to View's handling.
        if ((state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF) && sAnim * bAnim == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning true on DOWN is what makes the later UP arrive here.
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Release moves to the intermediate state and reports the requested
                    // direction. The final ON or OFF comes from toggleSwitch.
                    lastState = state;
                    if (state == STATE_SWITCH_OFF) {
                        refreshState(STATE_SWITCH_OFF2);
                    } else if (state == STATE_SWITCH_ON) {
                        refreshState(STATE_SWITCH_ON2);
                    }
                    // Only the knob animation starts here; the track keeps its colour because OFF2
                    // and ON2 stay in the same group as OFF and ON.
                    bAnim = 1f;
                    invalidate();
                    if (null != listener) {
                        if (state == STATE_SWITCH_OFF2) {
                            listener.toggleToOn(this);
                        } else if (state == STATE_SWITCH_ON2) {
                            listener.toggleToOff(this);
                        }
                    }
                    break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Records the previous state before replacing it; postInvalidate schedules the redraw and may
     * be called off the UI thread.
     */
    private void refreshState(final int state) {
        lastState = this.state;
        this.state = state;
        postInvalidate();
    }

    /**
     * May return an intermediate code, ON2 or OFF2, while a request is pending.
     */
    public int getState() {
        return state;
    }

    /**
     * Sets neither counter, so unless an animation is already running the knob and track show the
     * new state on the next frame without motion.
     */
    public void setState(final boolean b) {
        refreshState(b ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
    }

    /**
     * Posts the final state 300 ms later on the view's message queue; the private overload applies
     * it.
     */
    public void toggleSwitch(final boolean flag) {
        final int wich = flag ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleSwitch(wich);
            }
        }, 300L);
    }

    /**
     * Codes other than ON and OFF are ignored. The track fill animates only when the side changes
     * from lastState, which here is still the state before the current one; the knob always
     * animates. After a tap from ON, a request for ON again sets only bAnim: ON minus ON2 is 1, so
     * the knob slides back from ON2 to ON.
     */
    private synchronized void toggleSwitch(final int wich) {
        if (wich == STATE_SWITCH_ON || wich == STATE_SWITCH_OFF) {
            if (wich == STATE_SWITCH_ON && (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2) || wich == STATE_SWITCH_OFF && (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2)) {
                sAnim = 1f;
            }
            bAnim = 1f;
            refreshState(wich);
        }
    }

    /**
     * A replacement listener must itself call toggleSwitch, or the switch stays in ON2 or OFF2,
     * where taps are ignored.
     */
    public void setOnStateChangedListener(final OnStateChangedListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException("empty listener");
        }
        this.listener = listener;
    }

    /**
     * toggleToOn follows a tap in OFF, toggleToOff a tap in ON.
     */
    public interface OnStateChangedListener {
        public void toggleToOn(View view);

        public void toggleToOff(View view);
    }
}
