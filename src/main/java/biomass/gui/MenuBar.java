/*
 * Builds a menu bar with a File menu that has no items and a Help menu. Its About entry creates a
 * new about dialog on each click and shows it centred on the screen.
 */
package biomass.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MenuBar extends JMenuBar {

	private static final long serialVersionUID = -9200626739942518023L;
	private about aboutDialog;

	public MenuBar() {
		JMenu mnFile = new JMenu("File");
		JMenu mnHelp = new JMenu("Help");
		add(mnFile);
		add(mnHelp);

		JMenuItem mntmAbout = new JMenuItem("About");

		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				aboutDialog = new about();
				aboutDialog.setLocationRelativeTo(null);
				aboutDialog.setVisible(true);
			}
		});

		mnHelp.add(mntmAbout);
	}
}
