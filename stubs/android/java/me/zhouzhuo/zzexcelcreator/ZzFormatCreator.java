// Stand-in for ZzExcelCreator (not served here): builds a jxl cell format from font and layout settings.
package me.zhouzhuo.zzexcelcreator;

import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;

public class ZzFormatCreator {
    private WritableFont.FontName fontName = WritableFont.ARIAL;
    private Alignment alignment = Alignment.GENERAL;
    private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;
    private int fontSize = 10;
    private boolean bold, underline, italic, wrap;
    private int columnWidth;
    private Colour colour = Colour.BLACK;

    public static ZzFormatCreator getInstance() { return new ZzFormatCreator(); }

    public ZzFormatCreator createCellFont(WritableFont.FontName name) {
        fontName = name;
        return this;
    }

    public ZzFormatCreator setAlignment(Alignment horizontal, VerticalAlignment vertical) {
        alignment = horizontal;
        verticalAlignment = vertical;
        return this;
    }

    public ZzFormatCreator setFontSize(int size) { fontSize = size; return this; }
    public ZzFormatCreator setFontBold(boolean bold) { this.bold = bold; return this; }
    public ZzFormatCreator setUnderline(boolean underline) { this.underline = underline; return this; }
    public ZzFormatCreator setItalic(boolean italic) { this.italic = italic; return this; }
    public ZzFormatCreator setFontColor(Colour colour) { this.colour = colour; return this; }

    /** Wraps text in the cell; the cells written with it get columns columnWidth characters wide. */
    public ZzFormatCreator setWrapContent(boolean wrap, int columnWidth) {
        this.wrap = wrap;
        this.columnWidth = columnWidth;
        return this;
    }

    public WritableCellFormat getCellFormat() throws WriteException {
        WritableFont font = new WritableFont(fontName, fontSize, bold ? WritableFont.BOLD : WritableFont.NO_BOLD, italic,
                underline ? UnderlineStyle.SINGLE : UnderlineStyle.NO_UNDERLINE, colour);
        WritableCellFormat format = wrap ? new WrapFormat(font, columnWidth) : new WritableCellFormat(font);
        format.setAlignment(alignment);
        format.setVerticalAlignment(verticalAlignment);
        format.setWrap(wrap);
        return format;
    }

    static class WrapFormat extends WritableCellFormat {
        final int width;

        WrapFormat(WritableFont font, int width) {
            super(font);
            this.width = width;
        }
    }
}
