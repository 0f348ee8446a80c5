/*
 * Subclass of StaticLayout that adds no behaviour of its own: its one constructor passes every
 * argument unchanged to StaticLayout's constructor.
 */
package android.text;

/**
 * The static layout SuperTextView puts in place of TextView's own: the whole text wrapped at the
 * given width.
 */
public class DummyStaticLayout extends StaticLayout {

    public DummyStaticLayout(CharSequence source, int bufstart, int bufend, TextPaint paint, int outerwidth,
            Layout.Alignment align, float spacingmult, float spacingadd, boolean includepad) {
        super(source, bufstart, bufend, paint, outerwidth, align, spacingmult, spacingadd, includepad);
    }
}
