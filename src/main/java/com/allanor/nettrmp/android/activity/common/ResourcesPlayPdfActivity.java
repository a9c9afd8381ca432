/*
 * Shows a PDF from the local path resourcesPath in the act_pdf layout's PDFView, with the minimap
 * and swiping enabled and page 1 as the default page; supportScheme returns false for every
 * scheme.
 */
package com.allanor.nettrmp.android.activity.common;

import com.allanor.nettrmp.android.R;
import com.joanzapata.pdfview.PDFView;

import java.io.File;

public class ResourcesPlayPdfActivity extends ResourcesPlayBaseActivity {
	@Override
	public void setLayout() {
		setContentView(R.layout.act_pdf);
	}

	@Override
	public void initView() {
	}

	@Override
	protected String onLineWarningText()
	{
		return "";
	}

	@Override
	protected boolean supportScheme(String scheme)
	{
		return false;
	}

	@Override
	protected void bindResource()
	{
		File f = new File(resourcesPath);
		
		pdfView = (PDFView) findViewById(R.id.pdfview);
		pdfView.fromFile(f)
		.showMinimap(true)
		.enableSwipe(true)
		.defaultPage(1)
		.load();
	}
	
	PDFView pdfView;
}
