package mg.telma.msamada.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Transforme un texte affiché (TextView, par exemple le préfixe du numéro d'abonné) en image,
 * utilisée comme icône à gauche d'un champ de saisie.
 */
public final class TextBitmapFactory {

    /**
     * Classe utilitaire : pas d'instance.
     */
    private TextBitmapFactory() {
    }

    /**
     * Mesure la vue à sa taille naturelle, la dispose, la dessine dans un Bitmap et l'enveloppe
     * dans un {@link BitmapDrawable} dont les bornes sont déjà fixées (utilisable directement par
     * setCompoundDrawables).
     *
     * @param textView la vue à rendre (en général obtenue par inflate, sans parent)
     * @return un {@link BitmapDrawable} de la taille de la vue
     */
    public static Drawable createDrawable(TextView textView) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecified, unspecified);
        int width = Math.max(1, textView.getMeasuredWidth());
        int height = Math.max(1, textView.getMeasuredHeight());
        textView.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-textView.getScrollX(), -textView.getScrollY());
        textView.draw(canvas);

        BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
