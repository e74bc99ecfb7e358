/*
 * Tests Main end to end by starting it as a child JVM on the test classpath inside a temporary
 * directory, then checking its merged output, its exit code and the files it leaves there. Two
 * tests instead call DataWorker directly. run stores the exit value in a field that later
 * assertions read, so exitCode is meaningful only after a run. write and lines resolve names
 * against the same directory, so relative file arguments given to Main reach the files the helpers
 * create.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Main as its own process in a temporary directory, because it calls System.exit and writes
 * its output into the working directory.
 */
class MainTest {
    /**
     * Under the default per-method lifecycle each test gets a fresh instance and so a fresh
     * directory, which keeps output names such as 3Points(1).txt from colliding across tests.
     */
    @TempDir
    Path dir;
    /**
     * Overwritten by every run call, so it holds the exit value of the most recent process only.
     */
    int exitCode;

    String run(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"), "Main"));
        command.addAll(Arrays.asList(args));
        // Setting the working directory makes Main's output land in dir, and merging stderr puts
        // error messages into the returned string.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Reading to end of stream before waitFor stops the child from blocking on a full output
        // pipe.
        String output = new String(process.getInputStream().readAllBytes());
        // waitFor returns false on timeout, failing the test before exitValue could throw on a
        // running process.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        exitCode = process.exitValue();
        return output;
    }

    /**
     * Returns the bare name rather than a path because the child resolves it against dir, its
     * working directory.
     */
    String write(String name, String text) throws Exception {
        Files.writeString(dir.resolve(name), text);
        return name;
    }

    List<String> lines(String name) throws Exception {
        return Files.readAllLines(dir.resolve(name));
    }

    @Test
    void helpWithoutArgumentsAndErrorWithTooFew() throws Exception {
        assertTrue(run().contains("---HELP---"));
        // Three arguments are fewer than the six the other calls use, so the error and the help
        // text are both expected.
        String output = run("5", "i-1", "SEEK");
        assertTrue(output.contains("ERROR - Wrong number of parameters") && output.contains("---HELP---"));
    }

    @Test
    void randomPointsAreSavedUnderTheNextFreeNameAndReadBack() throws Exception {
        // Two identical runs: the first writes 3Points(1).txt, the second takes the next free
        // name, 3Points(2).txt.
        run("3", "i-0", "SEEK", "0", "0", "1", "1");
        run("3", "i-0", "SEEK", "0", "0", "1", "1");
        assertTrue(Files.exists(dir.resolve("3Points(1).txt")));
        GraphPoint2D[] points = new DataWorker().loadData(dir.resolve("3Points(2).txt").toString());
        assertEquals(3, points.length);
        for (GraphPoint2D point : points) {
            assertTrue(point.getX() >= 0 && point.getX() < 1 && point.getY() >= 0 && point.getY() < 1);
        }
    }

    @Test
    void createRemovesThePointsInTheHoleAndRunsOnWithTheRest() throws Exception {
        // With the inclusive hole from 0.3 to 0.6, the points (0.5, 0.5) and (0.3, 0.6) fall
        // inside and are removed, leaving 2.
        String file = write("pts.txt", "4\n0.1 0.1\n0.5 0.5\n0.3 0.6\n0.9 0.2\n");
        assertTrue(run(file, "i-0", "CREATE", "0.3", "0.3", "0.6", "0.6").contains("Programm finished"));
        assertTrue(Files.exists(dir.resolve("McQueen - 2 points - start.png")));
        // The saved file holds the point count on the first line, then one "x y" pair per line.
        assertEquals(List.of("2", "0.1 0.1", "0.9 0.2"), lines("points_iterno_0.txt"));
    }

    @Test
    void createHoleInDataKeepsThePointsOutsideTheInclusiveRectangleWithTheirColours() {
        // (0.3, 0.6) lies on the hole's edge and (0.4, 0.4) inside, so indices 0, 2 and 4 survive.
        GraphPoint2D[] points = {new GraphPoint2D(0.1, 0.1), new GraphPoint2D(0.3, 0.6), new GraphPoint2D(0.7, 0.5),
                new GraphPoint2D(0.4, 0.4), new GraphPoint2D(0.9, 0.9)};
        GraphPoint3D[] colors = new GraphPoint3D[points.length];
        for (int i = 0; i < colors.length; i++) {
            // Each colour encodes its index (x = i, z = 100 i), so the kept colours show they
            // stayed paired with their points.
            colors[i] = new GraphPoint3D(i, 10 * i, 100 * i);
        }
        DataWorker dw = new DataWorker();
        GraphPoint2D[] kept = dw.createHoleInData(points, new GraphPoint2D(0.3, 0.3), new GraphPoint2D(0.6, 0.6), colors);
        assertEquals("[0.1 0.1, 0.7 0.5, 0.9 0.9]", Arrays.toString(kept));
        // holedColors is read from the DataWorker after createHoleInData has run.
        assertArrayEquals(new int[]{0, 2, 4}, Arrays.stream(dw.holedColors).mapToInt(GraphPoint3D::getX).toArray());
        assertArrayEquals(new int[]{0, 200, 400}, Arrays.stream(dw.holedColors).mapToInt(GraphPoint3D::getZ).toArray());
    }

    @Test
    void seekKeepsAllPointsAndTheLongestOutholeDistanceSkipsPointsInTheHole() throws Exception {
        // Two points sit inside the hole, and 19 steps times 4 edge points outside it give 76
        // more, 78 in all.
        StringBuilder ring = new StringBuilder("78\n0.15 0.5\n0.85 0.5\n");
        for (int k = 1; k < 20; k++) {
            ring.append("0.02 ").append(k / 20.).append("\n0.98 ").append(k / 20.).append('\n')
                    .append(k / 20.).append(" 0.02\n").append(k / 20.).append(" 0.98\n");
        }
        run(write("ring.txt", ring.toString()), "i-0", "SEEK", "0.1", "0.1", "0.9", "0.9");
        assertEquals("78", lines("points_iterno_0.txt").get(0));
        String[] statistics = lines("Statistics.txt").get(0).split(" ");
        assertEquals(0.594, Double.parseDouble(statistics[1]), 0.001);
        // 0.7 is 0.85 - 0.15, the gap between the two points inside the hole.
        assertEquals(0.7, Double.parseDouble(statistics[4]), 1e-9);
    }

    @Test
    void iterationsStopAfterN() throws Exception {
        // p-1 prints after every iteration, so iteration 3 has an image but i-3 stops before a
        // fourth.
        run("6", "i-3", "SEEK", "0", "0", "1", "1", "p-1");
        assertTrue(Files.exists(dir.resolve("McQueen -6 points, iteration no.3.png")));
        assertFalse(Files.exists(dir.resolve("McQueen -6 points, iteration no.4.png")));
        assertTrue(Files.exists(dir.resolve("McQueen - 6 end_state.png")));
    }

    @Test
    void endConditionIteratesUntilPointsFillTheHole() throws Exception {
        // All four corner points lie outside the hole from 0.2 to 0.8, so CREATE removes none.
        String file = write("pts.txt", "4\n0.1 0.1\n0.1 0.9\n0.9 0.1\n0.9 0.9\n");
        assertTrue(run(file, "s-0.99-1", "CREATE", "0.2", "0.2", "0.8", "0.8").contains("Programm finished"));
        List<String> statistics = lines("Statistics.txt");
        assertEquals("Infinity", statistics.get(0).split(" ")[5]);
        String[] last = statistics.get(statistics.size() - 1).split(" ");
        // The run must end only once the mean of columns 2 and 5 has fallen to 0.99 or below.
        assertTrue((Double.parseDouble(last[2]) + Double.parseDouble(last[5])) / 2 <= 0.99);
        assertTrue(Files.exists(dir.resolve("points_iterno_1.txt")));
    }

    @Test
    void printWritesImageStatisticsAndPointsEveryNIterations() throws Exception {
        run("5", "i-4", "SEEK", "0", "0", "1", "1", "p-2");
        BufferedImage image = ImageIO.read(new File(dir.toFile(), "McQueen -5 points, iteration no.2.png"));
        assertEquals(800, image.getWidth());
        assertEquals(800, image.getHeight());
        // With i-4 and p-2, images exist for iterations 2 and 4 only, and no points file is
        // written for 3.
        assertTrue(Files.exists(dir.resolve("McQueen -5 points, iteration no.4.png")));
        assertFalse(Files.exists(dir.resolve("points_iterno_3.txt")));
        // A count line plus five points.
        assertEquals(6, lines("points_iterno_4.txt").size());
        // start, iterations 2 and 4, end state
        assertEquals(4, lines("Statistics.txt").size());
        assertEquals(7, lines("Statistics.txt").get(1).split(" ").length);
    }

    @Test
    void restartComesAfterEveryNIterations() throws Exception {
        String output = run("5", "i-3", "SEEK", "0", "0", "1", "1", "r-2");
        assertTrue(output.contains("2 iterations passed, restarting algorithm"));
        // With r-2 and only three iterations, a single restart follows iteration 2.
        assertEquals(1, output.split("restarting").length - 1);
    }

    @Test
    void errorsEndWithTheirMessageAndExitCode() throws Exception {
        write("empty.txt", "");
        write("bad.txt", "abc\n");
        write("few.txt", "3\n0.1 0.2\n");
        // Each row gives the argument string, an expected fragment of the output, and the exit
        // code.
        Object[][] cases = {
                {"missing.txt i-1 SEEK 0 0 1 1", "not found", 254},
                {"empty.txt i-1 SEEK 0 0 1 1", "File is empty", 254},
                {"bad.txt i-1 SEEK 0 0 1 1", "File is in wrong format", 254},
                {"few.txt i-1 SEEK 0 0 1 1", "not enough points given", 254},
                {"2 i-1 SEEK 0 0 1.5 1", "Hole out of space", 255},
                {"2 i-1 SEEK 0 x 1 1", "ERROR - coordinates error", 251},
                {"2 q-1 SEEK 0 0 1 1", "ERROR - Wrong stop condition", 253},
                {"2 i-1 FOO 0 0 1 1", "ERROR - command 'FOO' not recognized", 255},
                {"2 i-1 SEEK 0 0 1 1 p-0", "ERROR - not valid iteration number", 252},
                {"2 i-1 SEEK 0 0 1 1 r-0", "ERROR - not valid restart iteration", 252},
                {"2 i-1 SEEK 0 0 1 1 p-a", "ERROR - not valid 8th parameter", 252},
                {"2 i-1 SEEK 0 0 1 1 p-1 p-2", "ERROR - parameter 'p' given twice", 251},
                {"2 i-1 SEEK 0 0 1 1 r-1 r-2", "ERROR - parameter 'r' given twice", 251},
        };
        for (Object[] c : cases) {
            String output = run(((String) c[0]).split(" "));
            assertTrue(output.contains((String) c[1]), c[0] + ": " + output);
            assertEquals(c[2], exitCode, (String) c[0]);
        }
        // A missing input file must not be created by the failed run.
        assertFalse(Files.exists(dir.resolve("missing.txt")));
    }
}
