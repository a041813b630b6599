/*
 * Immutable holder for four integer edge distances, read through plain getters or the public final
 * fields.
 */
package app.insets;

public final class EdgeInsets {
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    /**
     * The arguments run left, top, right, bottom, which differs from the order the fields are
     * declared in.
     */
    public EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final int getBottom() {
        return this.bottom;
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getRight() {
        return this.right;
    }

    public final int getTop() {
        return this.top;
    }
}
