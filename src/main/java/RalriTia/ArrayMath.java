/*
 * The operations share one mutable array. The arithmetic operations walk it index by index against
 * a second array, or against an array filled with a constant. The moving-window operations and
 * shift build a new array and swap it in, while delta and rate work on a shifted copy, so the
 * unchanged values are still there to subtract or divide. Because every call alters the held
 * array, the order of a chain matters; result hands back a copy, so later calls do not change what
 * it returned.
 */
package RalriTia;

/**
 * Array arithmetic for financial indicators. An ArrayMath holds a copy of an array; every
 * operation changes that array in place and returns this ArrayMath, so calls can be chained. A
 * NoValue point gives NoValue, moving windows skip NoValue points, and the array keeps its length
 * (a shorter second array reads as NoValue past its end).
 */
public class ArrayMath
{
    /**
     * Owned by this instance: the constructor and result copy it, and shift and moving replace it
     * whole.
     */
    private double[] a;

    /**
     * Creates an ArrayMath holding a copy of the given array (null counts as empty).
     */
    public ArrayMath(double[] a)
    {
        this.a = (a == null) ? new double[0] : a.clone();
    }

    /** Gets a copy of the array. */
    public double[] result()
    {
        return a.clone();
    }

    // The i-th value of b, NoValue past its end
    private static double at(double[] b, int i)
    {
        // Out-of-range indices, including the negative ones that shift produces, read as NoValue.
        // This is how a null or shorter second operand spreads NoValue.
        return ((b == null) || (i < 0) || (i >= b.length)) ? Chart.NoValue : b[i];
    }

    // Applies op (0 add, 1 sub, 2 mul, 3 div) with b[i] as the second operand
    private ArrayMath op(int op, double[] b)
    {
        for (int i = 0; i < a.length; ++i)
        {
            double x = a[i];
            double y = at(b, i);
            // A zero divisor is caught here and stored as NoValue, so no infinity comes from it.
            // Example: [6, 4] div [3, 0] gives [2, NoValue].
            if ((x == Chart.NoValue) || (y == Chart.NoValue) || ((op == 3) && (y == 0)))
                a[i] = Chart.NoValue;
            else
                a[i] = (op == 0) ? x + y : (op == 1) ? x - y : (op == 2) ? x * y : x / y;
        }
        return this;
    }

    // Applies op with the constant b
    private ArrayMath op(int op, double b)
    {
        double[] c = new double[a.length];
        // The constant is spread over a full-length array so it goes through the same NoValue
        // checks as the array form.
        java.util.Arrays.fill(c, b);
        return op(op, c);
    }

    /** Adds b to each value. */
    public ArrayMath add(double[] b) { return op(0, b); }

    /** Adds b to each value. */
    public ArrayMath add(double b) { return op(0, b); }

    /** Subtracts b from each value. */
    public ArrayMath sub(double[] b) { return op(1, b); }

    /** Subtracts b from each value. */
    public ArrayMath sub(double b) { return op(1, b); }

    /** Multiplies each value by b. */
    public ArrayMath mul(double[] b) { return op(2, b); }

    /** Multiplies each value by b. */
    public ArrayMath mul(double b) { return op(2, b); }

    /** Divides each value by b (division by zero gives NoValue). */
    public ArrayMath div(double[] b) { return op(3, b); }

    /** Divides each value by b (division by zero gives NoValue). */
    public ArrayMath div(double b) { return op(3, b); }

    /**
     * Divides each value by b, giving valueIfZero where b is zero.
     */
    public ArrayMath financeDiv(double[] b, double valueIfZero)
    {
        for (int i = 0; i < a.length; ++i)
        {
            double y = at(b, i);
            // Unlike div, a zero divisor gives valueIfZero here, though a NoValue on either side
            // still gives NoValue. Example: [6, 4] with [3, 0] and valueIfZero 1 gives [2, 1].
            if ((a[i] == Chart.NoValue) || (y == Chart.NoValue))
                a[i] = Chart.NoValue;
            else
                a[i] = (y == 0) ? valueIfZero : a[i] / y;
        }
        return this;
    }

    /** The change from the previous point. */
    public ArrayMath delta() { return delta(1); }

    /** The change from the point n points earlier. */
    public ArrayMath delta(int n)
    {
        // A shifted copy is used so that a[i] - a[i-n] reads values that are not yet changed.
        // Example: [1, 3, 6] with n = 1 gives [NoValue, 2, 3].
        double[] prev = new ArrayMath(a).shift(n).a;
        return op(1, prev);
    }

    /** The ratio to the previous point. */
    public ArrayMath rate() { return rate(1); }

    /** The ratio to the point n points earlier (NoValue where that point is zero). */
    public ArrayMath rate(int n)
    {
        double[] prev = new ArrayMath(a).shift(n).a;
        // Example: [2, 4, 2] with n = 1 gives [NoValue, 2, 0.5]; a zero earlier point gives
        // NoValue through op's zero check.
        return op(3, prev);
    }

    /** Moves the values one point later; the first point becomes NoValue. */
    public ArrayMath shift() { return shift(1); }

    /** Moves the values n points later (earlier if n is negative), filling with NoValue. */
    public ArrayMath shift(int n)
    {
        // Each slot reads from i - n, so a positive n moves values later. Example: [1, 2, 3]
        // shift(1) gives [NoValue, 1, 2], and shift(-1) gives [2, 3, NoValue].
        double[] b = new double[a.length];
        for (int i = 0; i < b.length; ++i)
            b[i] = at(a, i - n);
        a = b;
        return this;
    }

    /** The absolute value of each point. */
    public ArrayMath abs()
    {
        for (int i = 0; i < a.length; ++i)
            if (a[i] != Chart.NoValue)
                a[i] = Math.abs(a[i]);
        return this;
    }

    /** The running sum; NoValue points stay NoValue and add nothing. */
    public ArrayMath acc()
    {
        // Example: [1, NoValue, 2] gives [1, NoValue, 3].
        double sum = 0;
        for (int i = 0; i < a.length; ++i)
            if (a[i] != Chart.NoValue)
                a[i] = (sum += a[i]);
        return this;
    }

    /** The largest value, or NoValue if there is none. */
    public double max()
    {
        double ret = Chart.NoValue;
        for (int i = 0; i < a.length; ++i)
            if ((a[i] != Chart.NoValue) && ((ret == Chart.NoValue) || (a[i] > ret)))
                ret = a[i];
        return ret;
    }

    // Replaces each valid point by a statistic (0 mean, 1 max, 2 min, 3 population standard
    // deviation) of the last n valid points up to it; NoValue until n valid points are seen.
    private ArrayMath moving(int n, int stat)
    {
        // A size below one becomes one, which avoids a zero-length buffer and a division by zero
        // in the mean.
        n = Math.max(1, n);
        double[] window = new double[n];
        double[] b = new double[a.length];
        int count = 0;
        for (int i = 0; i < a.length; ++i)
        {
            b[i] = Chart.NoValue;
            if (a[i] == Chart.NoValue)
                continue;
            // window is a ring buffer. count is the number of valid points seen, and count % n
            // picks the slot of the oldest one, so from then on the buffer holds the last n valid
            // values; their order does not matter to any of the statistics.
            window[count++ % n] = a[i];
            // Example: n = 3 over [1, 2, 3, 4] gives [NoValue, NoValue, 2, 3].
            if (count < n)
                continue;
            double sum = 0;
            double max = window[0];
            double min = window[0];
            for (int j = 0; j < n; ++j)
            {
                sum += window[j];
                max = Math.max(max, window[j]);
                min = Math.min(min, window[j]);
            }
            double mean = sum / n;
            if (stat == 3)
            {
                double sq = 0;
                for (int j = 0; j < n; ++j)
                    sq += (window[j] - mean) * (window[j] - mean);
                // The deviation is stored in mean so that the shared assignment below picks it up
                // for stat 3.
                mean = Math.sqrt(sq / n);
            }
            b[i] = (stat == 1) ? max : (stat == 2) ? min : mean;
        }
        a = b;
        return this;
    }

    /** The simple moving average over n valid points. */
    public ArrayMath movAvg(int n) { return moving(n, 0); }

    /** The moving maximum over n valid points. */
    public ArrayMath movMax(int n) { return moving(n, 1); }

    /** The moving minimum over n valid points. */
    public ArrayMath movMin(int n) { return moving(n, 2); }

    /** The moving population standard deviation over n valid points. */
    public ArrayMath movStdDev(int n) { return moving(n, 3); }

    /**
     * The exponential moving average with smoothing factor k, starting from the first valid value.
     */
    public ArrayMath expAvg(double k)
    {
        double avg = Chart.NoValue;
        for (int i = 0; i < a.length; ++i)
            if (a[i] != Chart.NoValue)
                a[i] = avg = (avg == Chart.NoValue) ? a[i] : avg + k * (a[i] - avg);
        return this;
    }

    // Keeps each value where the test value (b[i], or the value itself when b is null) has the
    // given sign, and sets it to 0 elsewhere.
    private ArrayMath select(double[] b, int sign)
    {
        for (int i = 0; i < a.length; ++i)
        {
            // With b null the point tests itself. The public overloads turn a null b into an empty
            // array, which reads as NoValue at every index, so every point becomes NoValue.
            double t = (b == null) ? a[i] : at(b, i);
            if ((a[i] == Chart.NoValue) || (t == Chart.NoValue))
                a[i] = Chart.NoValue;
            else if (Math.signum(t) != sign)
                a[i] = 0;
        }
        return this;
    }

    /** Keeps the values greater than zero; the others become 0. */
    public ArrayMath selectGTZ() { return select(null, 1); }

    /** Keeps the values where b is greater than zero; the others become 0. */
    public ArrayMath selectGTZ(double[] b) { return select(b == null ? new double[0] : b, 1); }

    /** Keeps the values where b is less than zero; the others become 0. */
    public ArrayMath selectLTZ(double[] b) { return select(b == null ? new double[0] : b, -1); }

    /** Keeps the values where b is zero; the others become 0. */
    public ArrayMath selectEQZ(double[] b) { return select(b == null ? new double[0] : b, 0); }
}
