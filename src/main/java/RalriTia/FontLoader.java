/*
 * Resolves a font name to a size 1 Font, which FontFace then scales to pixel sizes. Style words
 * map to SansSerif, .ttf names are looked up as paths or searched for in the font folders, and
 * other names go to the Font constructor. Every result, fallbacks included, is cached under the
 * trimmed name, so a file search runs at most once per name.
 */
package RalriTia;

import java.awt.Font;
import java.io.File;
import java.util.Hashtable;

// Maps font names to java.awt.Font objects of size 1
class FontLoader
{
    // True on Java versions before 1.4, which draw glyph vectors one pixel off
    static boolean javaBelow14 = System.getProperty("java.specification.version", "").matches("1\\.[0-3](\\..*)?");

    // The folders searched for a font file name that is not a path to a file
    private static final String[] FONT_DIRS = {System.getProperty("java.home") + "/lib/fonts",
        "/usr/share/fonts", "/usr/local/share/fonts", System.getProperty("user.home") + "/.fonts",
        "C:/Windows/Fonts"};

    private static Hashtable fonts = new Hashtable();

    // "normal", "bold", "italic" and "boldItalic" are the sans serif family in that style; a name
    // ending in .ttf is a font file (a path, or a file in a font folder); any other name is a
    // font family or face name. A blank name is "normal", an unknown file the plain sans serif.
    static synchronized Font getFont(String name)
    {
        name = ChartUtil.isBlank(name) ? "normal" : name.trim();
        Font f = (Font)fonts.get(name);
        if (f == null)
        {
            f = loadFont(name);
            fonts.put(name, f);
        }
        return f;
    }

    private static Font loadFont(String name)
    {
        // The index is the java.awt.Font style: PLAIN 0, BOLD 1, ITALIC 2, BOLD | ITALIC 3
        String[] styles = {"normal", "bold", "italic", "boldItalic"};
        // The loop index doubles as the style value, so the order of this array matters.
        for (int i = 0; i < styles.length; ++i)
            if (styles[i].equalsIgnoreCase(name))
                return new Font("SansSerif", i, 1);

        if (!name.toLowerCase().endsWith(".ttf"))
            return new Font(name, Font.PLAIN, 1);

        File file = new File(name);
        // The search stops at the first folder where a match is found, and it is skipped if the
        // name already points at a file.
        for (int i = 0; (i < FONT_DIRS.length) && !file.isFile(); ++i)
        {
            // Only the last part of the name is searched for, so "sub/a.ttf" matches any a.ttf in
            // the folders.
            File found = findFile(new File(FONT_DIRS[i]), file.getName());
            if (found != null)
                file = found;
        }
        try
        {
            if (file.isFile())
                return Font.createFont(Font.TRUETYPE_FONT, file).deriveFont(1f);
        }
        catch (Exception e)
        {
            // Not a font file: use the default font below
        }
        return new Font("SansSerif", Font.PLAIN, 1);
    }

    // Find a file by name (ignoring case) in a folder and its sub-folders; null if none
    private static File findFile(File dir, String name)
    {
        // listFiles gives null for a folder that is missing or unreadable, which the loop
        // condition turns into no match.
        File[] list = dir.listFiles();
        for (int i = 0; (list != null) && (i < list.length); ++i)
        {
            // The search is depth first in listing order, so the first match found wins over later
            // ones.
            File f = list[i].isDirectory() ? findFile(list[i], name) :
                (list[i].getName().equalsIgnoreCase(name) ? list[i] : null);
            if (f != null)
                return f;
        }
        return null;
    }
}
