/*
 * Helpers that pull colors out of an inline CSS style string and that render text as a barcode
 * bitmap. Both extract methods split the style on semicolons and pass the chosen value to
 * getColorFromMap. That method turns CSS color names into hex strings through a lazily built
 * shared table. encodeAsBitmap asks ZXing for a module matrix, picking UTF-8 only when
 * guessAppropriateEncoding finds a character beyond Latin-1, then paints each module black or
 * white into an ARGB bitmap.
 */
package de.welbevo.logistiqo;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class StaticMethods {
    /**
     * Fully opaque ARGB pixel values: white for unset modules and black for set ones, matching the
     * ARGB_8888 bitmap built below.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Returns the color of the last declaration whose property starts with "color". With none,
     * "gray" goes through getColorFromMap and comes back as "#808080". html must not be null,
     * since split is called on it directly.
     */
    public static String extractTextColor(String html) {
        String color = "gray";
        for (String token : html.split(";")) {
            // Matching on the lowercased, trimmed token lets " Color: red" count, while
            // "background-color" does not, because it starts with "background". A later match
            // overwrites an earlier one, so the last color declaration wins.
            if (token.toLowerCase().trim().startsWith("color")) {
                // Everything after the first colon is the value: "color: DarkRed" gives "DarkRed",
                // which maps to "#8B0000". A token with no colon gives indexOf -1, so the whole
                // trimmed token is taken.
                color = token.substring(token.indexOf(":") + 1).trim();
            }
        }
        Log.i("--->", getColorFromMap(color));
        return getColorFromMap(color);
    }

    /**
     * Works like extractTextColor but for properties starting with "background", which covers both
     * "background" and "background-color". It returns null, not a color, when no such property
     * appears.
     */
    public static String extractBackgroundColor(String html) {
        String color = "gray";
        // Records whether any token matched; the initial "gray" is never returned from this
        // method, because no match leads to null.
        boolean isSet = false;
        for (String token : html.split(";")) {
            if (token.toLowerCase().trim().startsWith("background")) {
                color = token.substring(token.indexOf(":") + 1).trim();
                isSet = true;
            }
        }
        if (isSet) {
            return getColorFromMap(color);
        } else {
            return null;
        }
    }

    /**
     * Name-to-hex table shared by all calls, keyed by lowercased CSS color names. It stays null
     * until the first getColorFromMap call given a value not starting with "#" fills it.
     */
    private static HashMap<String, String> cmap = null;

    /**
     * Values starting with "#" pass through unchanged and unchecked, e.g. "#1a2b3c". Names match
     * case-insensitively, so "DARKRED" and "darkred" both yield "#8B0000". An unknown value such
     * as "rgb(0,0,0)" yields the literal "gray", not a hex code. A null color throws
     * NullPointerException.
     */
    public static String getColorFromMap(String color) {
        if (color.startsWith("#")) {
            return color;
        }
        // Built once on first use; keys are lowercased as they are inserted, so the lookup below
        // can lowercase its input and match.
        if (cmap == null) {
            cmap = new HashMap<String, String>();
            cmap.put("AliceBlue".toLowerCase(), "#F0F8FF");
            cmap.put("AntiqueWhite".toLowerCase(), "#FAEBD7");
            cmap.put("Aqua".toLowerCase(), "#00FFFF");
            cmap.put("Aquamarine".toLowerCase(), "#7FFFD4");
            cmap.put("Azure".toLowerCase(), "#F0FFFF");
            cmap.put("Beige".toLowerCase(), "#F5F5DC");
            cmap.put("Bisque".toLowerCase(), "#FFE4C4");
            cmap.put("Black".toLowerCase(), "#000000");
            cmap.put("BlanchedAlmond".toLowerCase(), "#FFEBCD");
            cmap.put("Blue".toLowerCase(), "#0000FF");
            cmap.put("BlueViolet".toLowerCase(), "#8A2BE2");
            cmap.put("Brown".toLowerCase(), "#A52A2A");
            cmap.put("BurlyWood".toLowerCase(), "#DEB887");
            cmap.put("CadetBlue".toLowerCase(), "#5F9EA0");
            cmap.put("Chartreuse".toLowerCase(), "#7FFF00");
            cmap.put("Chocolate".toLowerCase(), "#D2691E");
            cmap.put("Coral".toLowerCase(), "#FF7F50");
            cmap.put("CornflowerBlue".toLowerCase(), "#6495ED");
            cmap.put("Cornsilk".toLowerCase(), "#FFF8DC");
            cmap.put("Crimson".toLowerCase(), "#DC143C");
            cmap.put("Cyan".toLowerCase(), "#00FFFF");
            cmap.put("DarkBlue".toLowerCase(), "#00008B");
            cmap.put("DarkCyan".toLowerCase(), "#008B8B");
            cmap.put("DarkGoldenRod".toLowerCase(), "#B8860B");
            cmap.put("DarkGray".toLowerCase(), "#A9A9A9");
            cmap.put("DarkGreen".toLowerCase(), "#006400");
            cmap.put("DarkKhaki".toLowerCase(), "#BDB76B");
            cmap.put("DarkMagenta".toLowerCase(), "#8B008B");
            cmap.put("DarkOliveGreen".toLowerCase(), "#556B2F");
            cmap.put("DarkOrange".toLowerCase(), "#FF8C00");
            cmap.put("DarkOrchid".toLowerCase(), "#9932CC");
            cmap.put("DarkRed".toLowerCase(), "#8B0000");
            cmap.put("DarkSalmon".toLowerCase(), "#E9967A");
            cmap.put("DarkSeaGreen".toLowerCase(), "#8FBC8F");
            cmap.put("DarkSlateBlue".toLowerCase(), "#483D8B");
            cmap.put("DarkSlateGray".toLowerCase(), "#2F4F4F");
            cmap.put("DarkTurquoise".toLowerCase(), "#00CED1");
            cmap.put("DarkViolet".toLowerCase(), "#9400D3");
            cmap.put("DeepPink".toLowerCase(), "#FF1493");
            cmap.put("DeepSkyBlue".toLowerCase(), "#00BFFF");
            cmap.put("DimGray".toLowerCase(), "#696969");
            cmap.put("DodgerBlue".toLowerCase(), "#1E90FF");
            cmap.put("FireBrick".toLowerCase(), "#B22222");
            cmap.put("FloralWhite".toLowerCase(), "#FFFAF0");
            cmap.put("ForestGreen".toLowerCase(), "#228B22");
            cmap.put("Fuchsia".toLowerCase(), "#FF00FF");
            cmap.put("Gainsboro".toLowerCase(), "#DCDCDC");
            cmap.put("GhostWhite".toLowerCase(), "#F8F8FF");
            cmap.put("Gold".toLowerCase(), "#FFD700");
            cmap.put("GoldenRod".toLowerCase(), "#DAA520");
            cmap.put("Gray".toLowerCase(), "#808080");
            cmap.put("Green".toLowerCase(), "#008000");
            cmap.put("GreenYellow".toLowerCase(), "#ADFF2F");
            cmap.put("HoneyDew".toLowerCase(), "#F0FFF0");
            cmap.put("HotPink".toLowerCase(), "#FF69B4");
            cmap.put("IndianRed".toLowerCase(), "#CD5C5C");
            cmap.put("Indigo".toLowerCase(), "#4B0082");
            cmap.put("Ivory".toLowerCase(), "#FFFFF0");
            cmap.put("Khaki".toLowerCase(), "#F0E68C");
            cmap.put("Lavender".toLowerCase(), "#E6E6FA");
            cmap.put("LavenderBlush".toLowerCase(), "#FFF0F5");
            cmap.put("LawnGreen".toLowerCase(), "#7CFC00");
            cmap.put("LemonChiffon".toLowerCase(), "#FFFACD");
            cmap.put("LightBlue".toLowerCase(), "#ADD8E6");
            cmap.put("LightCoral".toLowerCase(), "#F08080");
            cmap.put("LightCyan".toLowerCase(), "#E0FFFF");
            cmap.put("LightGoldenRodYellow".toLowerCase(), "#FAFAD2");
            cmap.put("LightGray".toLowerCase(), "#D3D3D3");
            cmap.put("LightGreen".toLowerCase(), "#90EE90");
            cmap.put("LightPink".toLowerCase(), "#FFB6C1");
            cmap.put("LightSalmon".toLowerCase(), "#FFA07A");
            cmap.put("LightSeaGreen".toLowerCase(), "#20B2AA");
            cmap.put("LightSkyBlue".toLowerCase(), "#87CEFA");
            cmap.put("LightSlateGray".toLowerCase(), "#778899");
            cmap.put("LightSteelBlue".toLowerCase(), "#B0C4DE");
            cmap.put("LightYellow".toLowerCase(), "#FFFFE0");
            cmap.put("Lime".toLowerCase(), "#00FF00");
            cmap.put("LimeGreen".toLowerCase(), "#32CD32");
            cmap.put("Linen".toLowerCase(), "#FAF0E6");
            cmap.put("Magenta".toLowerCase(), "#FF00FF");
            cmap.put("Maroon".toLowerCase(), "#800000");
            cmap.put("MediumAquaMarine".toLowerCase(), "#66CDAA");
            cmap.put("MediumBlue".toLowerCase(), "#0000CD");
            cmap.put("MediumOrchid".toLowerCase(), "#BA55D3");
            cmap.put("MediumPurple".toLowerCase(), "#9370DB");
            cmap.put("MediumSeaGreen".toLowerCase(), "#3CB371");
            cmap.put("MediumSlateBlue".toLowerCase(), "#7B68EE");
            cmap.put("MediumSpringGreen".toLowerCase(), "#00FA9A");
            cmap.put("MediumTurquoise".toLowerCase(), "#48D1CC");
            cmap.put("MediumVioletRed".toLowerCase(), "#C71585");
            cmap.put("MidnightBlue".toLowerCase(), "#191970");
            cmap.put("MintCream".toLowerCase(), "#F5FFFA");
            cmap.put("MistyRose".toLowerCase(), "#FFE4E1");
            cmap.put("Moccasin".toLowerCase(), "#FFE4B5");
            cmap.put("NavajoWhite".toLowerCase(), "#FFDEAD");
            cmap.put("Navy".toLowerCase(), "#000080");
            cmap.put("OldLace".toLowerCase(), "#FDF5E6");
            cmap.put("Olive".toLowerCase(), "#808000");
            cmap.put("OliveDrab".toLowerCase(), "#6B8E23");
            cmap.put("Orange".toLowerCase(), "#FFA500");
            cmap.put("OrangeRed".toLowerCase(), "#FF4500");
            cmap.put("Orchid".toLowerCase(), "#DA70D6");
            cmap.put("PaleGoldenRod".toLowerCase(), "#EEE8AA");
            cmap.put("PaleGreen".toLowerCase(), "#98FB98");
            cmap.put("PaleTurquoise".toLowerCase(), "#AFEEEE");
            cmap.put("PaleVioletRed".toLowerCase(), "#DB7093");
            cmap.put("PapayaWhip".toLowerCase(), "#FFEFD5");
            cmap.put("PeachPuff".toLowerCase(), "#FFDAB9");
            cmap.put("Peru".toLowerCase(), "#CD853F");
            cmap.put("Pink".toLowerCase(), "#FFC0CB");
            cmap.put("Plum".toLowerCase(), "#DDA0DD");
            cmap.put("PowderBlue".toLowerCase(), "#B0E0E6");
            cmap.put("Purple".toLowerCase(), "#800080");
            cmap.put("RebeccaPurple".toLowerCase(), "#663399");
            cmap.put("Red".toLowerCase(), "#FF0000");
            cmap.put("RosyBrown".toLowerCase(), "#BC8F8F");
            cmap.put("RoyalBlue".toLowerCase(), "#4169E1");
            cmap.put("SaddleBrown".toLowerCase(), "#8B4513");
            cmap.put("Salmon".toLowerCase(), "#FA8072");
            cmap.put("SandyBrown".toLowerCase(), "#F4A460");
            cmap.put("SeaGreen".toLowerCase(), "#2E8B57");
            cmap.put("SeaShell".toLowerCase(), "#FFF5EE");
            cmap.put("Sienna".toLowerCase(), "#A0522D");
            cmap.put("Silver".toLowerCase(), "#C0C0C0");
            cmap.put("SkyBlue".toLowerCase(), "#87CEEB");
            cmap.put("SlateBlue".toLowerCase(), "#6A5ACD");
            cmap.put("SlateGray".toLowerCase(), "#708090");
            cmap.put("Snow".toLowerCase(), "#FFFAFA");
            cmap.put("SpringGreen".toLowerCase(), "#00FF7F");
            cmap.put("SteelBlue".toLowerCase(), "#4682B4");
            cmap.put("Tan".toLowerCase(), "#D2B48C");
            cmap.put("Teal".toLowerCase(), "#008080");
            cmap.put("Thistle".toLowerCase(), "#D8BFD8");
            cmap.put("Tomato".toLowerCase(), "#FF6347");
            cmap.put("Turquoise".toLowerCase(), "#40E0D0");
            cmap.put("Violet".toLowerCase(), "#EE82EE");
            cmap.put("Wheat".toLowerCase(), "#F5DEB3");
            cmap.put("White".toLowerCase(), "#FFFFFF");
            cmap.put("WhiteSmoke".toLowerCase(), "#F5F5F5");
            cmap.put("Yellow".toLowerCase(), "#FFFF00");
            cmap.put("YellowGreen".toLowerCase(), "#9ACD32");
        }
        if (cmap.containsKey(color.toLowerCase())) {
            return cmap.get(color.toLowerCase());
        } else {
            return "gray";
        }


    }

    /**
     * Returns null for null contents, or when ZXing rejects the format or input with
     * IllegalArgumentException. A WriterException from encoding is passed to the caller. The
     * bitmap takes its size from the returned matrix, not directly from img_width and img_height.
     */
    static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        // Hints stay null for text that fits in Latin-1, leaving the character set to the writer's
        // default. Only text with a character above 0xFF gets an explicit UTF-8 hint.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // Row-major copy of the matrix: module (x, y) lands at index y * width + x, so in a
        // 200-wide matrix module (3, 2) is pixel 403.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Stride equals width because pixels has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // UTF-8 only when a character lies outside Latin-1
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Stops at the first char above 0xFF. "ü" (0xFC) stays in range and leaves the result
        // null, while "€" (0x20AC) returns UTF-8 at once. Empty input returns null.
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
