/**
 * A mutable integer triple. McQueen uses it as an RGB colour, one channel per coordinate.
 */
public class GraphPoint3D {
    private int x;
    private int y;
    private int z;

    /**
     * No range check is made, so a channel can hold any int, including values outside 0 to 255.
     */
    public GraphPoint3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }
}
