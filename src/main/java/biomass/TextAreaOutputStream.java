package biomass;

import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * Appends every byte written to the given text area, as used by GUI.handleStackTrace for the
 * Error Log tab.
 */
public class TextAreaOutputStream extends OutputStream {
	private final JTextArea textArea;

	public TextAreaOutputStream(JTextArea textArea) {
		this.textArea = textArea;
	}

	@Override
	public void write(int b) {
		textArea.append(String.valueOf((char) b));
	}

	@Override
	public void write(byte[] b, int off, int len) {
		textArea.append(new String(b, off, len));
	}
}
