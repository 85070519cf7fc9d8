/*
 * Defines two int style ids as compile-time constants that other classes read by name.
 */
package app.res;

// Style resource ids.
public abstract class StyleIds
{

    public static final int FIRST_STYLE = 2131886086;
    public static final int SECOND_STYLE = 2131886643;

}
