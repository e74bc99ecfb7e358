/*
 * A mutable 2D point that also carries a count of how often it was moved and a list of neighbour
 * indices into the array that holds it.
 */
import java.util.ArrayList;



public class GraphPoint2D {
    private double x;
    private double y;
    /**
     * update increments this count and the moving-average step uses it as the weight n;
     * restartUpdating sets it back to 0.
     */
    private int updated;
    private ArrayList<Integer> neighbours;


    public GraphPoint2D(double x, double y) {
        this.x = x;
        this.y = y;
        this.updated = 0;
        this.neighbours = new ArrayList<>();
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public int getTimesUpdated() {
        return this.updated;
    }


    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void nullNeighbours(){
        neighbours = new ArrayList<>();
    }

    public ArrayList<Integer> getNeighbours(){
        return neighbours;
    }

    public void addNeighbour(int index){
        neighbours.add(index);
    }

    public void update() {
        this.updated++;
    }

    public void restartUpdating() {
        this.updated = 0;
    }

    @Override
    public String toString() {
        return this.x + " " + this.y;
    }


}
