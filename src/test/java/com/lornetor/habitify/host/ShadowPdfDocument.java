/*
 * Gives PdfDocument a working engine under Robolectric. The native create, finish-page and close
 * hooks do nothing beyond returning a nonzero handle. startPage runs PdfDocument's own code and
 * records each page's PageInfo and Canvas in two lists at the same index. nativeWriteTo later
 * reads the text history of each recorded canvas and writes the whole PDF into memory before
 * copying it to the stream. Objects are numbered in the order they are written: 1 is the catalog,
 * 2 the page tree, 3 the font, and then each page takes two numbers, its page object followed by
 * its contents stream.
 */
package com.lornetor.habitify.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's PDF engine. Robolectric has no native PDF writer (PdfDocument reports itself closed),
 * so each page's canvas is kept with what was drawn on it (the legacy canvas records text) and writeTo writes
 * a plain PDF with that text at its places, one Helvetica text line per drawText.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Matches the WinAnsiEncoding declared for the font. Characters this charset cannot map are
     * written as '?' by String.getBytes.
     */
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");
    @RealObject private PdfDocument real;
    /**
     * Kept in step with canvases: entry p of each list describes the same page.
     */
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<android.graphics.Canvas> canvases = new ArrayList<>();

    @ForType(PdfDocument.class)
    interface Real {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo info);
    }

    @ForType(android.graphics.Canvas.class)
    interface CanvasNatives {
        @Static
        long nInitRaster(long bitmapHandle);
    }

    @Implementation
    protected long nativeCreateDocument() {
        // A nonzero handle, so the document does not count as closed.
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long doc, int width, int height, int left, int top, int right, int bottom) {
        // A bitmap handle of 0 gives a new raster canvas with no bitmap behind it, one for each
        // page.
        return reflector(CanvasNatives.class).nInitRaster(0); // a canvas of its own: finishing the page frees it
    }

    @Implementation
    protected void nativeFinishPage(long doc) {
    }

    @Implementation
    protected void nativeClose(long doc) {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // The real startPage creates the Page and its Canvas through nativeStartPage above.
        PdfDocument.Page page = reflector(Real.class, real).startPage(info);
        infos.add(info);
        canvases.add(page.getCanvas());
        return page;
    }

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws java.io.IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int n = infos.size();
        StringBuilder kids = new StringBuilder();
        // Page objects are 4, 6, 8 and so on, because each page uses two numbers. With two pages
        // this gives "4 0 R 6 0 R ".
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        write(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<</Type/Catalog/Pages 2 0 R>>");
        object(pdf, offsets, "<</Type/Pages/Kids[" + kids + "]/Count " + n + ">>");
        object(pdf, offsets, "<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>");
        for (int p = 0; p < n; p++) {
            PdfDocument.PageInfo info = infos.get(p);
            ShadowCanvas canvas = Shadow.extract(canvases.get(p));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent t = canvas.getDrawnTextEvent(i);
                // PDF places its origin at the bottom left, so y is flipped: on an 842-high page,
                // text drawn at y=100 lands at 742. Backslashes are escaped first so the
                // backslashes added for parentheses are not doubled.
                text.append("BT /F1 ").append(t.paint.getTextSize()).append(" Tf ").append(t.x).append(' ')
                        .append(info.getPageHeight() - t.y).append(" Td (")
                        .append(t.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj ET\n");
            }
            // Before this page is written, offsets holds k objects, so the page becomes k+1 and
            // its contents k+2. For the first page, k=3, giving page 4 and contents 5.
            object(pdf, offsets, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + info.getPageWidth() + " " + info.getPageHeight()
                    + "]/Resources<</Font<</F1 3 0 R>>>>/Contents " + (offsets.size() + 2) + " 0 R>>");
            // Length is counted in encoded bytes, using the same charset as write, so it matches
            // the stream bytes in the file.
            byte[] stream = text.toString().getBytes(WIN_ANSI);
            object(pdf, offsets, "<</Length " + stream.length + ">>\nstream\n" + text + "endstream");
        }
        // The cross-reference table starts at the current byte count, which startxref must name
        // exactly.
        int xref = pdf.size();
        // The extra entry is the free object 0. Every entry, this one and the per-object ones, is
        // exactly 20 bytes long, as the format requires.
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
        write(pdf, "trailer\n<</Size " + (offsets.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        // The offset is taken before writing, and the object's number is the list size after
        // adding, so numbers start at 1 and follow the order of calls.
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String s) {
        pdf.writeBytes(s.getBytes(WIN_ANSI));
    }
}
