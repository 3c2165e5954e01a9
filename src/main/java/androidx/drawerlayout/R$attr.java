/*
 * Exposes a constant integer resource identifier for the drawer layout style attribute.
 */
package androidx.drawerlayout;

public abstract class R$attr {
    public static final int drawerLayoutStyle = 2130969002;
}
