/*
 * Immutable record of one axis tick; hasFlag tests bits, so with flags 5 hasFlag(1) is true and
 * hasFlag(2) is false.
 */
package RalriTia;

//
// One tick of an axis: its value, its label and its flags (1 minor tick, 2 no tick, 4 no label,
// 8 the label may be dropped where it would overlap the label drawn before it).
//
class TickInfo
{
    private double value;
    private String label;
    private int flags;

    TickInfo(double value, String label, int flags)
    {
        this.value = value;
        this.label = label;
        this.flags = flags;
    }

    double getValue()
    {
        return value;
    }

    String getLabel()
    {
        return label;
    }

    boolean hasFlag(int flag)
    {
        return (flags & flag) != 0;
    }
}
