// Stand-in for ZzExcelCreator (not served here): creates, opens and fills .xls files through jxl.
package me.zhouzhuo.zzexcelcreator;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ZzExcelCreator {
    private WritableWorkbook workbook;
    private Workbook source;
    private WritableSheet sheet;

    /** A new creator: each export works on its own file. */
    public static ZzExcelCreator getInstance() { return new ZzExcelCreator(); }

    /** Starts a new workbook at dir + name + ".xls". */
    public ZzExcelCreator createExcel(String dir, String name) throws IOException {
        new File(dir).mkdirs();
        workbook = Workbook.createWorkbook(new File(dir + name + ".xls"));
        return this;
    }

    /** Opens an existing workbook for writing; close() writes it back in place. */
    public ZzExcelCreator openExcel(File file) throws IOException, BiffException {
        source = Workbook.getWorkbook(file);
        workbook = Workbook.createWorkbook(file, source);
        return this;
    }

    public ZzExcelCreator createSheet(String name) {
        sheet = workbook.createSheet(name, workbook.getNumberOfSheets());
        return this;
    }

    public ZzExcelCreator openSheet(int index) {
        sheet = workbook.getSheet(index);
        return this;
    }

    /** Writes text into the cell at column col, row row; a wrapping format also sets the column's width. */
    public ZzExcelCreator fillContent(int col, int row, String content, WritableCellFormat format) throws WriteException {
        sheet.addCell(format == null ? new Label(col, row, content) : new Label(col, row, content, format));
        if (format instanceof ZzFormatCreator.WrapFormat) sheet.setColumnView(col, ((ZzFormatCreator.WrapFormat) format).width);
        return this;
    }

    public void close() throws IOException, WriteException {
        workbook.write();
        workbook.close();
        if (source != null) source.close();
    }
}
