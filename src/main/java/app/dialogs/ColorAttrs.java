package app.dialogs;

public abstract class ColorAttrs {
    /**
     * Theme attribute resource id used for system bar colors.
     */
    public static final int colorAttr = 2130968591;
}
