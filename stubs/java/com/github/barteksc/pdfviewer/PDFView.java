package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (the PDF renderer library, not served here).
 * A plain View that renders nothing: fromFile(file).defaultPage(n).enableSwipe(b).load() opens
 * the file, checks the "%PDF-" header and counts its page objects (getPageCount(), 0 when the file
 * cannot be read as a PDF), so Activity_ViewPDF can run.
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int pageCount = 0;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /** No pages are shown, so the first page and swiping change nothing. */
        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public void load() {
            pageCount = 0;
            try {
                String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
                if (!text.startsWith("%PDF-")) {
                    Log.e("PDFView", "not a PDF: " + file);
                    return;
                }
                Matcher m = PAGE.matcher(text);
                int count = 0;
                while (m.find()) {
                    count++;
                }
                pageCount = count;
            } catch (Exception e) {
                Log.e("PDFView", "cannot open " + file, e);
            }
        }
    }
}
