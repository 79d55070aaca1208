/*
 * A modal, always-on-top dialog of fixed size that collects a name and a description for a new
 * table. Callers pass the title, attach their own listener to btAdd, and read jTextFieldName and
 * jTextAreaDescription. jLabelType starts empty, and callers may set its text.
 */
package biomass.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NewTableDialog extends JDialog {
	
	private static final long serialVersionUID = 8176102891122960854L;
	public JPanel contentPanel = new JPanel();
	public JLabel jLabelType = new JLabel();
	public JButton btAdd = new JButton();
	public JTextField jTextFieldName = new JTextField();
	public JTextArea jTextAreaDescription = new JTextArea();
	
	
	public NewTableDialog(String name) {
		
		setTitle(name);
		setAlwaysOnTop(true);
		setLocationByPlatform(true);
		setMinimumSize(new Dimension(350, 210));
		// Because the dialog is modal, setVisible(true) blocks its caller until the dialog is
		// hidden again.
		setModal(true);
		setResizable(false);
		getContentPane().add(contentPanel);
		// With no layout manager, each component is placed only by its setBounds rectangle and
		// keeps that position and size.
		contentPanel.setLayout(null);

		JLabel jLabelName = new JLabel();
		jLabelName.setText("Name:");
		jLabelName.setBounds(10, 10, 100, 23);
		contentPanel.add(jLabelName);

		// the Add button is only enabled while a name is entered
		jTextFieldName.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e) {
				// The button state is checked again only when a key is released, so text set
				// through setText leaves the button as it was.
				if (jTextFieldName.getText().isEmpty()){
					btAdd.setEnabled(false);
				} else {
					btAdd.setEnabled(true);
				}
					
			}

		});
		
		jTextFieldName.setBounds(94, 10, 240, 23);
		contentPanel.add(jTextFieldName);
		
		jLabelType = new JLabel();
		jLabelType.setBounds(10, 40, 100, 23);
		contentPanel.add(jLabelType);
		
		JLabel jLabelDescription = new JLabel();
		jLabelDescription.setText("Description:");
		jLabelDescription.setBounds(10, 70, 100, 23);
		contentPanel.add(jLabelDescription);

		JScrollPane jScrollPanel = new JScrollPane();
		jScrollPanel.setBounds(94, 70, 240, 69);
		contentPanel.add(jScrollPanel);
		jTextAreaDescription.setRows(4);
		jTextAreaDescription.setColumns(1);
		jTextAreaDescription.setLineWrap(true);
		jTextAreaDescription.setFont(new Font("Tahoma", Font.PLAIN, 11));
		jScrollPanel.setViewportView(jTextAreaDescription);
		
		// JButton Buttons
		btAdd.setText("Add");
		btAdd.setBounds(254, 146, 81, 23);
		// The button starts disabled because the name field starts empty.
		btAdd.setEnabled(false);
		contentPanel.add(btAdd);

	}
}
