/*
 * Holds a single int constant that other code can reference at compile time.
 */
package app.ids;

public final class ResourceIds
{
    public static final int viewId = 2131363102;
}
