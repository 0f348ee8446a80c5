// Stand-in for the OCR engine's recognition (the engine library is not to be had): the bitmap goes
// to Debian's tesseract program, whose TSV output gives the blocks, lines and their rectangles.
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrTextBlock;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class RecognitionManagerImpl implements RecognitionManager {
	private final RecognitionConfiguration mConfiguration;

	RecognitionManagerImpl(RecognitionConfiguration configuration) {
		mConfiguration = configuration;
	}

	@Override
	public MocrLayout recognizeText(Bitmap bitmap, RecognitionCallback callback) throws IOException, InterruptedException {
		callback.onRecognitionProgress(0, 0);
		File image = File.createTempFile("ocr", ".png");
		try {
			OutputStream out = new FileOutputStream(image);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			List<String> command = new ArrayList<String>();
			command.add("tesseract");
			command.add(image.getPath());
			command.add("stdout");
			StringBuilder languages = new StringBuilder();
			for (RecognitionLanguage language : mConfiguration.languages) {
				languages.append(languages.length() == 0 ? "" : "+").append(language.tesseractName);
			}
			command.add("-l");
			command.add(languages.toString());
			if (mConfiguration.imageResolution > 0) {
				command.add("--dpi");
				command.add(String.valueOf(mConfiguration.imageResolution));
			}
			command.add("tsv");
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			MocrLayout layout = parse(new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")));
			if (process.waitFor() != 0) {
				throw new IOException("tesseract failed: " + process.exitValue());
			}
			callback.onRecognitionProgress(100, 0);
			return layout;
		} finally {
			image.delete();
		}
	}

	/** Columns: level page block par line word left top width height conf text; level 2 is a block, 4 a line, 5 a word. */
	private static MocrLayout parse(BufferedReader reader) throws IOException {
		MocrLayout layout = new MocrLayout();
		MocrTextBlock block = null;
		MocrTextLine line = null;
		reader.readLine();
		for (String row; (row = reader.readLine()) != null;) {
			String[] f = row.split("\t", -1);
			if (f.length < 12) {
				continue;
			}
			int left = Integer.parseInt(f[6]), top = Integer.parseInt(f[7]);
			Rect rect = new Rect(left, top, left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9]));
			String level = f[0];
			if (level.equals("2")) {
				block = new MocrTextBlock();
				layout.getTextBlocks().add(block);
			} else if (level.equals("4") && block != null) {
				line = new MocrTextLine(rect);
				block.getTextLines().add(line);
			} else if (level.equals("5") && line != null && f[11].trim().length() > 0) {
				line.append(f[11].trim());
			}
		}
		return layout;
	}
}
