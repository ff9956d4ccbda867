// Stand-in for ZzExcelCreator (not served here): maps a "#RRGGBB" colour to the nearest colour of jxl's palette.
package me.zhouzhuo.zzexcelcreator;

import android.graphics.Color;

import jxl.format.Colour;
import jxl.format.RGB;

public final class ColourUtil {
    private ColourUtil() { }

    public static Colour getCustomColor3(String hex) {
        int c = Color.parseColor(hex);
        Colour best = Colour.BLACK;
        long bestDistance = Long.MAX_VALUE;
        for (Colour colour : Colour.getAllColours()) {
            RGB rgb = colour.getDefaultRGB();
            long dr = rgb.getRed() - Color.red(c), dg = rgb.getGreen() - Color.green(c), db = rgb.getBlue() - Color.blue(c);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance && colour != Colour.UNKNOWN) {
                best = colour;
                bestDistance = distance;
            }
        }
        return best;
    }
}
