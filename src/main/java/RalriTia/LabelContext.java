/*
 * Holds the named field values for one label or link. Null names or values are never stored, so a
 * missing field reads as null.
 */
package RalriTia;

import java.util.Hashtable;

/**
 * The field values a format is filled from: a Double (formatted with the field's spec) or a
 * String for each field name.
 */
class LabelContext
{
    Hashtable fields = new Hashtable();

    void put(String name, Object value)
    {
        if ((name != null) && (value != null))
            fields.put(name, value);
    }

    Object get(String name)
    {
        return (name == null) ? null : fields.get(name);
    }
}
