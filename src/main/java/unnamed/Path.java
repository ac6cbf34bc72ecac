/*
 * Turns SVG path data, or two arrays of float coordinates, into one flat list of fixed point
 * points, then lets callers sample position and tangent along it by a parameter that grows with
 * the length covered. Parsing runs parseCommands, which reduces every command to move, line or
 * cubic entries in absolute coordinates (arcs through arcToCubics). buildArrays then splits each
 * cubic with countSubdivisions and subdivideCubic and joins all points into one array. Both
 * constructors end with computeProgress, which must run after xs and ys are filled, because sample
 * and clampFraction read the progress table and closed flag it builds. sample keeps its last point
 * in shared cache fields, so an X call followed by a Y call at the same parameter computes the
 * point once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A path in fixed point coordinates, parsed from SVG path data or built from
 * a polyline. Curves and arcs are flattened to line segments, and the path is
 * traversed by a parameter in the [0..65536] range, proportional to the length
 * covered. Closed paths wrap the parameter around, open ones clamp it.
 */
public final class Path {
    /**
     * Equal to the length of xs; every index loop and the end point lookups rely on it.
     */
    public final int pointCount;
    /* flattened points, in fixed point coordinates */
    public final int[] xs;
    /**
     * Same length as xs; each index pairs with the same index in xs to form one flattened point.
     */
    public final int[] ys;
    /* parameter in [0..65536] at which each point is reached */
    private final int[] progress;
    /**
     * Sum of all segment lengths as returned by FixedMath.distance, filled by computeProgress and
     * used as the divisor of each point's share of the path.
     */
    private int totalLength;
    /**
     * True when the first and last points are exactly equal in fixed point; it makes clampFraction
     * wrap the parameter instead of clamping it.
     */
    private boolean closed;
    /**
     * Parameter of the point held in cachedPoint; -1 never matches, because clampFraction only
     * yields values in 0..65536, so the first sample always computes.
     */
    private transient int cachedKey = -1;
    /**
     * Holds the X at index 0 and the Y at index 1 for cachedKey, so sample can answer either
     * channel from one computation.
     */
    private transient int[] cachedPoint = new int[2];

    /**
     * Parses a SVG "path" compatible data string.
     * @param data the "d" string
     */
    public Path(String data) {
        // The parsed entries are flattened into two parallel arrays: index 0 holds the X values,
        // index 1 the Y values.
        int[][] points = buildArrays(parseCommands(data));
        this.xs = points[0];
        this.ys = points[1];
        pointCount = xs.length;
        progress = new int[pointCount];
        // Must follow the array assignments, since it reads xs, ys and pointCount to fill progress
        // and closed.
        computeProgress();
    }

    /**
     * Creates a SVG "polyline" or "polygon" compatible Path.
     * @param x float values of the horizontal coordinates, in user unit
     * @param y float values of the vertical coordinates, in user unit
     */
    public Path(float[] x, float[] y) {
        xs = toFixedArray(x);
        ys = toFixedArray(y);
        // The count comes from x only, so y must hold at least as many values, or computeProgress
        // indexes past its end.
        pointCount = x.length;
        progress = new int[pointCount];
        computeProgress();
    }

    /**
     * Converts each value of the array to fixed point.
     */
    private static int[] toFixedArray(float[] values) {
        // Each float is converted on its own with FixedMath.toFixed; the input array is left
        // unchanged.
        int[] fixed = new int[values.length];
        for (int i = 0; i < values.length; ++i) {
            fixed[i] = FixedMath.toFixed(values[ i]);
        }
        return fixed;
    }

    /**
     * Fills progress so it starts at 0, never decreases and ends at 65536, the order the bisection
     * in sample needs, and sets closed.
     */
    private void computeProgress() {
        totalLength = 0;
        // Needs at least one point: with none, the size here is -1 and NegativeArraySizeException
        // is thrown.
        final int lengths[] = new int[pointCount - 1];

        // lengths between indexed points
        for (int i = 0; i < pointCount - 1; ++i) {
            // Stores each segment length and adds it to the running total in one step, so the
            // second loop can reuse the lengths without recomputing them.
            totalLength += lengths[i] = FixedMath.distance(xs[i], ys[i], xs[i + 1], ys[i + 1]);
        }

        // progress where each point is reached
        progress[0] = 0;
        // The last point is pinned to 65536 rather than computed, so rounding never leaves the end
        // unreachable; with a single point this overwrites the 0 just set.
        progress[pointCount -1] = 65536;
        int covered = 0;
        for (int i = 1; i < pointCount -1; ++i) {
            covered += lengths[i - 1];
            // Each inner point gets its covered length as a share of the total; for segments of 3
            // and 1 units, the middle point gets the share of 3 out of 4, three quarters of the
            // range (49152).
            progress[i] = FixedMath.ratio(covered, totalLength);
        }
        // Exact fixed point equality: a path that ends very near, but not on, its start point is
        // treated as open.
        closed =(xs[0] == xs[pointCount - 1]
                && ys[0] == ys[pointCount - 1]);
    }

    /**
     * Abscissa of the path's last point, converted from fixed point.
     */
    public final int getEndX() {
        // For a closed path this is also the first point, converted back from fixed point.
        return FixedMath.fromFixed(xs[pointCount - 1]);
    }

    /**
     * Ordinate of the path's last point, converted from fixed point.
     */
    public final int getEndY() {
        return FixedMath.fromFixed(ys[pointCount - 1]);
    }

    /**
     * @return the tangent angle of the path at the given parameter.
     */
    public final double tangentAngle(double parameter) {
        return FixedMath.toDouble(sample(2, fractionToFixed(parameter)));
    }

    /**
     * Sets the "x" and "y" properties to the point at the given parameter.
     */
    public final void applyPosition(Actor that, double parameter) {
        // Both coordinates use the same fixed parameter, so the Y sample reuses the point the X
        // sample stored in cachedPoint.
        int f = fractionToFixed(parameter);
        that.posX.setValue(sample(0, f));
        that.posY.setValue(sample(1, f));
    }

    /**
     * Same as the fixed point version, with the start and end parameters
     * converted to fixed point and no orientation.
     */
    public final void animate(Sequence seq, Actor that,
                              double startPos, double endPos, int length, Ease ease, int waitBefore) {
        // Converts both parameters with FixedMath.toFixed and passes false for the orientation
        // flag to the fixed point overload.
        animate(seq, that, false,
                FixedMath.toFixed(startPos), FixedMath.toFixed(endPos), length, ease, waitBefore);
    }

    /**
     * Moves the actor's x and y along the path, between two fixed [0..65536]
     * parameters: directly on the actor when seq is null, else through seq.
     * @param that Actor
     * @param orientate not used
     * @param rateStart start point as fixed [0..65536] parameter
     * @param rateEnd end point as fixed [0..65536] parameter
     * @param length
     * @param ease
     * @param waitBefore
     */
    public void animate(Sequence seq, Actor that,
                        boolean orientate,
                        int rateStart, int rateEnd, int length, Ease ease, int waitBefore) {
        // Channel numbers follow sample: 0 for X and 1 for Y.
        ScaledBar moveX = new ScaledBar(
                this, 0/*X*/,
                rateStart, rateEnd, length, ease, waitBefore);
        ScaledBar moveY = new ScaledBar(
                this, 1/*Y*/,
                rateStart, rateEnd, length, ease, waitBefore);
        new ScaledBar(
                this, 2/*R*/,
                rateStart, rateEnd, length, ease, waitBefore);
        // Without a sequence, both coordinate bars are played on the actor's properties at once.
        if (seq == null) {
            that.posX.play(moveX);
            that.posY.play(moveY);
            return;
        }
        // With a sequence, the same two bars are handed to it together with the properties they
        // drive.
        seq.schedule(that.posX, moveX);
        seq.schedule(that.posY, moveY);
    }

    private int fractionToFixed(double position) {
        // Clamped or wrapped at once, so callers holding a double never pass an out-of-range
        // parameter to sample.
        return clampFraction(FixedMath.toFixed(position));
    }

    private int clampFraction(int position) {
        // On a closed path only the low 16 bits are kept, so 70000 wraps to 4464 and -1 to 65535;
        // exactly 65536 is kept so the end of the loop stays reachable.
        if (closed) {
            if (position != 65536)
                position &= 0xffff;
        } else {
            // On an open path values outside the range stick to the nearest end: 70000 gives 65536
            // and -5 gives 0.
            position = FixedMath.clamp(position,0, 65536);
        }
        return position;
    }

    /**
     * Samples the path at a fixed [0..65536] parameter.
     * @return the X value for channel 0, the Y value for channel 1,
     *         the tangent angle for any other channel
     */
    int sample(int channel, int position) {
        // Clamped again because the package-level callers may pass raw fixed values.
        position = clampFraction(position);
        if (channel == 0 || channel == 1) {
            // Only the X and Y channels use the cache; the tangent branch never reads or changes
            // it.
            if (position != cachedKey) {
                cachedKey = position;
                // The ends are answered directly, which also covers a one-point path, where no
                // segment can be searched.
                if (position == 0) {
                    cachedPoint[0] = xs[0];
                    cachedPoint[1] = ys[0];
                } else if (position == 65536) {
                    cachedPoint[0] = xs[pointCount - 1];
                    cachedPoint[1] = ys[pointCount - 1];
                } else {
                    /* Bisection search */
                    int lowIndex = 0;
                    // The search keeps progress[lowIndex] <= position < progress[highIndex] and
                    // stops once the two indices are adjacent.
                    int highIndex = pointCount - 1;
                    while (highIndex - lowIndex > 1) {
                        final int pivot = (lowIndex + highIndex) >>> 1;
                        if (progress[pivot] > position) {
                            highIndex = pivot;
                        } else {
                            lowIndex = pivot;
                        }
                    }
                    // The indices can only be equal when the path has one point, since the loop
                    // otherwise stops with them one apart.
                    if (highIndex == lowIndex) {
                        cachedPoint[0] = xs[lowIndex];
                        cachedPoint[1] = ys[lowIndex];
                    } else {
                        // interpolation
                        final int gap = position - progress[lowIndex]; // fixed
                        // With progress 0, 32768 and 65536 and a position of 49152, lowIndex is 1,
                        // highIndex 2, gap 16384 and total 32768, so the point lies halfway along
                        // the second segment.
                        final int total = progress[highIndex] - progress[lowIndex];
                        cachedPoint[0] =  xs[lowIndex] + FixedMath.lerp(xs[highIndex] - xs[lowIndex], gap, total);
                        cachedPoint[1] =  ys[lowIndex] + FixedMath.lerp(ys[highIndex] - ys[lowIndex], gap, total);
                    }
                }
            }
            // Returns the X or Y value of the cached point, whichever channel was asked for.
            return cachedPoint[channel];
        } else /* tangent angle */ {
            // Same bisection as the position branch, finding the segment the position falls in; it
            // needs at least two points.
            int lowIndex = 0;
            int highIndex = pointCount - 1;
            while (highIndex - lowIndex > 1) {
                final int pivot = (lowIndex + highIndex) >>> 1;
                if (progress[pivot] > position) {
                    highIndex = pivot;
                } else {
                    lowIndex = pivot;
                }
            }
            // Direction of the current segment, with the Y difference first and the X difference
            // second.
            final int thisAngle = FixedMath.angleOf(
                    ys[lowIndex + 1] - ys[lowIndex],
                    xs[lowIndex + 1] - xs[lowIndex]);
            // The last segment has no next segment to blend toward, so its own angle is returned.
            if (lowIndex == pointCount - 2) {
                return thisAngle;
            }
            final int nextAngle = FixedMath.angleOf(
                    ys[lowIndex + 2] - ys[lowIndex + 1],
                    xs[lowIndex + 2] - xs[lowIndex + 1]);
            // take the shorter way round
            int delta = nextAngle - thisAngle;
            // Adding or subtracting one full turn picks the smaller rotation: a delta of -0.9 of a
            // turn becomes +0.1 of a turn.
            if (Math.abs(delta + FixedMath.FULL_TURN) < Math.abs(delta)) {
                delta += FixedMath.FULL_TURN;
            } else if (Math.abs(delta - FixedMath.FULL_TURN) < Math.abs(delta)) {
                delta -= FixedMath.FULL_TURN;
            }
            // interpolation
            final int gap = position - progress[lowIndex]; // fixed
            final int total = progress[lowIndex + 1] - progress[lowIndex];
            // The angle moves from this segment's direction toward the next one's across the
            // segment, reaching the next direction at the shared point.
            return thisAngle + FixedMath.lerp(delta, gap, total);
        }
    }

    /* Parsing
    * ---------------------------------------------------------------*/
    private static ArrayList parseCommands(String shape) {
        // Lets S and T know whether the previous command left a control point to reflect.
        String previousCommand = "";
        // Last second control point of a cubic, or the control point of a quadratic, in absolute
        // coordinates.
        float previousCtrlX = 0;
        float previousCtrlY = 0;
        float currentX = 0;
        float currentY = 0;
        // Start of the current subpath, set by the first pair of each M command and used by Z to
        // close it.
        float originX = 0;
        float originY = 0;

        /*
         * Each entry is a float array whose first value is the kind:
         * 0 moves to [1..2], 1 draws a line to [1..2],
         * 2 draws a cubic bezier with controls [1..4] and end point [5..6].
         * Relative commands are converted to absolute coordinates,
         * quadratic curves and arcs are converted to cubic curves.
         * Pairs after the first one of an "M" command draw lines.
         */
        ArrayList shapes = new ArrayList();
        shape = shape.trim();
        // With the return flag set, each command letter comes back as its own token, and the text
        // between two letters comes back as one number token.
        StringTokenizer tok =
                new StringTokenizer(shape, "MmLlHhVvAaQqTtCcSsZz", true);
        while (tok.hasMoreTokens()) {
            String command = tok.nextToken();
            // Skips the whitespace found between a number list and the next command letter.
            if (command.trim().length() == 0) {
                continue;
            }

            float[] floatCommands;
            boolean relative = false;
            // A lowercase letter marks relative coordinates; after this it is uppercased so only
            // the uppercase names are matched below.
            if (command.length() == 1 && Character.isLowerCase(command.charAt(0))) {
                command = command.toUpperCase();
                relative = true;
            }

            if ("Z".equals(command)) {
                // A closing line is only added when the current point is away from the origin, so
                // a path already ending on its start gains no zero-length segment.
                if (currentX != originX || currentY != originY) {
                    shapes.add(new float[]{1,
                            originX, originY});
                    currentX = originX;
                    currentY = originY;
                }
            } else {
                // The token after any non-Z command letter is read as that command's number list.
                floatCommands = parseNumbers(tok.nextToken());
                if ("M".equals(command)) {
                    checkArgCount(command, floatCommands, 2);
                    // Only the first pair moves; later pairs draw lines, each relative pair offset
                    // from the point the previous pair reached: "m 1 1 2 2" moves to (1,1), then
                    // draws to (3,3).
                    for (int f = 0; f < floatCommands.length; f += 2) {
                        float moveToX = floatCommands[f];
                        float moveToY = floatCommands[f + 1];
                        if (relative) {
                            moveToX += currentX;
                            moveToY += currentY;
                        }
                        if (f == 0) {
                            shapes.add(new float[]{0, moveToX, moveToY});
                            originX = moveToX;
                            originY = moveToY;
                        } else {
                            shapes.add(new float[]{1, moveToX, moveToY});
                        }
                        currentX = moveToX;
                        currentY = moveToY;
                    }
                } else if ("L".equals(command)) {
                    checkArgCount(command, floatCommands, 2);
                    for (int f = 0; f < floatCommands.length; f += 2) {
                        float lineToX = floatCommands[f];
                        float lineToY = floatCommands[f + 1];
                        if (relative) {
                            lineToX += currentX;
                            lineToY += currentY;
                        }
                        shapes.add(new float[]{1, lineToX, lineToY});
                        currentX = lineToX;
                        currentY = lineToY;
                    }
                } else if ("H".equals(command)) {
                    // H and V take one number per line and keep the other coordinate at the
                    // current value.
                    for (int f = 0; f < floatCommands.length; f++) {
                        float lineToX = floatCommands[f];
                        if (relative) {
                            lineToX += currentX;
                        }
                        shapes.add(new float[]{1, lineToX, currentY});
                        currentX = lineToX;
                    }
                } else if ("V".equals(command)) {
                    for (int f = 0; f < floatCommands.length; f++) {
                        float lineToY = floatCommands[f];
                        if (relative) {
                            lineToY += currentY;
                        }
                        shapes.add(new float[]{1, currentX, lineToY});
                        currentY = lineToY;
                    }
                } else if ("C".equals(command)) {
                    // All three points of a relative pair are offset from the same current point,
                    // the one before the curve.
                    checkArgCount(command, floatCommands, 6);
                    for (int f = 0; f < floatCommands.length; f += 6) {
                        float bezier1X = floatCommands[f];
                        float bezier1Y = floatCommands[f + 1];
                        float bezier2X = floatCommands[f + 2];
                        float bezier2Y = floatCommands[f + 3];
                        float bezier3X = floatCommands[f + 4];
                        float bezier3Y = floatCommands[f + 5];
                        if (relative) {
                            bezier1X += currentX;
                            bezier1Y += currentY;
                            bezier2X += currentX;
                            bezier2Y += currentY;
                            bezier3X += currentX;
                            bezier3Y += currentY;
                        }
                        shapes.add(new float[]{2,
                                bezier1X, bezier1Y, bezier2X, bezier2Y, bezier3X, bezier3Y});
                        currentX = bezier3X;
                        currentY = bezier3Y;
                        // Saved so a following S can mirror it.
                        previousCtrlX = bezier2X;
                        previousCtrlY = bezier2Y;
                    }
                } else if ("S".equals(command)) {
                    checkArgCount(command, floatCommands, 4);
                    for (int f = 0; f < floatCommands.length; f += 4) {
                        float bezier2X = floatCommands[f];
                        float bezier2Y = floatCommands[f + 1];
                        float bezier3X = floatCommands[f + 2];
                        float bezier3Y = floatCommands[f + 3];
                        if (relative) {
                            bezier2X += currentX;
                            bezier2Y += currentY;
                            bezier3X += currentX;
                            bezier3Y += currentY;
                        }
                        float bezier1X;
                        float bezier1Y;
                        // The first control point mirrors the previous second control point
                        // through the current point: at (10,0) with a previous control at (8,2) it
                        // becomes (12,-2); with no C or S before, it falls on the current point.
                        if (f > 0 || "C".equals(previousCommand) || "S".equals(previousCommand)) {
                            bezier1X = currentX * 2 - previousCtrlX;
                            bezier1Y = currentY * 2 - previousCtrlY;
                        } else {
                            bezier1X = currentX;
                            bezier1Y = currentY;
                        }
                        shapes.add(new float[]{2,
                                bezier1X, bezier1Y, bezier2X, bezier2Y, bezier3X, bezier3Y});
                        currentX = bezier3X;
                        currentY = bezier3Y;
                        previousCtrlX = bezier2X;
                        previousCtrlY = bezier2Y;
                    }
                } else if ("Q".equals(command)) {
                    // Quadratics are raised to cubics, so buildArrays only has to handle one curve
                    // kind.
                    checkArgCount(command, floatCommands, 4);
                    for (int f = 0; f < floatCommands.length; f += 4) {
                        float srcCurveX = floatCommands[f];
                        float srcCurveY = floatCommands[f + 1];
                        float srcEndX = floatCommands[f + 2];
                        float srcEndY = floatCommands[f + 3];
                        if (relative) {
                            srcCurveX += currentX;
                            srcCurveY += currentY;
                            srcEndX += currentX;
                            srcEndY += currentY;
                        }
                        // Each cubic control point sits two thirds of the way from an end toward
                        // the quadratic control: from (0,0) through (3,3) to (6,0) gives controls
                        // (2,2) and (4,2).
                        float bezier1X = (currentX + 2 * srcCurveX) / 3;
                        float bezier1Y = (currentY + 2 * srcCurveY) / 3;
                        float bezier2X = (srcEndX + 2 * srcCurveX) / 3;
                        float bezier2Y = (srcEndY + 2 * srcCurveY) / 3;
                        float bezier3X = srcEndX;
                        float bezier3Y = srcEndY;
                        shapes.add(new float[]{2,
                                bezier1X, bezier1Y, bezier2X, bezier2Y, bezier3X, bezier3Y});
                        currentX = bezier3X;
                        currentY = bezier3Y;
                        // The quadratic control, not the cubic one, is kept, because a following T
                        // mirrors that point.
                        previousCtrlX = srcCurveX;
                        previousCtrlY = srcCurveY;
                    }
                } else if ("T".equals(command)) {
                    checkArgCount(command, floatCommands, 2);
                    for (int f = 0; f < floatCommands.length; f += 2) {
                        float bezier3X = floatCommands[f];
                        float bezier3Y = floatCommands[f + 1];
                        if (relative) {
                            bezier3X += currentX;
                            bezier3Y += currentY;
                        }
                        float curveX;
                        float curveY;
                        // The implied quadratic control mirrors the previous one through the
                        // current point, or falls on the current point when no Q or T came before,
                        // which gives a straight curve.
                        if (f > 0 || "Q".equals(previousCommand) || "T".equals(previousCommand)) {
                            curveX = currentX * 2 - previousCtrlX;
                            curveY = currentY * 2 - previousCtrlY;
                        } else {
                            curveX = currentX;
                            curveY = currentY;
                        }
                        float bezier1X = (currentX + 2 * curveX) / 3;
                        float bezier1Y = (currentY + 2 * curveY) / 3;
                        float bezier2X = (bezier3X + 2 * curveX) / 3;
                        float bezier2Y = (bezier3Y + 2 * curveY) / 3;
                        shapes.add(new float[]{2,
                                bezier1X, bezier1Y, bezier2X, bezier2Y, bezier3X, bezier3Y});
                        currentX = bezier3X;
                        currentY = bezier3Y;
                        previousCtrlX = curveX;
                        previousCtrlY = curveY;
                    }
                } else if ("A".equals(command)) {
                    // Each arc takes seven numbers: two radii, rotation in degrees, the large-arc
                    // and sweep flags, and the end point.
                    checkArgCount(command, floatCommands, 7);
                    for (int f = 0; f < floatCommands.length; f += 7) {
                        float arcRX = floatCommands[f];
                        float arcRY = floatCommands[f + 1];
                        // The rotation is reduced modulo 360 before conversion to radians.
                        float rotation = (float) Math.toRadians(floatCommands[f + 2] % 360);
                        boolean large_flag = floatCommands[f + 3] != 0;
                        boolean sweep_flag = floatCommands[f + 4] != 0;
                        float arcX = floatCommands[f + 5];
                        float arcY = floatCommands[f + 6];
                        if (relative) {
                            arcX += currentX;
                            arcY += currentY;
                        }
                        // An arc ending where it starts adds nothing, but the current point is
                        // still updated below.
                        if (currentX != arcX || currentY != arcY) {
                            // A zero radius makes the arc a straight line to its end point.
                            if (arcRX == 0 || arcRY == 0) {
                                shapes.add(new float[]{1, arcX, arcY});
                            } else {
                                shapes.addAll(arcToCubics(
                                        currentX, currentY, arcRX, arcRY, rotation, large_flag, sweep_flag, arcX, arcY));
                            }
                        }
                        currentX = arcX;
                        currentY = arcY;
                    }
                } else {
                    // Any token that is neither a known letter nor whitespace ends parsing with
                    // this exception.
                    throw new IllegalArgumentException("Not a supported command: "+command);
                }
            }
            // Updated for every command, Z included, so S and T only reflect after a directly
            // preceding curve of their own family.
            previousCommand = command;
        }
        return shapes;
    }

    /**
     * Generates a list of cubic curves from an elliptic arc, one curve for
     * each quarter turn or less.
     *
     * @param x1 abscissa start
     * @param y1 ordinate start
     * @param mRX x radius
     * @param mRY y radius
     * @param phi rotation, in radians
     * @param largeArc Specifies whether the arc should sweep more than PI radians
     *   (a large angle sweep).
     * @param sweep Specifies whether the arc goes in the positive angle direction
     * @param x2 end abscissa
     * @param y2 end ordinate
     * @return a list of flag shape commands
     */
    private static ArrayList arcToCubics(
            float x1, float y1, float mRX, float mRY,
            float phi /* radian */,
            boolean largeArc, boolean sweep,
            float x2, float y2) {
        // Uses the center form of the ellipse: finds its center and the start and swept angles,
        // then emits one cubic per quarter turn.
        ArrayList cubicFlags = new ArrayList();
        // Half the chord from end to start, the vector the center calculation works from.
        final float dx2 = (x1 - x2) / 2.0f;
        final float dy2 = (y1 - y2) / 2.0f;

        // Step 1 : Compute (x1', y1')
        final float cosPhi = (float) Math.cos(phi);
        final float sinPhi = (float) Math.sin(phi);
        // Rotates the half chord by -phi into the ellipse's own axes.
        final float x1Prime = cosPhi * dx2 + sinPhi * dy2;
        final float y1Prime = -sinPhi * dx2 + cosPhi * dy2;

        // Step 2 : Compute (cx', cy')
        final float x1Sq = x1Prime * x1Prime;
        final float y1Sq = y1Prime * y1Prime;
        // Negative radii are treated as their absolute values.
        mRX = Math.abs(mRX);
        mRY = Math.abs(mRY);
        float rxSq = mRX * mRX;
        float rySq = mRY * mRY;
        // Above 1 the radii are too small to span the two points, so both are scaled by its square
        // root: radii 1 and 1 with a chord of 4 give a lambda of 4 and radii of 2.
        final float lambda = // Ensure the radii reach the end point
                x1Sq / rxSq + y1Sq / rySq;
        if (lambda > 1) {
            final float radiiScale = (float) Math.sqrt(lambda);
            mRX = radiiScale * mRX;
            mRY = radiiScale * mRY;
            rxSq = mRX * mRX;
            rySq = mRY * mRY;
        }
        // Math.max keeps rounding from producing the root of a small negative number; after
        // scaling, the value is zero and the center lies at the chord midpoint.
        float coeficient = (float) Math.sqrt(Math.max(0f,
                (rxSq * rySq - rxSq * y1Sq - rySq * x1Sq) / (rxSq * y1Sq + rySq * x1Sq)));

        // The sign chooses between the two possible centers according to the two flags.
        if (largeArc == sweep) {
            coeficient = -coeficient;
        }
        final float cxPrime = coeficient * mRX * y1Prime / mRY;
        final float cyPrime = -coeficient * mRY * x1Prime / mRX;

        // Step 3 : Compute (cx, cy) from (cx', cy')
        final float cx = cosPhi * cxPrime - sinPhi * cyPrime + (x1 + x2) / 2.0f;
        final float cy = sinPhi * cxPrime + cosPhi * cyPrime + (y1 + y2) / 2.0f;

        // Step 4 : Compute theta1 and deltaTheta
        final float ux = (x1Prime - cxPrime) / mRX;
        final float uy = (y1Prime - cyPrime) / mRY;
        final float vx = (-x1Prime - cxPrime) / mRX;
        final float vy = (-y1Prime - cyPrime) / mRY;

        final float n = (float) Math.sqrt(ux * ux + uy * uy);
        // acos alone only gives 0 to PI, so the sign of uy restores angles below the axis.
        float theta1 = (float) Math.acos(ux / n);
        if (uy < 0) {
            theta1 = -theta1;
        }

        float n2 = (float) Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
        float p2 = ux * vx + uy * vy;
        float acosp2n2 = (float) Math.acos(p2 / n2);

        // The sign of the cross product gives the turning direction from u to v.
        if ((ux * vy - uy * vx) < 0) {
            acosp2n2 = -acosp2n2;
        }
        // -2PI < deltaTheta < +2PI
        float deltaTheta = acosp2n2;

        // Forces the swept angle to match the sweep flag: without sweep, +PI/2 becomes -3PI/2.
        if (!sweep && deltaTheta > 0) {
            deltaTheta -= 6.2831855f;
        } else if (sweep && deltaTheta < 0) {
            deltaTheta += 6.2831855f;
        }
        final float theta2 = theta1 + deltaTheta;

        // first point and its tangent
        final float theta3 = theta1;
        // Start point and the tangent there; the tangent is the derivative of the ellipse point
        // with respect to the angle.
        float cosCosMrx = mRX * (float) Math.cos(theta3);
        float sinSinMry = mRY * (float) Math.sin(theta3);
        float cosSinMrx = mRX * (float) Math.sin(theta3);
        float sinCosMry = mRY * (float) Math.cos(theta3);

        float px = (cx + cosPhi *  (cosCosMrx) - sinPhi * (sinSinMry));
        float py = (cy + sinPhi *  (cosCosMrx) + cosPhi * (sinSinMry));
        float qx = -cosPhi * (cosSinMrx) - sinPhi * (sinCosMry);
        float qy = -sinPhi * (cosSinMrx) + cosPhi * (sinCosMry);
        // one curve per quarter turn at most
        final float theta4 = sweep ? 1.5707964f : -1.5707964f;
        float rtoh;
        // Advances a quarter turn at a time in the sweep direction until the step passes theta2.
        for (float theta5 = theta3; (!sweep || !(theta5 > theta2)) && (sweep || !(theta5 < theta2)); theta5 += theta4) {
            float theta6 =  theta5 + theta4;
            // The step that would pass the end angle is cut short to end exactly on theta2.
            if (sweep && theta6 > theta2 || !sweep && theta6 < theta2) {
                theta6 = theta2;
            }
            // Control point distance along the tangent for a span of this angle; a quarter turn
            // gives 4/3 times tan(PI/8), about 0.5523.
            rtoh = 4.0f * (float) Math.tan((theta6 - theta5) / 4.0f) / 3.0f;
            float px2 = px;
            float py2 = py;
            float qx2 = qx;
            float qy2 = qy;
            final float cosThetaX = (float) Math.cos(theta6);
            final float sinThetaX = (float) Math.sin(theta6);

            cosCosMrx = mRX * cosThetaX;
            sinSinMry = mRY * sinThetaX;
            cosSinMrx = mRX * sinThetaX;
            sinCosMry = mRY * cosThetaX;
            qx = -cosPhi * (cosSinMrx) - sinPhi * (sinCosMry);
            qy = -sinPhi * (cosSinMrx) + cosPhi * (sinCosMry);
            // The final point is taken from the given end rather than recomputed, so rounding
            // cannot leave a gap before the next command.
            if (theta6 == theta2) {
                px = x2;
                py = y2;
            } else {
                px = (cx + cosPhi *  (cosCosMrx) - sinPhi * (sinSinMry));
                py = (cy + sinPhi *  (cosCosMrx) + cosPhi * (sinSinMry));
            }
            // Each control point lies along the tangent at its end point: forward from the start
            // and backward from the end.
            float curve1X = (px2 + rtoh * qx2);
            float curve1Y = (py2 + rtoh * qy2);
            float curve2X = (px - rtoh * qx);
            float curve2Y = (py - rtoh * qy);
            float curve3X = px;
            float curve3Y = py;

            cubicFlags.add(new float[]{2,
                    curve1X, curve1Y, curve2X, curve2Y, curve3X, curve3Y});
        }
        return cubicFlags;
    }

    private static void checkArgCount(String command, float[] args, int count) {
        // Rejects an empty list or a leftover, for example eight numbers for C, which needs groups
        // of six.
        if ((args.length == 0) || ((args.length % count) != 0)) {
            throw new IllegalArgumentException(
                    "Command '" + command + "' parameters count (" +
                    args.length + ") is not a multiple of " + count + ".");
        }
    }

    /**
     * Splits a list of numbers; a minus sign after the first character
     * also starts a new number.
     */
    private static float[]  parseNumbers(String numbers) {
        ArrayList pointList = new ArrayList();
        // Commas and whitespace separate numbers and are not returned as tokens.
        StringTokenizer parser = new StringTokenizer(numbers, " \r\n\t,", false);
        while (parser.hasMoreTokens()) {
            String s1 = parser.nextToken();
            while (true) {
                // The search starts at index 1 so a leading minus stays part of its number;
                // "1-2-3" yields 1, -2 and -3.
                final int  minus = s1.indexOf("-", 1);
                if (minus > 0) {
                    String s2 = s1.substring(0, minus);
                    try {
                        pointList.add(Float.valueOf(s2));
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(
                                "Not a number: " + s2 + " in:\n" + numbers);
                    }
                    // The rest of the token, beginning at the minus sign, is scanned again for
                    // another split.
                    s1 = s1.substring(minus);
                    continue;
                }
                break;
            }
            try {
                pointList.add(Float.valueOf(s1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(
                        "Not a number: " + s1 + " in:\n" + numbers);
            }
        }
        float[] points = new float[pointList.size()];
        for (int i = 0; i < points.length; ++i) {
            // Unboxes each parsed Float into the result array, keeping the parse order.
            points[i] = (Float) pointList.get(i);
        }
        return points;
    }

    /**
     * Emits one point per move or line entry and several points per cubic, leaving out each
     * cubic's start because it is the point already emitted before it.
     */
    private static int[][] buildArrays(ArrayList shape) {
        final int flagCount = shape.size();
        // One pair of point arrays per entry, joined into the final arrays only after all sizes
        // are known.
        final int[][][] subPoints = new int[flagCount][2][];
        float endX = 0;
        float endY = 0;
        // Counts points, not distance: one per move or line and the subdivision count per cubic.
        int totalLength = 0;
        for (int i = 0; i < subPoints.length; ++i) {
            final float[] flag = (float[]) shape.get(i);
            switch ((int) flag[0]) {
                // A move adds its point like a line does; the flattened result joins subpaths with
                // a straight segment.
                case 0: // starts the sequence, but doesn't draw
                case 1:
                    // straight path
                    endX = flag[1];
                    endY = flag[2];
                    subPoints[i] = new int[2][1];
                    subPoints[i][0][0] = FixedMath.toFixed(endX);
                    subPoints[i][1][0] = FixedMath.toFixed(endY);
                    ++totalLength;
                    break;
                case 2: {
                    // cubic bez, split into four curves (de Casteljau, twice)
                    final float x0 = endX;
                    final float y0 = endY;
                    final float ctrl1X = flag[1];
                    final float ctrl1Y = flag[2];
                    final float ctrl2X = flag[3];
                    final float ctrl2Y = flag[4];
                    final float x3 = flag[5];
                    final float y3 = flag[6];
                    // split at the middle
                    final float a01x = (x0 + ctrl1X) / 2.0f;
                    final float a01y = (y0 + ctrl1Y) / 2.0f;
                    final float a12x = (ctrl1X + ctrl2X) / 2.0f;
                    final float a12y = (ctrl1Y + ctrl2Y) / 2.0f;
                    final float a23x = (ctrl2X + x3) / 2.0f;
                    final float a23y = (ctrl2Y + y3) / 2.0f;
                    final float b012x = (a01x + a12x) / 2.0f;
                    final float b012y = (a01y + a12y) / 2.0f;
                    final float b123x = (a12x + a23x) / 2.0f;
                    final float b123y = (a12y + a23y) / 2.0f;
                    final float midX = (b012x + b123x) / 2.0f;
                    final float midY = (b012y + b123y) / 2.0f;
                    // split the first half
                    final float c1x = (x0 + a01x) / 2.0f;
                    final float c1y = (y0 + a01y) / 2.0f;
                    final float c2x = (a01x + b012x) / 2.0f;
                    final float c2y = (a01y + b012y) / 2.0f;
                    final float c3x = (b012x + midX) / 2.0f;
                    final float c3y = (b012y + midY) / 2.0f;
                    final float d1x = (c1x + c2x) / 2.0f;
                    final float d1y = (c1y + c2y) / 2.0f;
                    final float d2x = (c2x + c3x) / 2.0f;
                    final float d2y = (c2y + c3y) / 2.0f;
                    final float quarterX = (d1x + d2x) / 2.0f;
                    final float quarterY = (d1y + d2y) / 2.0f;
                    // split the second half
                    final float e1x = (midX + b123x) / 2.0f;
                    final float e1y = (midY + b123y) / 2.0f;
                    final float e2x = (b123x + a23x) / 2.0f;
                    final float e2y = (b123y + a23y) / 2.0f;
                    final float e3x = (a23x + x3) / 2.0f;
                    final float e3y = (a23y + y3) / 2.0f;
                    final float g1x = (e1x + e2x) / 2.0f;
                    final float g1y = (e1y + e2y) / 2.0f;
                    final float g2x = (e2x + e3x) / 2.0f;
                    final float g2y = (e2y + e3y) / 2.0f;
                    final float threeQuarterX = (g1x + g2x) / 2.0f;
                    final float threeQuarterY = (g1y + g2y) / 2.0f;

                    // Each quarter is sized by its own flatness, so a sharply bent quarter can get
                    // more segments than a flat one.
                    final int count1 = countSubdivisions(x0, y0, c1x, c1y, d1x, d1y, quarterX, quarterY);
                    final int count2 = countSubdivisions(quarterX, quarterY, d2x, d2y, c3x, c3y, midX, midY);
                    final int count3 = countSubdivisions(midX, midY, e1x, e1y, g1x, g1y, threeQuarterX, threeQuarterY);
                    final int count4 = countSubdivisions(threeQuarterX, threeQuarterY, g2x, g2y, e3x, e3y, x3, y3);
                    final int subDivisions = count1 + count2 + count3 + count4;
                    // Sized by the sum of counts, which is exactly what the four subdivideCubic
                    // calls write, since each writes its count of points.
                    int[] xss = new int[subDivisions];
                    int[] yss = new int[subDivisions];
                    int position = 0;
                    position += subdivideCubic(xss, yss, position, count1,
                            x0, y0, c1x, c1y, d1x, d1y, quarterX, quarterY);
                    position += subdivideCubic(xss, yss, position, count2,
                            quarterX, quarterY, d2x, d2y, c3x, c3y, midX, midY);
                    position += subdivideCubic(xss, yss, position, count3,
                            midX, midY, e1x, e1y, g1x, g1y, threeQuarterX, threeQuarterY);
                    // The return value of the last call is not needed, since no further quarter is
                    // appended.
                    subdivideCubic(xss, yss, position, count4,
                            threeQuarterX, threeQuarterY, g2x, g2y, e3x, e3y, x3, y3);
                    subPoints[i] = new int[][] {xss, yss};
                    // The end point becomes the start of the next entry.
                    endX = flag[5];
                    endY = flag[6];
                    totalLength += subPoints[i][0].length;
                    break;
                }
                default:
                    break;
            }
        }
        // Copies each entry's points in order into one pair of arrays of the counted size.
        int[] xs = new int[totalLength];
        int[] ys = new int[totalLength];
        int offset = 0;
        for (int p = 0; p < flagCount; ++p) {
            int length = subPoints[p][0].length;
            System.arraycopy(subPoints[p][0], 0, xs, offset, length);
            System.arraycopy(subPoints[p][1], 0, ys, offset, length);
            offset += length;
            // help gc
            subPoints[p] = null;
        }
        return new int[][] {xs, ys};
    }

    /**
     * Picks a power of two number of segments, at most 16, from how far the
     * control points lie from the line between the end points.
     */
    private static int countSubdivisions(
            final float x0, final float y0,
            final float x1, final float y1,
            final float x2, final float y2,
            final float x3, final float y3) {
        // The farther either control point lies from the chord, the more the curve bends and the
        // more segments it needs.
        float maxError = Math.max(
                pointLineDistance(x1, y1, x0, y0, x3, y3),
                pointLineDistance(x2, y2, x0, y0, x3, y3));
        int result;
        // Control points on the chord mean a straight curve, which needs a single segment.
        if (maxError <= 0) {
            result = 1;
        } else {
            // The rounded error in user units is turned into a power of two; Math.max and Math.min
            // keep the count between 1 and 16, so larger drawings get more segments up to that
            // cap.
            result = Math.max(1, 1 << FixedMath.log2(Math.round(maxError)));
            result = Math.min(result, 16); // shouldn't need more than 16.
        }
        return result;
    }

    /**
     * Writes the points of a cubic curve split into the given number of
     * segments, by forward differencing, starting at position.
     * @return the number of points written
     */
    private static int subdivideCubic(final int[] subdividedXs, final int[] subdividedYs, int position,
                                      int subdivisions,
                                      final float x0, final float y0, final float x1, final float y1,
                                      final float x2, final float y2, final float x3, final float y3) {
        // Step of the curve parameter per segment; subdivisions must be at least 1.
        final float scale = 1.0f / subdivisions;
        final float scale2 = scale * scale;
        final float scale3 = scale2 * scale;
        float x = x0;
        // Derivative terms for stepping the cubic by forward differences, each scaled by a power
        // of the step, so every new point costs only additions.
        float dx = 3.0f * (x1 - x0) * scale;
        float ddx = 3.0f * (x0 - 2.0f * x1 + x2) * scale2;
        float dddx = (3.0f * (x1 - x2) + x3 - x0) * scale3;
        float ddx3 = 3.0f * dddx;
        float ddx2 = 2.0f * ddx;
        float dddx2 = 2.0f * ddx3;
        float y = y0;
        float dy = 3.0f * (y1 - y0) * scale;
        float ddy = 3.0f * (y0 - 2.0f * y1 + y2) * scale2;
        float dddy = (3.0f * (y1 - y2) + y3 - y0) * scale3;
        float ddy3 = 3.0f * dddy;
        float ddy2 = 2.0f * ddy;
        float dddy2 = 2.0f * ddy3;
        // Writes the interior points; with one subdivision the loop does not run and only the end
        // point is written.
        for (int i = 1; i < subdivisions; ++i) {
            x += dx + ddx + dddx;
            dx += ddx2 + ddx3;
            ddx2 += dddx2;
            ddx += ddx3;

            y += dy + ddy + dddy;
            dy += ddy2 + ddy3;
            ddy2 += dddy2;
            ddy += ddy3;
            subdividedXs[position] = FixedMath.toFixed(x);
            subdividedYs[position] = FixedMath.toFixed(y);
            ++position;
        }
        // The end point is written from the exact value, so drift in the differences cannot move
        // where the curve ends.
        subdividedXs[position] = FixedMath.toFixed(x3);
        subdividedYs[position] = FixedMath.toFixed(y3);
        // The caller adds this to its write position to place the next quarter's points.
        return subdivisions;
    }

    /**
     * Approximate distance from a point to the line through two points.
     */
    private static float pointLineDistance(float dX, float dY,
                                           float lX1, float lY1, float lX2, float lY2) {
        // The chord length is approximated from the absolute differences, avoiding a square root.
        float a = Math.abs(lX2 - lX1);
        float b = Math.abs(lY2 - lY1);
        // The approximation a + b - min/2 gives 5.5 for a 3 by 4 chord whose true length is 5.
        float c = a + b - Math.min(a, b) / 2;
        // A chord of zero length yields 0, so a cubic starting and ending on the same point counts
        // as flat.
        if (c == 0) {
            return 0;
        }
        // The cross product of the point's offset and the chord, divided by the approximate chord
        // length, gives the perpendicular distance.
        return  Math.abs((dY - lY1) * (lX2 - lX1) - (dX - lX1) * (lY2 - lY1)) / c;
    }

}
