/*
 * Shows a scrollable text area in a given colour with a Clear button below it; owners write to the
 * public textArea and can empty it with clear() or the button.
 */
package biomass.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

public class InformationPanel extends JPanel {

	private static final long serialVersionUID = 7343749965286643516L;
	public JTextArea textArea;
	
	public InformationPanel(String color) {
		JScrollPane subPanel = new JScrollPane();
		textArea = new JTextArea();
		// Color.decode accepts strings such as "#FFFFFF" or "0xFFFFFF" and throws
		// NumberFormatException for anything else.
		textArea.setBackground(Color.decode(color));
		textArea.setColumns(20);
		textArea.setRows(5);
		textArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		DefaultCaret caret = (DefaultCaret)textArea.getCaret();
		// ALWAYS_UPDATE moves the caret to appended text even when it is added off the event
		// thread, so the view keeps scrolling to the newest output.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        subPanel.setViewportView(textArea);

		JButton btnClear = new JButton("Clear");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				textArea.setText("");
			}
		});

		setLayout(new BorderLayout(0, 0));
		add(subPanel, BorderLayout.CENTER);
		add(btnClear, BorderLayout.SOUTH);
	}
	
	public void clear() {
		this.textArea.setText("");
	}

}
