/*
 * Holds a point set in the unit square (savePoints, the caller's own array) and a copy scaled to a
 * width-by-height pixel grid (points), and moves one point at a time toward random samples.
 * generate renders a Voronoi image by giving each pixel to its nearest scaled point, and this pass
 * also builds the neighbour lists. measure_distance then uses those lists for neighbour-distance
 * statistics over all points and inside the hole rectangle x1,y1 to x2,y2. success_rate uses the
 * in-hole list that measure_distance builds. Results go to PNG files, points_iterno_N.txt files
 * and lines appended to Statistics.txt.
 */
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

public class McQueen {
    private final int width;
    private final int height;
    private final Random rand = new Random();
    /**
     * With a fixed seed, each instance draws the same colour sequence, so the i-th point gets the
     * same colour in every McQueen.
     */
    private final Random forColorsRand = new Random(12);
    private final GraphPoint2D[] points;
    public final GraphPoint2D[] savePoints;
    private final GraphPoint3D[] colors;
    private BufferedImage bufferedImage;
    /**
     * For each pixel, the index of the point that owns it; generateVoronoi fills it.
     */
    private int[][] pixels;
    /**
     * Neighbour-distance statistics in unit coordinates. success_rate stays -1 until a generate
     * call with a nonzero iteration number.
     */
    private double closest_outhole_distance, longest_outhole_distance = 0, average = 0, success_rate = -1;
    private List<Integer> inHolePoints = new ArrayList<>();
    private double closest_inhole_distance, longest_inhole_distance = 0, average_inhole_distance = 0;
    private File statisticsFile;
    private FileWriter outWriter;
    private BufferedWriter bufferedWriter;
    /**
     * The hole rectangle in unit coordinates. The constructor without these leaves all four at 0,
     * so no point counts as inside the hole.
     */
    private double x1, x2, y1, y2;

    /**
     * Scales each unit coordinate by the image size: (0.5, 0.25) on an 800 by 800 image becomes
     * (400, 200). Colour parts come from nextInt(255), so each lies between 0 and 254.
     */
    public McQueen(int width, int height, GraphPoint2D[] points, double x1, double y1, double x2, double y2) {
        this.width = width;
        this.height = height;
        pixels = new int[width][height];
        this.savePoints = points;
        this.points = new GraphPoint2D[this.savePoints.length];
        for (int i = 0; i < this.points.length; i++) {
            this.points[i] = new GraphPoint2D(savePoints[i].getX() * this.width, savePoints[i].getY() * this.height);
        }

        this.colors = new GraphPoint3D[this.points.length];

        this.bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        this.statisticsFile = new File("Statistics.txt");

        for (int i = 0; i < this.points.length; i++) {
            colors[i] = new GraphPoint3D(forColorsRand.nextInt(255), forColorsRand.nextInt(255), forColorsRand.nextInt(255));
        }


        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
    }

    public McQueen(int width, int height, GraphPoint2D[] points) {
        this.width = width;
        this.height = height;
        pixels = new int[width][height];
        this.savePoints = points;
        this.points = new GraphPoint2D[this.savePoints.length];
        for (int i = 0; i < this.points.length; i++) {
            this.points[i] = new GraphPoint2D(savePoints[i].getX() * this.width, savePoints[i].getY() * this.height);
        }

        this.colors = new GraphPoint3D[this.points.length];

        this.bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        this.statisticsFile = new File("Statistics.txt");

        for (int i = 0; i < this.points.length; i++) {
            colors[i] = new GraphPoint3D(forColorsRand.nextInt(255), forColorsRand.nextInt(255), forColorsRand.nextInt(255));
        }

    }

    /**
     * Finds the nearest point for every pixel by brute force, which costs width times height times
     * the number of points. Neighbours are found only where the owner changes from left to right
     * within a row, and a pair is added once for each row where it meets. So the lists hold
     * repeats, and cells that touch only vertically are not linked.
     */
    private void generateVoronoi() {
        int index, last_change_point;
        last_change_point = -1;

        for (GraphPoint2D point : this.savePoints) {
            point.nullNeighbours();
        }

        int[] imagePixelData = ((DataBufferInt) this.bufferedImage.getRaster().getDataBuffer()).getData();
        // A TYPE_INT_RGB image is backed by one int per pixel in row-major order, which the index
        // y * width + x below relies on.
        Arrays.fill(imagePixelData, 0);
        for (int y = 0; y < this.height; y++) {
            last_change_point = -1;
            for (int x = 0; x < this.width; x++) {
                index = findClosestPoint(new GraphPoint2D(x, y));

                if (last_change_point == -1)
                    last_change_point = index;

                // a change of the closest point along the row means the two cells are neighbours
                if (index != last_change_point) {
                    savePoints[index].addNeighbour(last_change_point);
                    savePoints[last_change_point].addNeighbour(index);
                    last_change_point = index;
                }

                this.pixels[x][y] = index;
                // Packs the colour as 0xRRGGBB; parts 10, 20 and 30 give 0x0A141E.
                imagePixelData[y * this.width + x] = (colors[index].getX() << 16) | (colors[index].getY() << 8) | colors[index].getZ();
            }
        }
        drawPoints();
    }

    /**
     * Paints each point black at its own pixel and the four pixels beside it, because x*x+y*y<=1
     * admits only the centre and the four axis offsets. Pixels outside the image are skipped.
     */
    private void drawPoints() {
        int pointSize = 0;
        for (int i = 0; i < this.points.length; i++) {
            pointSize = 1;
            for (int y = -pointSize; y <= pointSize; y++) {
                for (int x = -pointSize; x <= pointSize; x++) {
                    if ((x * x + y * y <= pointSize * pointSize) && (x + points[i].getX() >= 0) && (x + points[i].getX() < width) && (y + points[i].getY() >= 0) && (y + points[i].getY() < height)) {
                        this.bufferedImage.setRGB(x + (int) (points[i].getX()), y + (int) (points[i].getY()), 0);
                    }
                }
            }
        }
    }

    /**
     * Scans the scaled points in order; on equal distances the lower index wins because the test
     * is strict.
     */
    private int findClosestPoint(GraphPoint2D point) {
        int index = 0;
        double minDistance = distance(point, this.points[index]);
        double currentDistance = 0.0;
        for (int i = 1; i < this.points.length; i++) {
            if ((currentDistance = distance(point, this.points[i])) < minDistance) {
                minDistance = currentDistance;
                index = i;
            }
        }

        return index;
    }

    /**
     * Each point's mean distance to its listed neighbours, repeats included, is averaged over all
     * points into average. Closest and longest use only points outside the hole. The hole test
     * here is strict, so points on the edge count as outside.
     */
    private void measure_distance(){
        this.closest_inhole_distance = Double.POSITIVE_INFINITY;
        this.longest_inhole_distance = 0.;
        this.average_inhole_distance = 0.;
        this.longest_outhole_distance = 0.;
        this.closest_outhole_distance = Double.POSITIVE_INFINITY;
        this.average = 0.;

        this.inHolePoints.clear();

        double point_neigh_dist;
        double distance;
        double x,y;

        for(int i = 0; i < savePoints.length; i++) {
            boolean isInHole = false;
            distance = 0;
            x = savePoints[i].getX();
            y = savePoints[i].getY();
            if (x > x1 && x < x2 && y > y1 && y < y2) {
                inHolePoints.add(i);
                isInHole = true;
            }
            for(int neighbour : savePoints[i].getNeighbours()){
                point_neigh_dist = this.distance(savePoints[i], savePoints[neighbour]);

                // Only points outside the hole update the closest and longest distances.
                if(point_neigh_dist < this.closest_outhole_distance && !isInHole){
                    this.closest_outhole_distance = point_neigh_dist;
                }
                if(point_neigh_dist > this.longest_outhole_distance && !isInHole){
                    this.longest_outhole_distance = point_neigh_dist;
                }
                distance += point_neigh_dist;
            }
            // A point with no neighbours, such as a duplicate that owns no pixels, adds 0.
            distance = distance / Math.max(savePoints[i].getNeighbours().size(), 1);
            average += distance;
        }
        average = average / savePoints.length;

        for(int i = 0; i < inHolePoints.size(); i++){
            distance = 0;
            x = points[inHolePoints.get(i)].getX();
            y = points[inHolePoints.get(i)].getY();
            for(int neighbour : savePoints[inHolePoints.get(i)].getNeighbours()){
                point_neigh_dist = distance(savePoints[inHolePoints.get(i)], savePoints[neighbour]);
                if(point_neigh_dist < this.closest_inhole_distance){
                    this.closest_inhole_distance = point_neigh_dist;
                }
                if(point_neigh_dist > this.longest_inhole_distance){
                    this.longest_inhole_distance = point_neigh_dist;
                }
                distance += point_neigh_dist;
            }
            distance = distance / Math.max(savePoints[inHolePoints.get(i)].getNeighbours().size(), 1);
            average_inhole_distance += distance;
        }
        // With no in-hole points this division gives NaN, and the next check replaces it with
        // infinity.
        average_inhole_distance = average_inhole_distance / inHolePoints.size();
        if(inHolePoints.size() == 0){
            average_inhole_distance = Double.POSITIVE_INFINITY;
        }

    }

    /**
     * Divides the fraction of points inside the hole by the hole's area. For example, 50 of 1000
     * points in a 0.2 by 0.25 hole gives 0.05 / 0.05 = 1.0, the value an even spread would give.
     */
    private void calculate_success_rate(){
        this.success_rate = (double) inHolePoints.size() / savePoints.length / (Math.abs(x2 - x1) * Math.abs(y2 - y1));
    }

    private double distance(GraphPoint2D pointA, GraphPoint2D pointB) {
        return (Math.sqrt((pointA.getX() - pointB.getX()) * (pointA.getX() - pointB.getX()) + (pointA.getY() - pointB.getY()) * (pointA.getY() - pointB.getY())));
    }

    // moves the point closest to a random sample towards it, weighted by its update count
    public void mcQueenCentralizationOfOnePoint() {
        // The sample is in unit coordinates, so the nearest-point search compares it against
        // savePoints, not the scaled copy.
        GraphPoint2D helpingPoint = new GraphPoint2D(rand.nextDouble(), rand.nextDouble());

        int pointIndex = 0;
        for (int i = 1; i < this.savePoints.length; i++) {
            if (this.distance(savePoints[i], helpingPoint) < this.distance(savePoints[pointIndex], helpingPoint)) {
                pointIndex = i;
            }
        }

        // After the increment, with n = timesUpdated, x becomes (sample + n*x)/(n+1). A point at
        // 0.2 updated for the first time toward 0.6 moves to 0.4; a second update toward 0.6 takes
        // it to (0.6+0.8)/3, about 0.467.
        this.savePoints[pointIndex].update();
        this.savePoints[pointIndex].setX((helpingPoint.getX() + this.savePoints[pointIndex].getX() * this.savePoints[pointIndex].getTimesUpdated()) / (this.savePoints[pointIndex].getTimesUpdated() + 1));
        this.savePoints[pointIndex].setY((helpingPoint.getY() + this.savePoints[pointIndex].getY() * this.savePoints[pointIndex].getTimesUpdated()) / (this.savePoints[pointIndex].getTimesUpdated() + 1));
        // Keeps the scaled copy in step, since generateVoronoi and drawPoints read it.
        this.points[pointIndex].setX(this.savePoints[pointIndex].getX() * this.width);
        this.points[pointIndex].setY(this.savePoints[pointIndex].getY() * this.height);
    }

    /**
     * Does nothing unless a flag is set. Otherwise it redraws, remeasures, writes the point file
     * and appends one seven-value statistics line; printIt also saves the image as text.png.
     */
    public void generate(boolean printIt, boolean generateIt, String text, int iterationNo) {
        if (generateIt || printIt) {
            generateVoronoi();
            measure_distance();
            if(iterationNo != 0){
                calculate_success_rate();
            }

            try {
                if(generateIt){
                    writeoutPoints(iterationNo);
                    startWriter();
                    bufferedWriter.write(closest_outhole_distance + " " + longest_outhole_distance + " " + average + " " +
                            closest_inhole_distance + " " + longest_inhole_distance + " " + average_inhole_distance + " " + success_rate + "\n");
                    closeFile();
                }
                if (printIt) {
                    if(!generateIt) {
                        startWriter();
                        writeoutPoints(iterationNo);
                        bufferedWriter.write(closest_outhole_distance + " " + longest_outhole_distance + " " + average + " " +
                                closest_inhole_distance + " " + longest_inhole_distance + " " + average_inhole_distance + " " + success_rate + "\n");
                        closeFile();}
                    ImageIO.write(this.bufferedImage, "png", new File(text + ".png"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites points_iterno_N.txt with the count and one "x y" line per unit point, the format
     * that DataWorker.loadData reads.
     */
    public void writeoutPoints(int iterationNo) {
        try {
            FileWriter points = new FileWriter("points_iterno_" + iterationNo + ".txt");
            points.write(this.savePoints.length + "\n");
            for (GraphPoint2D point2D : savePoints) {
                points.write(point2D + "\n");
            }
            points.close();
        }catch (Exception exception){
            exception.printStackTrace();
        }

    }

    public GraphPoint3D[] getColors() {
        return this.colors;
    }

    public double getAverage(){
        return this.average;
    }

    public double getAverage_inhole_distance(){
        return this.average_inhole_distance;
    }

    /**
     * Opens Statistics.txt in append mode, so lines build up across calls and runs.
     */
    private void startWriter() {
        try {
            outWriter = new FileWriter(statisticsFile, true);
            bufferedWriter = new BufferedWriter(outWriter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void closeFile() {
        try {
                bufferedWriter.close();
        }catch (Exception exception){
            System.out.println("ERROR - File with data could not be closed.");
        }

    }


}
