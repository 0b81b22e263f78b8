/*
 * Paints a fixed prefix before the typed text. The left padding is replaced by the measured width
 * of a slightly longer text, and onDraw paints the prefix in that space at the view's original
 * left padding.
 */
package mg.telma.msamada.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class PhoneNumberEdit extends EditText {

    private String placeholderPrefix="03";
    private String displayText="03";
    private String measureText="034";
    private int prefixWidth=0;
    private Rect textBounds =new Rect();

    public PhoneNumberEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public int getCompoundPaddingLeft() {
        return prefixWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText( displayText, super.getCompoundPaddingLeft(), getBaseline(), getPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getPaint().getTextBounds(measureText, 0, measureText.length(), textBounds);
        // This is computed before super.onMeasure so the padding read during measuring is already
        // current.
        prefixWidth= textBounds.left + textBounds.right;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
