/*
 * Takes space in a layout but draws nothing. Construction turns VISIBLE into INVISIBLE and draw is
 * empty. Measuring uses the suggested minimum size within the parent's limits.
 */
package mg.telma.msamada.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public final class Space extends View {

    /**
     * Fits size to the spec: UNSPECIFIED keeps it, AT_MOST caps it and EXACTLY takes the spec
     * size. For example size 40 with AT_MOST 30 gives 30, and with EXACTLY 100 gives 100.
     */
    private static int resolveDimension(int size, int measureSpec) {

        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize =  MeasureSpec.getSize(measureSpec);

        switch (specMode) {

            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result;
    }


    public Space(Context context) {
        this(context, null);
    }

    public Space(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Space(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Only VISIBLE is changed, so a GONE set from attributes stays GONE.
        final int visibility = getVisibility();
        if (visibility == VISIBLE) {
            setVisibility(INVISIBLE);
        }

    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = resolveDimension(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = resolveDimension(getSuggestedMinimumHeight(), heightMeasureSpec);

        setMeasuredDimension(w, h);

    }

}
