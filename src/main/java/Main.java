/*
 * Runs the whole experiment from the arguments: point source, stop rule, CREATE or SEEK, hole
 * corners x1 y1 x2 y2, and up to two optional p- or r- intervals. Points and settings come through
 * DataWorker, and CREATE first removes the points inside the hole. McQueen then moves one point
 * per iteration and writes images, point files and statistics lines at the chosen intervals. Main
 * and McQueen share the same points array, so each loop step sees the previous step's result.
 */
import java.util.Locale;

public class Main{
    public static void main(String[] args) {
        DataWorker dw = new DataWorker();
        // With fewer than seven arguments only help is printed; two to six arguments also print an
        // error first.
        if (args.length < 7) {
            if (args.length <= 1) {
                dw.printHelp();
            } else {
                System.out.println("ERROR - Wrong number of parameters");
                dw.printHelp();
            }
        }else{
            GraphPoint2D[] points = dw.getPoints(args[0]);
            double x1 = dw.getcoordinate(args[3]);
            double y1 = dw.getcoordinate(args[4]);
            double x2 = dw.getcoordinate(args[5]);
            double y2 = dw.getcoordinate(args[6]);
            double endcondition = -1;
            // The Integer.MAX_VALUE defaults keep i % interval from reaching 0 in any realistic
            // run, so without the option there is output only at the start and the end.
            double noprint_dataout = Integer.MAX_VALUE;
            int iterations = -1;
            int print = Integer.MAX_VALUE;
            int reset = Integer.MAX_VALUE;

            String[] stopRule = args[1].split("-");
            if (stopRule[0].equals("s")) {
                double[] conditions = dw.getEndCondition(stopRule);
                endcondition = conditions[0];
                if(conditions.length == 2){
                    noprint_dataout = conditions[1];
                }
            }else if (stopRule[0].equals("i")) {
                // For "i-200", stopRule[1] is "200". A bare "i" passes an empty string, which
                // fails parsing and exits.
                iterations = dw.getNumOfIterations(stopRule.length > 1 ? stopRule[1] : "");
            }else{
                System.out.println("ERROR - Wrong stop condition");
                dw.printHelp();
                System.exit(-3);
            }

            if(args.length == 8){
                if(dw.printOrReset(args[7]) == 0){
                    print = dw.printTime(args[7]);
                }else if(dw.printOrReset(args[7])==1){
                    reset = dw.resetTime(args[7]);
                }else{
                    System.out.println("ERROR - TODO");
                }
            }

            // With nine arguments, the 8th and 9th can be one p- and one r- option in either
            // order; the same letter given twice exits with -5.
            if (args.length == 9){
                if(dw.printOrReset(args[7]) == 0){
                    print= dw.printTime(args[7]);
                }else if(dw.printOrReset(args[7]) == 1){
                    reset = dw.resetTime(args[7]);
                }else{
                    System.out.println("ERROR");
                }

                if(dw.printOrReset(args[8]) == 0){
                    if(print == Integer.MAX_VALUE) {
                        print = dw.printTime(args[8]);
                    }else{
                        System.out.println("ERROR - parameter 'p' given twice");
                        dw.printHelp();
                        System.exit(-5);
                    }
                }
                if(dw.printOrReset(args[8]) == 1){
                    if(reset == Integer.MAX_VALUE){
                        reset = dw.resetTime(args[8]);
                    }else{
                        System.out.println("ERROR - parameter 'r' given twice");
                        dw.printHelp();
                        System.exit(-5);
                    }
                }
            }

            McQueen mcqueen = new McQueen(2016, 2016, points, x1, y1, x2, y2);
            // Both flags are false, so generate does no work here; this instance only supplies the
            // per-point colours passed to createHoleInData.
            mcqueen.generate(false, false, "McQueen - " + mcqueen.savePoints.length + "points - before deleting",0);

            GraphPoint3D[] colors = mcqueen.getColors();

            if(args[2].toLowerCase(Locale.ROOT).equals("create")){
                // colors and points are edited in place, and the new, shorter array replaces
                // points.
                points = dw.createHoleInData(points, new GraphPoint2D(x1, y1), new GraphPoint2D(x2, y2), colors);}
            else if(!args[2].toLowerCase(Locale.ROOT).equals("seek")){
                System.out.println("ERROR - command \'" + args[2] + "\' not recognized" );
                dw.printHelp();
                System.exit(-1);
            }

            // This instance moves the points inside the array Main holds.
            mcqueen = new McQueen(800, 800, points, x1, y1, x2, y2);
            // This first output also computes the averages that the end-condition loop reads
            // before its first step.
            mcqueen.generate(true, true, "McQueen - " + mcqueen.savePoints.length + " points - start", 0);

            int i = 1;

            if (iterations > 0) {
                while (i <= iterations) {
                    mcqueen.mcQueenCentralizationOfOnePoint();
                    mcqueen.generate(i % print == 0, i % noprint_dataout == 0, "McQueen -" + mcqueen.savePoints.length + " points, iteration no." + i, i);
                // Setting every update count back to 0 makes each point's next move a half-way
                // step again.
                if (i % reset == 0) {
                        System.out.println(i + " iterations passed, restarting algorithm");
                        for (int j = 0; j < mcqueen.savePoints.length; j++) {
                            mcqueen.savePoints[j].restartUpdating();
                        }
                    }
                    i++;
                }
            } else if (endcondition >= 0 && endcondition < 1) {
                // Loops while the mean of the overall and in-hole neighbour-distance averages
                // exceeds endcondition. These averages change only on iterations where generate
                // does work.
                while (((mcqueen.getAverage() + mcqueen.getAverage_inhole_distance())/2.) > endcondition) {
                    mcqueen.mcQueenCentralizationOfOnePoint();
                    mcqueen.generate(i % print == 0, i % noprint_dataout == 0, "McQueen - " + mcqueen.savePoints.length + " points, iteration no." + i, i);
                    if (i % reset == 0) {
                        System.out.println(i + " iterations passed, restarting algorithm");
                        for (int j = 0; j < mcqueen.savePoints.length; j++) {
                            mcqueen.savePoints[j].restartUpdating();
                        }
                    }
                    i++;
                }
            }
            // Iteration number 0 leaves success_rate at its last value, and this call overwrites
            // the points_iterno_0.txt written at the start.
            mcqueen.generate(true, true, "McQueen - " + mcqueen.savePoints.length + " end_state", 0);
            mcqueen.closeFile();

            System.out.println("Programm finished");
        }
    }
}
