/*
 * Mutable rectangle stored as four public short edges, set through the constructor or setBounds.
 */
package app.ui;

public class Rect
{
    public short left;
    public short top;
    public short right;
    public short bottom;
    
    public Rect(final short left, final short top, final short right, final short bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    
    /**
     * All edges stay 0 until setBounds is called.
     */
    public Rect() {
    }
    
    public void setBounds(final short left, final short top, final short right, final short bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
