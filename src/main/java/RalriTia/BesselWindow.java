/*
 * Supplies a jinc resampling window: window(x) returns J1(πx)/(2x), where J1 is the order-one
 * Bessel function of the first kind. For |x| below 8, J1 uses one rational function of x². From 8
 * up, it uses an asymptotic form built from BM and TM, both rational in (8/x)². All helpers are
 * stateless static methods, so no setup is needed before calling window.
 */
package RalriTia;

/// <summary>
/// A Bessel (jinc) window function used in image resampling.
/// </summary>
class BesselWindow extends WindowBase
{
    //
    // Rational approximation of the order-one Bessel function of first kind divided by x, for |x| < 8.
    //
    private static final double B1(double x)
    {
        // Coefficients run from the constant term upward; both polynomials are in x², since
        // J1(x)/x is even.
        double[] a = new double[] { 5.811993540016061E20, -6.672106568924916E19, 2.3164335806340024E18,
            -3.588817569910106E16, 2.9087952638347756E14, -1.3229834803321265E12, 3.4132341823017006E09,
            -4.695753530642996E06, 2701.1227108923235 };
        double[] b = new double[] { 1.1623987080032122E21, 1.185770712190321E19, 6.092061398917522E16,
            2.0816612213076075E14, 5.2437102621676495E11, 1.013863514358674E09, 1.5017935949985855E06,
            1606.9315734814877, 1.0 };
        double r1 = a[a.length - 1];
        double r2 = b[b.length - 1];
        
        for (int i = a.length - 2; i >= 0; --i)
        {
            // Horner's scheme: each pass multiplies by x² and adds the next lower coefficient, so
            // a 9-entry array yields a degree-16 polynomial in x.
            r1 = r1 * (x * x) + a[i];
            r2 = r2 * (x * x) + b[i];
        }

        return r1 / r2;
    }


    //
    // Compute $B_M(x)$ for Bessel functions
    //
    private static final double BM(double x)
    {
        double[] a = new double[] { 35224.66491336798, 62758.84524716128, 31353.963110915956, 4985.4832060594335,
            211.15291828539623, 1.2571716929145342 };
        double[] b = new double[] { 35224.66491336798, 62694.34695935605, 31240.406381904104, 4930.396490181089,
            203.07751891347593, 1.0 };
        // The terms are expanded in y = 8/x, which stays at most 1 because J1 only calls this for
        // x of 8 or more.
        double y = 8.0 / x;
        double r1 = a[a.length - 1];
        double r2 = b[b.length - 1];
        
        for (int i = a.length - 2; i >= 0; --i)
        {
            r1 = r1 * (y * y) + a[i];
            r2 = r2 * (y * y) + b[i];
        }

        return r1 / r2;
    }


    //
    // Compute $\theta_M(x)$ for Bessel functions
    //
    private static final double TM(double x)
    {
        double[] a = new double[] { 351.17519143035526, 721.0391804904475, 425.98730116544425, 83.18989576738508,
            4.568171629551227, 0.03532840052740124 };
        double[] b = new double[] { 7491.737417180912, 15414.177339265098, 9152.231701516992, 1811.1867005523513,
            103.81875854621337, 1.0 };
        double y = 8.0 / x;
        double r1 = a[a.length - 1];
        double r2 = b[b.length - 1];
        
        for (int i = a.length - 2; i >= 0; --i)
        {
            r1 = r1 * (y * y) + a[i];
            r2 = r2 * (y * y) + b[i];
        }

        return r1 / r2;
    }


    //
    // Order 1 Bessel Function of first kind
    //
    private static final double J1(double x)
    {
        // J_1(0)=0
        if (x == 0) return 0;

        // This is an odd function
        double sign = x;
        // sign keeps the original argument; J1 is odd, so evaluation runs on |x| and the sign is
        // reapplied.
        if (x < 0) x = -x;

        // B1 yields J1(x)/x, so multiplying by the signed original x restores magnitude and sign,
        // e.g. J1(-2) = -2·B1(2).
        if (x < 8)
            return sign * B1(x);
        else
        {
            double bm = BM(x);
            double tm = TM(x);
            double y = Math.sin(x);
            double z = Math.cos(x);
            // Amplitude BM and phase term TM combine with sin x ± cos x, damped by 1/√(πx), to
            // give J1 at large x.
            double result = (bm * (y - z) + (8.0 / x) * tm * (y + z)) / Math.sqrt(Math.PI * x);
            return (sign < 0) ? -result : result;
        }
    }


    double window(double x)
    {
        // Near zero J1(t) ≈ t/2, so J1(πx)/(2x) tends to π/4; returning it directly avoids 0/0.
        if (0 == x)
            return Math.PI / 4;
        else
            return J1(Math.PI * x) / (2 * x);
    }


    double getRange()
    {
        return 3.2383;
    }
}
