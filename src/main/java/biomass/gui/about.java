/*
 * Modal, fixed-size, always-on-top dialog that shows the BioSTAR logo with a Close button laid
 * over it.
 */
package biomass.gui;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class about extends javax.swing.JDialog {
	
	private static final long serialVersionUID = 8176102891122960854L;
	public javax.swing.JPanel contentPanel = new  javax.swing.JPanel();
    private javax.swing.JButton btClose = new javax.swing.JButton();
    
    public about() {
    	this.setTitle("About BioSTAR");
    	this.setAlwaysOnTop(true);
        this.setLocationByPlatform(true);
    	this.setMinimumSize(new Dimension(310, 260));
    	this.setModal(true);
    	this.setResizable(false);
    	
    	final JLabel label = new JLabel(new ImageIcon(java.awt.Toolkit.getDefaultToolkit().getImage(
				about.class.getResource("/biomass/img/Logo-2-1.gif"))));
    	label.setSize(300, 252);
    	label.setLocation(0, 0);
    	
		contentPanel.setBorder(null);
		contentPanel.add(label);
		// With no layout manager, the setSize, setLocation and setBounds calls decide placement:
		// the label fills 300×252 from the origin and the button sits inside it at (198,129).
		contentPanel.setLayout(null);
		
		btClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				// Hides the dialog and disposes of it, releasing its native window resources.
				about.this.setVisible(false);
				about.this.dispose();
			}
		});
		btClose.setText("Close");
		btClose.setBounds(198, 129, 81, 23);
		contentPanel.add(btClose);
		
		getContentPane().add(contentPanel);
	}
}
