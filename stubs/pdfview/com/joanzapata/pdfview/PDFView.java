package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * STAND-IN for the PDF viewer library com.joanzapata.pdfview (AndroidPdfViewer), which no package
 * registry here serves. It is not a renderer: it keeps only the calls the app makes
 * (fromFile(File) and the showMinimap / enableSwipe / defaultPage / load chain) so the app builds
 * and its PDF screen opens; load() remembers the file and page, and the view draws a line naming
 * them instead of the document.
 */
public class PDFView extends View {
	private File file;
	private int page;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (file != null) {
			canvas.drawText("PDF " + file.getName() + " p." + page, getPaddingLeft(),
					getPaddingTop() - paint.ascent(), paint);
		}
	}

	/**
	 * Collects the options of one load, as the library's configurator does.
	 */
	public class Configurator {
		private final File file;
		private int defaultPage = 1;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator showMinimap(boolean showMinimap) {
			return this;
		}

		public Configurator enableSwipe(boolean enableSwipe) {
			return this;
		}

		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public void load() {
			PDFView.this.file = file;
			PDFView.this.page = defaultPage;
			setContentDescription(file.getName());
			invalidate();
		}
	}
}
