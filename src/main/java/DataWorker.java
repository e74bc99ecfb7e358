/*
 * Turns command-line arguments into program inputs: a point set, hole corners, stop rule and print
 * or restart intervals. Any bad value prints a message and ends the run with System.exit. Points
 * either come from a file whose first line is a count and whose next lines are "x y" pairs, or are
 * drawn at random in the unit square and saved in that same format, so a generated file can be
 * read back later. createHoleInData drops the points inside a rectangle and keeps a matching
 * colour array in holedColors.
 */
import java.io.File;
import java.io.FileWriter;
import java.util.Random;
import java.util.Scanner;

public class DataWorker {
    private GraphPoint2D[] points;
    /**
     * Set only by createHoleInData: the colours of the kept points, in the same order as the array
     * that method returns.
     */
    public GraphPoint3D[] holedColors;
    private final Scanner sc = new Scanner(System.in);
    private final Random rand = new Random();

    /**
     * Expects line one to hold a count N, then N lines of two doubles separated by one space;
     * lines after the N-th are ignored. Any failure exits with status -2, so a returned array has
     * every slot filled.
     */
    public GraphPoint2D[] loadData(String fileName) {
        File file = new File(fileName);
        try {
            // createNewFile succeeds only when the file did not exist yet
            if (file.createNewFile()) {
                System.out.println("ERROR - File \" " + fileName + " \" not found");
                // The existence test created an empty file, so it is removed before exiting.
                file.delete();
                printHelp();
                System.exit(-2);
            } else {
                Scanner fileReader = new Scanner(file);
                if (!fileReader.hasNext()) {
                    System.out.println("ERROR - File is empty");
                    System.exit(-2);
                }
                int numOfPoints = 0;
                String line = fileReader.nextLine();
                try {
                    numOfPoints = Integer.parseInt(line);
                } catch (Exception e) {
                    System.out.println("ERROR - File is in wrong format");
                    System.exit(-2);
                }
                // A negative count makes this allocation throw, and the outer catch ends the run.
                points = new GraphPoint2D[numOfPoints];
                for (int i = 0; i < numOfPoints; i++) {
                    if (fileReader.hasNext()) {
                        line = fileReader.nextLine();
                        // A line holding only one number leaves parts[1] out of range, and that
                        // exception reaches the outer catch.
                        String[] parts = line.split(" ");
                        // Splitting on a single space means two spaces or a tab between the
                        // numbers leaves an empty part, and parsing then fails and ends the run.
                        points[i] = new GraphPoint2D(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    } else {
                        System.out.println("ERROR - File - not enough points given");
                        System.exit(-2);
                    }

                }
                fileReader.close();
            }
        } catch (Exception exception) {
            System.out.println("ERROR - DATA LOADING, File error");
            exception.printStackTrace();
            System.exit(-2);
        }
        System.out.println("Loading finished");
        return points;
    }

    /**
     * Text that parses as an int is a point count for random generation; anything else is a file
     * name. For example "500" generates 500 points and writes 500Points(1).txt, while "data.txt"
     * loads that file. A count of zero or less exits with -1.
     */
    public GraphPoint2D[] getPoints(String input) {
        boolean from_file = false;
        try {
            int num_of_points = Integer.parseInt(input);
            if (num_of_points <= 0) {
                System.out.println("At least some points are needed. Please, try again.");
                printHelp();
                System.exit(-1);
            }
            generateRandomPoints(num_of_points);
        } catch (Exception exception) {
            from_file = true;

        }
        if (from_file) {
            points = loadData(input);
        }
        return points;
    }

    /**
     * Lists the argument positions Main reads: seven required ones, then the optional p- and r-
     * intervals.
     */
    public void printHelp() {
        System.out.println("\n ---HELP---");
        System.out.println();
        System.out.println("""
                1,  way/to/file.txt OR number_of_points""");
        System.out.println("""
                2,  i-num_of_iterations OR s-end_condition-control_iteration (end condition in (0,1))""");
        System.out.println("""
                3,  CREATE OR SEEK  --to create a hole or seek state of a position""");
        System.out.println("""
                4,  x_1             --coordinate of hole""");
        System.out.println("""
                5,  y_1             --coordinate of hole""");
        System.out.println("""
                6,  x_2             --coordinate of hole""");
        System.out.println("""
                7,  y_2             --coordinate of hole""");
        System.out.println("\n NON-COMPULSORY PARAMS \n");
        System.out.println("""
                p-num_of_iterations --iterations passed before print out""");
        System.out.println("""
                r-num_of_iterations --number of iterations before restart""");
    }

    /**
     * Draws each coordinate from [0,1) and saves the set to the first free file named
     * <pointNum>Points(k).txt.
     */
    public void generateRandomPoints(int pointNum) {
        points = new GraphPoint2D[pointNum];
        for (int i = 0; i < pointNum; i++) {
            double x = rand.nextDouble();
            double y = rand.nextDouble();
            points[i] = new GraphPoint2D(x, y);
        }
        String name = pointNum + "Points";
        save_points(name, points, 1);
    }

    /**
     * If the numbered file already exists, the call recurses with number+1, so with
     * 100Points(1).txt and 100Points(2).txt present the data goes to 100Points(3).txt. Any I/O
     * error exits with -3.
     */
    public void save_points(String fileName, GraphPoint2D[] points, int number) {
        File file = new File(fileName + "(" + number + ")" + ".txt");
        try {
            // try the next free numbered file name
            if (!file.createNewFile()) {
                save_points(fileName, points, number + 1);
            } else {
                System.out.println("Points saved: " + file.getName());
                FileWriter writer = new FileWriter(file);
                writer.write(points.length + "\n");
                for (int i = 0; i < points.length; i++) {
                    writer.write(points[i].getX() + " " + points[i].getY() + "\n");
                }
                writer.close();
            }
        } catch (Exception exception) {
            System.out.println("ERROR - POINTS SAVING");
            System.exit(-3);
        }
    }

    /**
     * Keeps the points outside the closed rectangle from topPosition (lower x and y) to
     * botPosition (upper x and y), as new objects in their original order. colors must be
     * index-aligned with points and at least as long. Both input arrays are changed in place, with
     * removed entries set to -1. With corners (0.2,0.2) and (0.4,0.4), a point at (0.3,0.3) is
     * removed and one at (0.5,0.1) is kept. If a lower corner value exceeds the upper one, nothing
     * is removed.
     */
    public GraphPoint2D[] createHoleInData(GraphPoint2D[] points, GraphPoint2D topPosition, GraphPoint2D botPosition, GraphPoint3D[] colors) {
        int counter = 0;
        // mark points inside the hole with -1
        for (int i = 0; i < points.length; i++) {
            if (points[i].getX() >= topPosition.getX() && points[i].getX() <= botPosition.getX()
                    && points[i].getY() >= topPosition.getY() && points[i].getY() <= botPosition.getY()) {
                points[i].setX(-1);
                points[i].setY(-1);
                colors[i].setX(-1);
                colors[i].setY(-1);
                colors[i].setZ(-1);
                counter++;
            }
        }
        // counter now holds how many points were marked, so both arrays get exactly the kept size.
        GraphPoint2D[] holedData = new GraphPoint2D[points.length - counter];
        holedColors = new GraphPoint3D[points.length - counter];
        counter = 0;
        // copy the unmarked points, skipping the marked ones
        for (int i = 0; i < holedData.length; i++) {
            if (points[counter].getX() == -1) {
                counter++;
                i--;
            } else {
                holedData[i] = new GraphPoint2D(points[counter].getX(), points[counter].getY());
                holedColors[i] = new GraphPoint3D(colors[counter].getX(), colors[counter].getY(), colors[counter].getZ());
                counter++;
            }
        }
        return holedData;
    }

    /**
     * Both ends 0 and 1 are accepted. A value outside them exits with -1, and unparsable text
     * exits with -5.
     */
    public double getcoordinate(String arg) {
        double coordinate = 0;
        try {
            coordinate = Double.parseDouble(arg);
            if (coordinate > 1 || coordinate < 0) {
                System.out.println("Hole out of space");
                System.exit(-1);
            }
        } catch (Exception exception) {
            System.out.println("ERROR - coordinates error");
            printHelp();
            System.exit(-5);
        }
        return coordinate;
    }

    /**
     * parts is the "s-condition[-control]" argument split on "-". The returned array has 2 values only
     * when a third part was given.
     */
    public double[] getEndCondition(String[] parts) {
        double condition = -1;
        double stopIterating = -1;
        // "s-0.05-100" gives {0.05, 100.0} and "s-0.05" gives {0.05}. A bare "s" has no parts[1],
        // which throws and exits with -5.
        try {
            condition = Double.parseDouble(parts[1]);
            if (condition > 1 || condition < 0) {
                System.out.println("endcondition is < 0, cannot be reached");
                System.out.println("end condition needs to be between 0 and 1");
                System.exit(-1);
            }
            if (parts.length == 3) {
                stopIterating = Double.parseDouble(parts[2]);
                return new double[]{condition, stopIterating};
            }
        } catch (Exception exception) {
            System.out.println("ERROR - endcondition error");
            System.exit(-5);
        }
        return new double[]{condition};
    }

    /**
     * Zero is accepted; Main then runs no iterations and only writes the end state. Unparsable or
     * negative text exits with -3.
     */
    public int getNumOfIterations(String arg) {
        int iterations = -1;
        try {
            iterations = Integer.parseInt(arg);
        } catch (Exception exception) {
            System.out.println("ERROR - not valid number of iterations");
            printHelp();
            System.exit(-3);
        }
        if (iterations < 0) {
            System.out.println("There must be at least '0' iterations done");
            printHelp();
            System.exit(-3);
        }
        return iterations;
    }

    /**
     * Returns 0 for a "p" prefix, 1 for "r" and 2 otherwise. Main may call it more than once per
     * argument, so an unknown prefix prints the skip message each time.
     */
    public int printOrReset(String arg) {
        String[] parts = arg.split("-");

        if (parts[0].equals("p")) {
            return 0;
        } else if (parts[0].equals("r")) {
            return 1;
        } else {
            System.out.println("Wrong 8th parameter, skipping.");
            return 2;
        }
    }

    /**
     * "p-25" gives 25. A missing, unparsable or non-positive number exits with -4.
     */
    public int printTime(String arg) {
        int iteration = -1;
        String[] parts = arg.split("-");
        try {
            iteration = Integer.parseInt(parts[1]);
            if (iteration <= 0) {
                System.out.println("ERROR - not valid iteration number");
                System.exit(-4);
            }
        } catch (Exception e) {
            System.out.println("ERROR - not valid 8th parameter");
            System.exit(-4);
        }
        return iteration;
    }

    /**
     * Parses the "r-" restart interval the same way printTime parses "p-".
     */
    public int resetTime(String arg) {
        int iteration = -1;
        String[] parts = arg.split("-");
        try {
            iteration = Integer.parseInt(parts[1]);
            if (iteration <= 0) {
                System.out.println("ERROR - not valid restart iteration");
                System.exit(-4);
            }
        } catch (Exception e) {
            System.out.println("ERROR - not valid restart iteration");
            System.exit(-4);
        }
        return iteration;
    }
}
